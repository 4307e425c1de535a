// Stand-in for the phone's contacts provider, used by the tests (see the README).
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

/**
 * Stand-in for the phone's contacts provider, which Robolectric lacks: contacts with a name and
 * their e-mails, kept in an in-memory database. It answers the two queries of the bolletta form:
 * a picked contact's URI (content://com.android.contacts/contacts/ID) and the e-mail table
 * filtered by the caller's selection. Register it under ContactsContract.AUTHORITY, as the phone
 * has it, with Robolectric.setupContentProvider.
 */
public class PhoneContactsProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT)");
		return true;
	}

	/** Adds a contact with its e-mails; returns the URI that the contact picker hands back. */
	public Uri addContact(String name, String... emails) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		long id = db.insert("contacts", null, contact);
		for (String email : emails) {
			ContentValues row = new ContentValues();
			row.put(Email.CONTACT_ID, id);
			row.put(Email.DATA1, email);
			db.insert("emails", null, row);
		}
		return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI + "/")) {
			return db.query("contacts", projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		}
		if (uri.equals(Email.CONTENT_URI)) {
			return db.query("emails", projection, selection, selectionArgs, null, null, sortOrder);
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
