/*
 * Manages an SQLite database file shipped in the app assets. createDataBase copies it into the
 * app's database folder when no openable copy is there, and openDataBase then opens it read/write
 * into one static handle. Each static query, insert and update method goes through that handle, so
 * openDataBase must run before any of them. dumpDataBase and restoreDataBase copy the same file to
 * and from a backup file in the folder MiscBollette reports, and adeguaDatabase runs SQL lines
 * from an asset script on the open handle; onCreate and onUpgrade are empty, so no schema is built
 * in code.
 */
package em.software.bollettazionedemo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	// Variabili private ed inizializzazioni //////////////////////////////////////////////////////
	private static String DB_PATH = "/data/data/em.software.bollettazionedemo/databases/";
	private static String DB_NAME = "bollette.db";
	private static String BK_NAME = "backup.dmp";
	/**
	 * Shared by every instance and every static method; it stays null until openDataBase runs.
	 */
	private static SQLiteDatabase myDataBase;
	private final Context myContext;
	
	// Costruttore //////////////////////////////////////////////////////////////////////////////////
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}
	
	// Creazione del database dagli asset se non esiste /////////////////////////////////////////////
	public void createDataBase() throws IOException {
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			// Opening through the helper first creates the database folder and file, so the
			// FileOutputStream below can open the destination path; the copy then overwrites that
			// file.
			this.getReadableDatabase();
			try {
				copyDataBase();
			} catch (IOException e) {
				// The IOException becomes an Error, which is unchecked, so callers catching only
				// IOException or Exception will not catch it.
				throw new Error("Errore nella copia del database");
			}
		}
	}
	
	// Controllo dell'esistenza del database ////////////////////////////////////////////////////////
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			// A successful read/write open counts as present; an SQLiteException, such as for a
			// missing file, leaves checkDB null and reports false.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}
	
	// Copia del database dalla cartella di application /////////////////////////////////////////////
	private void copyDataBase() throws IOException {
		InputStream myInput = myContext.getAssets().open(DB_NAME);
		String outFileName = DB_PATH + DB_NAME;
		OutputStream myOutput = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;
		// Copies in 1 KB blocks until read returns -1 at end of stream.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	// Dump del database dalla cartella di application //////////////////////////////////////////////
	public static void dumpDataBase() throws IOException {
		String infile = DB_PATH + DB_NAME;
		// The backup goes to a fixed name in the app's external folder, so each dump replaces the
		// previous one.
		String outfile = MiscBollette.em_getAppSDPath() + "/" + BK_NAME;
		MiscBollette.em_copyfile(infile, outfile);
	}

	// Ripristino del database dalla memoria esterna ////////////////////////////////////////////////
	public static void restoreDataBase() throws IOException {
		String infile = MiscBollette.em_getAppSDPath() + "/" + BK_NAME;
		String outfile = DB_PATH + DB_NAME;
		MiscBollette.em_copyfile(infile, outfile);
	}
	
	// Aggiornamento database ///////////////////////////////////////////////////////////////////////
	public void adeguaDatabase() {
		try {
			// Open the adjustment script from the assets
			InputStream fstream = myContext.getAssets().open("adeguamento.txt");
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			// Read File Line By Line, skipping comments and empty lines
			while ((strLine = br.readLine()) != null) {
				try {
					// Lines starting with ';' and empty lines are skipped; every other line runs
					// as one whole SQL statement, and a failing statement is ignored so the rest
					// of the script still runs.
					if (!strLine.startsWith(";") && (strLine.compareTo("") != 0))
					execSql(strLine);
				} catch (Exception e) {
				}
			}
			// Close the input stream
			in.close();
		} catch (Exception e) {
		}
	}
	
	// Vari accessori ///////////////////////////////////////////////////////////////////////////////
	public static String getBackupName() {
		return BK_NAME;
	}
	
	// Apre il database in modalita' READ/WRITE /////////////////////////////////////////////////////
	public void openDataBase() throws SQLException {
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	// Chiude il database ///////////////////////////////////////////////////////////////////////////
	@Override
	public synchronized void close() {
		// Closes the shared static handle as well as the helper's own connection.
		if (myDataBase != null)
			myDataBase.close();
		super.close();
	}
	
	// Fonzioni di interfaccia da SQLiteOpenHelper //////////////////////////////////////////////////
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	// Funzioni di interfaccia al database //////////////////////////////////////////////////////////
	public static Cursor em_getBollette(String filtro) {
		if (filtro == null) {
			// A null filter becomes empty; otherwise it is pasted between table name and ORDER BY,
			// so it must be a whole clause: "WHERE x = 1" gives "SELECT * FROM bollette WHERE x =
			// 1 ORDER BY _id DESC;", newest _id first.
			filtro = "";
		}
		return myDataBase.rawQuery("SELECT * FROM bollette " + filtro + " ORDER BY _id DESC;", null);
	}

	public static Cursor em_getClienti(String filtro) {
		if (filtro == null) {
			filtro = "";
		}
		return myDataBase.rawQuery("SELECT * FROM clienti " + filtro + " ORDER BY _id DESC;", null);
	}
	
	public static Cursor em_getFormulario(String filtro) {
		if (filtro == null) {
			filtro = "";
		}
		return myDataBase.rawQuery("SELECT * FROM formulario " + filtro + " ORDER BY _id DESC;", null);
	}
	
	public static int em_getMaxProgressivo() {
		// Reads progressivo from the first parametri row and adds one, so a stored 41 yields 42;
		// any failure, such as no row, yields 1.
		int max_prog = 1;
		try {
			Cursor cur = myDataBase.rawQuery("SELECT progressivo FROM parametri;", null);
			cur.moveToFirst();
			max_prog = cur.getInt(0) + 1;
			cur.close();
		} catch (Exception e) {
		}
		return max_prog;
	}
	
	public static int em_getIntFromTable(String campo, String tabella) {
		// Returns the first column of the first row, or 0 on any failure including an empty
		// result; campo may be an expression, as in isDemoValid's COUNT(*).
		int value = 0;
		try {
			Cursor cur = myDataBase.rawQuery("SELECT " + campo + " FROM " + tabella + ";", null);
			cur.moveToFirst();
			value = cur.getInt(0);
			cur.close();
		} catch (Exception e) {
		}
		return value;		
	}
	
	public static double em_getDblFromTable(String campo, String tabella) {
		double value = 0;
		try {
			Cursor cur = myDataBase.rawQuery("SELECT " + campo + " FROM " + tabella + ";", null);
			cur.moveToFirst();
			value = cur.getDouble(0);
			cur.close();
		} catch (Exception e) {
		}
		return value;		
	}
	
	public static String em_getStringFromTable(String campo, String tabella) {
		String value = "";
		try {
			// IFNULL turns a NULL into '', so a present row never yields null; no row keeps the
			// default "".
			Cursor cur = myDataBase.rawQuery("SELECT IFNULL(" + campo + ", '') FROM " + tabella + ";", null);
			cur.moveToFirst();
			value = cur.getString(0);
			cur.close();
		} catch (Exception e) {
		}
		return value;		
	}
	
	public static void em_incProgressivo() {
		// em_getMaxProgressivo already adds one, so a stored 41 is saved as 42; the null where
		// clause updates every parametri row.
		int cur_prog = em_getMaxProgressivo();
		ContentValues params = new ContentValues();
		params.put("progressivo", cur_prog);
		myDataBase.update("parametri", params, null, null);
	}
	
	public static long em_insertBolletta(ContentValues params) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return myDataBase.insert("bollette", null, params);
	}

	public static long em_insertCustomer(ContentValues params) {
		return myDataBase.insert("clienti", null, params);
	}

	public static long em_insertFormulario(ContentValues params) {
		return myDataBase.insert("formulario", null, params);
	}

	public static void updateTable(String table, ContentValues params, String whereClause, String[] wparam) {
		myDataBase.update(table, params, whereClause, wparam);
	}

	public static Cursor readParameters() {
		return myDataBase.rawQuery("SELECT * FROM parametri;", null);
	}
	
	public static void execSql(String query) {
		myDataBase.execSQL(query);
	}
	
	public static boolean isDemoValid() {
		// The demo stays valid while each of clienti and bollette has at most 10 rows; a failed
		// count reads as 0 and passes.
		int nRecCust = em_getIntFromTable("COUNT(*)", "clienti");
		int nRecReps = em_getIntFromTable("COUNT(*)", "bollette");
		return ( nRecCust <= 10 && nRecReps <= 10 );
	}
}
