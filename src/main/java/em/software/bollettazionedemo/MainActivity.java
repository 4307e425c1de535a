/*
 * Drives one form for a record of the "bollette" table, either a new record or the existing row
 * whose id arrives in the launching intent as updId. onCreate binds every field to a static
 * reference, wires the buttons, then calls initFields, which fills the form with defaults or with
 * the stored row. The customer comes from the system contacts or from ListaClientiActivity, and
 * text picked in ListaFormularioActivity lands in the description or a free field. The static
 * fields contactEMail and contactCode and the mYear/mMonth/mDay/mHour/mMinute values are shared
 * between these pickers, the dialog listeners and the save path. Saving collects all fields into
 * ContentValues and opens a signature dialog; only its Save button writes to the database and
 * calls BollettaCreator.create.
 */
package em.software.bollettazionedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Widget references and shared state are static so that the static initFields and the dialog
 * listeners can reach them. Every onCreate rebinds them to the views of the newest instance.
 */
public class MainActivity extends Activity {

	// 01. dichiarazioni
	static int updId = 0;
	/**
	 * Bound in onCreate before initFields runs, because initFields writes into every one of these
	 * fields and the save button reads them all back.
	 */
	static EditText bolletta_numero = null;
	static EditText bolletta_app = null;
	static EditText bolletta_data = null;
	static EditText bolletta_cliente = null;
	static EditText bolletta_desc = null;
	static ObjNumericText bolletta_tTot = null;
	static ObjNumericText bolletta_tTrf = null;
	static ObjNumericText bolletta_tFat = null;
	static EditText bolletta_note = null;
	static EditText bolletta_mate = null;
	static ObjNumericText bolletta_rimb = null;
	static ObjNumericText bolletta_diri = null;
	static EditText bolletta_lib01 = null;
	static EditText bolletta_lib02 = null;
	static EditText bolletta_lib03 = null;
	static EditText bolletta_art01 = null;
	static EditText bolletta_art02 = null;
	static EditText bolletta_art03 = null;
	static EditText bolletta_art04 = null;
	static EditText bolletta_art05 = null;
	static ObjNumericText bolletta_qta01 = null;
	static ObjNumericText bolletta_qta02 = null;
	static ObjNumericText bolletta_qta03 = null;
	static ObjNumericText bolletta_qta04 = null;
	static ObjNumericText bolletta_qta05 = null;
	static EditText bolletta_intda = null;
	static EditText bolletta_inta = null;

	// dichiarazione context e resource
	static Context mContext = null;
	/**
	 * mContext holds the application context and mRes the activity's resources. onBackPressed,
	 * showSignPad and showDescriptionPad read mRes, so they rely on onCreate having run first.
	 */
	static Resources mRes = null;

	ImageButton bolletta_cdat = null;
	ImageButton bolletta_daore = null;
	ImageButton bolletta_aore = null;
	/**
	 * E-mail handed to BollettaCreator when a new record is saved. initFields clears it for a new
	 * record, and each customer picker replaces it.
	 */
	static String contactEMail = "";
	/**
	 * Saved as codcliente. "0" marks a customer that was not taken from the customer list; when
	 * editing, initFields loads it from the row.
	 */
	static String contactCode = "0";
	/**
	 * Request codes for startActivityForResult. onActivityResult sends each result to its field by
	 * these values, so the codes must stay distinct.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;
	private static final int CUSTOMER_PICKER_RESULT = 6001;
	private static final int FORMULA_PICKER_RESULT = 6002;
	private static final int FORM01_PICKER_RESULT = 6003;
	private static final int FORM02_PICKER_RESULT = 6004;
	private static final int FORM03_PICKER_RESULT = 6005;
	ImageButton bolletta_ccli = null;
	ImageButton bolletta_icli = null;
	ImageButton bolletta_form = null;
	ImageButton bolletta_form_l01 = null;
	ImageButton bolletta_form_l02 = null;
	ImageButton bolletta_form_l03 = null;
	LinearLayout bolletta_firma = null;
	static SignView firmaCliente;
	/**
	 * Ids passed to showDialog and built by onCreateDialog. Each one must match a case there, or
	 * no picker is created.
	 */
	private static final int DATE_DIALOG_ID = 1200;
	private static final int TIME_DA_DIALOG_ID = 1210;
	private static final int TIME_A_DIALOG_ID = 1211;

	// **************************************************************************************************************
	// **************************************************************************************************************
	// data e ora
	private static int mYear;
	/**
	 * Date and time shared by getDay, setDay, the picker listeners and onCreateDialog. mHour and
	 * mMinute stay 0 until a time is picked. Both time listeners write them, so they hold the last
	 * pick from either dialog.
	 */
	private static int mMonth;
	private static int mDay;
	private static int mHour;
	private static int mMinute;

	/**
	 * Reads today's date into mYear/mMonth/mDay as a side effect, which seeds the date dialog. It
	 * returns day/month/year without zero padding, and Calendar months are 0-based, hence the +1.
	 * For example, day 5 with month index 2 gives "5/3/" followed by the year.
	 */
	private static String getDay() {
		Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		return (String.valueOf(mDay)).concat("/").concat(String.valueOf((mMonth + 1))).concat("/")
				.concat(String.valueOf(mYear));
	}

	/**
	 * Formats the stored mDay/mMonth/mYear the same way as getDay without reading the clock. The
	 * date listener calls it after storing the picked values.
	 */
	private static String setDay() {

		return (String.valueOf(mDay)).concat("/").concat(String.valueOf((mMonth + 1))).concat("/")
				.concat(String.valueOf(mYear));
	}

	/**
	 * Left-pads hour and minute to two digits each. (9, 5) gives "09:05" and (14, 30) gives
	 * "14:30". Longer values are not cut.
	 */
	private static String getClock(int cHour, int cMin) {

		String hour = String.valueOf(cHour);
		String minute = String.valueOf(cMin);

		if (hour.length() < 2)
			hour = "0".concat(hour);
		if (minute.length() < 2)
			minute = "0".concat(minute);

		return hour.concat(":").concat(minute);
	}

	/**
	 * Stores the picked date, so that setDay formats it and a reopened date dialog starts from it.
	 * monthOfYear is 0-based, like mMonth.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mDay = dayOfMonth;
			mMonth = monthOfYear;
			mYear = year;

			bolletta_data.setText(setDay());
		}
	};
	/**
	 * Writes the start-time field only. mHour and mMinute are shared with the end-time listener
	 * below.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener_Da = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;

			bolletta_intda.setText(getClock(mHour, mMinute));
		}
	};
	/**
	 * Writes the end-time field only, with the same shared mHour and mMinute as the start-time
	 * listener.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener_A = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;

			bolletta_inta.setText(getClock(mHour, mMinute));
		}
	};

	// ****** etichette
	private void setEtichetta(TextView tView, String field) {

		// Loads the label text for the given key from the "parametri" table. Any exception is
		// swallowed, and the label keeps the text it already had.
		try {
			tView.setText(DatabaseHelper.em_getStringFromTable(field, "parametri"));
		} catch (Exception e) {

		}
	}

	/**
	 * Shows or hides the header block from the "intestazione" value in "parametri": 0 sets it GONE
	 * so it takes no space, and any other value shows it. Because this runs on every resume, a
	 * changed value takes effect whenever the screen returns to the front.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		LinearLayout winhead = (LinearLayout) findViewById(R.id.winhead);
		int wh = DatabaseHelper.em_getIntFromTable("intestazione", "parametri");

		if (wh == 0) {
			winhead.setVisibility(LinearLayout.GONE);
		} else {
			winhead.setVisibility(LinearLayout.VISIBLE);
		}
	}

	// *****************************************************************************************
	// *****************************************************************************************
	// ****** conferma uscita
	@Override
	public void onBackPressed() {

		// Asks for confirmation before leaving. Only OK finishes the activity, and nothing is
		// saved on that path. Cancel just closes the dialog, and setCancelable(false) keeps the
		// back key or an outside touch from dismissing it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(mRes.getDrawable(R.drawable.icon));
		builder.setTitle(mRes.getString(R.string.menu_conferma_usc));
		builder.setCancelable(false);
		builder.setNegativeButton(mRes.getString(R.string.btn_cancel), null);
		builder.setPositiveButton(mRes.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				finish();
			}
		});

		AlertDialog alert = builder.create();
		// The message is shown in a custom horizontal layout padded 4 px on each side, rather than
		// through setMessage.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(4, 4, 4, 4);
		TextView tBody = new TextView(this);
		tBody.setText(mRes.getString(R.string.menu_usc_confirm));
		layout.addView(tBody);

		alert.setView(layout);
		alert.show();
	}

	// ***************************************************************************************
	// ***************************************************************************************
	private void doLaunchContactSearch(View view) {

		// Opens the system contact picker. The chosen contact's URI comes back to onActivityResult
		// under CONTACT_PICKER_RESULT.
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Any other result code, such as the user backing out of a picker, is ignored and leaves
		// every field unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case CONTACT_PICKER_RESULT:

				String contactName = "";

				try {

					// Any exception in this lookup (a null intent, a missing column, a failed
					// query) is swallowed. The customer field then gets whatever name was read
					// before the failure, or is cleared if none was read.
					Uri result = intent.getData();

					Cursor cursor = getContentResolver().query(result, null, null, null, null);

					if (cursor.moveToFirst()) {

						contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String contactId = cursor
								.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						// Second query: the Email data rows whose CONTACT_ID equals the picked
						// contact's _ID, which is built into the selection string.
						Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null, null);

						// A contact-picker customer has no code in the customer list, so "0" is
						// stored. Code and e-mail are reset before the read, so a contact with no
						// e-mail keeps nothing of an earlier pick.
						contactCode = "0";
						contactEMail = "";
						// Takes the first e-mail only.
						if (emails.moveToFirst()) {
							contactEMail = emails.getString(emails
									.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
						}
						emails.close();
					}
					cursor.close();

				} catch (Exception e) {
				}

				// Runs even when the lookup failed, so a failed pick can overwrite the customer
				// text with an empty name.
				bolletta_cliente.setText(contactName);
				break;

			// The customer list returns the name, e-mail and code as extras, and all three replace
			// the current values together.
			case CUSTOMER_PICKER_RESULT: {
				bolletta_cliente.setText(intent.getStringExtra("ragionesociale"));
				contactEMail = intent.getStringExtra("email");
				contactCode = intent.getStringExtra("codcliente");
				break;
			}

			// Picked text is appended directly to existing text with no separator, or fills an
			// empty field. For example, "abc" plus a picked "def" gives "abcdef".
			case FORMULA_PICKER_RESULT: {

				if (bolletta_desc.getText().toString().length() > 0) {

					bolletta_desc.append(intent.getStringExtra("descrizione"));

				} else {
					bolletta_desc.setText(intent.getStringExtra("descrizione"));
				}
				break;
			}

			// The three free fields follow the same append-or-set rule. Each has its own request
			// code, so a result only reaches the field whose button launched the list.
			case FORM01_PICKER_RESULT: {
				if (bolletta_lib01.getText().toString().length() > 0) {
					bolletta_lib01.append(intent.getStringExtra("descrizione"));
				} else {
					bolletta_lib01.setText(intent.getStringExtra("descrizione"));
				}
				break;
			}

			case FORM02_PICKER_RESULT: {
				if (bolletta_lib02.getText().toString().length() > 0) {
					bolletta_lib02.append(intent.getStringExtra("descrizione"));
				} else {
					bolletta_lib02.setText(intent.getStringExtra("descrizione"));
				}
				break;
			}

			case FORM03_PICKER_RESULT: {
				if (bolletta_lib03.getText().toString().length() > 0) {
					bolletta_lib03.append(intent.getStringExtra("descrizione"));
				} else {
					bolletta_lib03.setText(intent.getStringExtra("descrizione"));
				}
				break;
			}
			}
		}
	}

	// **************************************************************************************************************
	// **************************************************************************************************************
	// ****** oncreate
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Kept in statics so that the static helpers and the listeners can use them.
		mContext = getApplicationContext();
		mRes = getResources();

		// id della bolletta da modificare (0 = nuova bolletta)
		try {
			// Reads the record id from the extra named "<package>.updId". If there are no extras,
			// the value is absent, or it is not an Integer, the call, cast or unboxing throws, and
			// the form opens as a new record.
			String packName = this.getClass().getPackage().getName();
			Intent intent = getIntent();
			updId = (Integer) intent.getExtras().get(packName.concat(".updId"));

		} catch (Exception n) {
			updId = 0;
		}

		// ****** inserisco i valori nelle etichette
		TextView bcl01 = (TextView) findViewById(R.id.elibero01);
		TextView bcl02 = (TextView) findViewById(R.id.elibero02);
		TextView bcl03 = (TextView) findViewById(R.id.elibero03);

		// Free field N takes its label from key "etichetta0N".
		setEtichetta(bcl01, "etichetta01");
		setEtichetta(bcl02, "etichetta02");
		setEtichetta(bcl03, "etichetta03");

		bolletta_numero = (EditText) findViewById(R.id.blt_num);
		bolletta_app = (EditText) findViewById(R.id.blt_app);
		bolletta_data = (EditText) findViewById(R.id.blt_dat);
		bolletta_cdat = (ImageButton) findViewById(R.id.dataButton);
		// The date button and the two time buttons open managed dialogs built by onCreateDialog.
		bolletta_cdat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		bolletta_daore = (ImageButton) findViewById(R.id.oraDaBtn);
		bolletta_daore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DA_DIALOG_ID);
			}
		});
		bolletta_aore = (ImageButton) findViewById(R.id.oraABtn);
		bolletta_aore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_A_DIALOG_ID);
			}
		});
		bolletta_cliente = (EditText) findViewById(R.id.blt_cliente);
		bolletta_desc = (EditText) findViewById(R.id.blt_desc);
		// A long press opens showDescriptionPad, a larger editor seeded with the field's text.
		// Returning true consumes the press, so the field's own long-press behaviour does not run.
		// The material field below uses the same editor.
		bolletta_desc.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				showDescriptionPad(MainActivity.this, bolletta_desc);
				return true;
			}
		});
		// The contacts button sets contactCode to "0". The list button below takes the code from
		// the customer list.
		bolletta_ccli = (ImageButton) findViewById(R.id.btn_cerca_cliente);
		bolletta_ccli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doLaunchContactSearch(v);
			}
		});
		bolletta_icli = (ImageButton) findViewById(R.id.btn_lista_cli);
		bolletta_icli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				@SuppressWarnings("rawtypes")
				Intent nuAct = new Intent(MainActivity.mContext, ListaClientiActivity.class);
				startActivityForResult(nuAct, CUSTOMER_PICKER_RESULT);
			}
		});
		bolletta_form = (ImageButton) findViewById(R.id.btn_view_formulario);
		bolletta_form.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				@SuppressWarnings("rawtypes")
				Intent nuAct = new Intent(MainActivity.mContext, ListaFormularioActivity.class);
				startActivityForResult(nuAct, FORMULA_PICKER_RESULT);
			}
		});
		bolletta_tTot = (ObjNumericText) findViewById(R.id.blt_tempo_tot);
		bolletta_tTrf = (ObjNumericText) findViewById(R.id.blt_tempo_trf);
		bolletta_tFat = (ObjNumericText) findViewById(R.id.blt_tempo_fat);
		bolletta_note = (EditText) findViewById(R.id.blt_note);
		bolletta_mate = (EditText) findViewById(R.id.blt_mate);
		bolletta_mate.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				showDescriptionPad(MainActivity.this, bolletta_mate);
				return true;
			}
		});
		bolletta_rimb = (ObjNumericText) findViewById(R.id.blt_rimb);
		bolletta_diri = (ObjNumericText) findViewById(R.id.blt_diritto);
		bolletta_lib01 = (EditText) findViewById(R.id.blt_libero01);
		bolletta_lib02 = (EditText) findViewById(R.id.blt_libero02);
		bolletta_lib03 = (EditText) findViewById(R.id.blt_libero03);
		bolletta_art01 = (EditText) findViewById(R.id.blt_artcod01);
		bolletta_art02 = (EditText) findViewById(R.id.blt_artcod02);
		bolletta_art03 = (EditText) findViewById(R.id.blt_artcod03);
		bolletta_art04 = (EditText) findViewById(R.id.blt_artcod04);
		bolletta_art05 = (EditText) findViewById(R.id.blt_artcod05);
		bolletta_qta01 = (ObjNumericText) findViewById(R.id.blt_artqta01);
		bolletta_qta02 = (ObjNumericText) findViewById(R.id.blt_artqta02);
		bolletta_qta03 = (ObjNumericText) findViewById(R.id.blt_artqta03);
		bolletta_qta04 = (ObjNumericText) findViewById(R.id.blt_artqta04);
		bolletta_qta05 = (ObjNumericText) findViewById(R.id.blt_artqta05);
		bolletta_intda = (EditText) findViewById(R.id.blt_intda);
		bolletta_inta = (EditText) findViewById(R.id.blt_inta);
		// Must follow every findViewById above. It fills the fields with defaults for a new record
		// or with the stored row for updId.
		initFields();

		Button savBtn = (Button) findViewById(R.id.Button01);
		// Collects the form into column/value pairs. Nothing is written until the signature
		// dialog's Save button is pressed.
		savBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// preparo i valori
				ContentValues myValues = new ContentValues();
				myValues.put("progressivo", bolletta_numero.getText().toString());
				myValues.put("appendice", bolletta_app.getText().toString());
				myValues.put("data", bolletta_data.getText().toString());
				// contactCode is saved as it stands, so a customer typed by hand keeps the code of
				// the last pick, or "0" after a new form's reset.
				myValues.put("codcliente", contactCode);
				// The technician code and name are read from "parametri" at save time rather than
				// from the form.
				myValues.put("codtecnico",
						DatabaseHelper.em_getStringFromTable("codice", "parametri"));
				myValues.put("destecnico",
						DatabaseHelper.em_getStringFromTable("nome", "parametri"));
				myValues.put("tempotot", bolletta_tTot.getText().toString());
				myValues.put("tempotrf", bolletta_tTrf.getText().toString());
				myValues.put("tempofat", bolletta_tFat.getText().toString());
				myValues.put("cliente", bolletta_cliente.getText().toString());
				myValues.put("descrizione", bolletta_desc.getText().toString());
				myValues.put("annotazioni", bolletta_note.getText().toString());
				myValues.put("materiale", bolletta_mate.getText().toString());
				myValues.put("rimborso", bolletta_rimb.getText().toString());
				myValues.put("diritto", bolletta_diri.getText().toString());
				myValues.put("campolibero01", bolletta_lib01.getText().toString());
				myValues.put("campolibero02", bolletta_lib02.getText().toString());
				myValues.put("campolibero03", bolletta_lib03.getText().toString());
				myValues.put("artcod01", bolletta_art01.getText().toString());
				myValues.put("artcod02", bolletta_art02.getText().toString());
				myValues.put("artcod03", bolletta_art03.getText().toString());
				myValues.put("artcod04", bolletta_art04.getText().toString());
				myValues.put("artcod05", bolletta_art05.getText().toString());
				myValues.put("artqta01", bolletta_qta01.getText().toString());
				myValues.put("artqta02", bolletta_qta02.getText().toString());
				myValues.put("artqta03", bolletta_qta03.getText().toString());
				myValues.put("artqta04", bolletta_qta04.getText().toString());
				myValues.put("artqta05", bolletta_qta05.getText().toString());
				myValues.put("intinizio", bolletta_intda.getText().toString());
				myValues.put("intfine", bolletta_inta.getText().toString());
				// Every save, including an edit of an existing row, resets "esportato" to 0.
				myValues.put("esportato", 0);

				// firma del cliente, poi salvataggio e creazione della bolletta
				showSignPad(MainActivity.this, myValues);
			}
		});

		// Cancel goes through the same exit confirmation as the back key.
		Button canBtn = (Button) findViewById(R.id.button1);
		canBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// Each free-field button opens the formula list with its own request code, so the chosen
		// text lands in the matching field.
		bolletta_form_l01 = (ImageButton) findViewById(R.id.btn_view_formulario_l01);
		bolletta_form_l01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				@SuppressWarnings("rawtypes")
				Intent nuAct = new Intent(MainActivity.mContext, ListaFormularioActivity.class);
				startActivityForResult(nuAct, FORM01_PICKER_RESULT);
			}
		});
		bolletta_form_l02 = (ImageButton) findViewById(R.id.btn_view_formulario_l02);
		bolletta_form_l02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				@SuppressWarnings("rawtypes")
				Intent nuAct = new Intent(MainActivity.mContext, ListaFormularioActivity.class);
				startActivityForResult(nuAct, FORM02_PICKER_RESULT);
			}
		});
		bolletta_form_l03 = (ImageButton) findViewById(R.id.btn_view_formulario_l03);
		bolletta_form_l03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				@SuppressWarnings("rawtypes")
				Intent nuAct = new Intent(MainActivity.mContext, ListaFormularioActivity.class);
				startActivityForResult(nuAct, FORM03_PICKER_RESULT);
			}
		});

		// listeners dei button headers
		Button header01 = (Button) findViewById(R.id.header01);
		// The header buttons toggle their sections. The first row's current visibility decides,
		// and every row gets the opposite value, so rows that were out of step are aligned again
		// on the first press.
		header01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// riferimenti alla tabelle
				TableRow row_numero = (TableRow) findViewById(R.id.row_numero);
				TableRow row_data = (TableRow) findViewById(R.id.row_data);
				TableRow row_daore = (TableRow) findViewById(R.id.row_daore);
				TableRow row_aore = (TableRow) findViewById(R.id.row_aore);
				TableRow row_tempotot = (TableRow) findViewById(R.id.row_tempotot);
				TableRow row_tempotrasf = (TableRow) findViewById(R.id.row_tempotrasf);
				TableRow row_tempofat = (TableRow) findViewById(R.id.row_tempofat);

				// GONE removes the rows from the layout instead of leaving blank space, as
				// INVISIBLE would.
				int mVisibility = (row_numero.getVisibility() == TableRow.VISIBLE) ? TableRow.GONE
						: TableRow.VISIBLE;

				row_numero.setVisibility(mVisibility);
				row_data.setVisibility(mVisibility);
				row_daore.setVisibility(mVisibility);
				row_aore.setVisibility(mVisibility);
				row_tempotot.setVisibility(mVisibility);
				row_tempotrasf.setVisibility(mVisibility);
				row_tempofat.setVisibility(mVisibility);
			}
		});

		// Same toggle for the customer, description, formula and note rows, decided by row_cli01.
		Button header02 = (Button) findViewById(R.id.header02);
		header02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// riferimenti alla tabelle
				TableRow row_cli01 = (TableRow) findViewById(R.id.row_cli01);
				TableRow row_cli02 = (TableRow) findViewById(R.id.row_cli02);
				TableRow row_desc = (TableRow) findViewById(R.id.row_desc);
				TableRow row_form = (TableRow) findViewById(R.id.row_form);
				TableRow row_note = (TableRow) findViewById(R.id.row_note);

				int mVisibility = (row_cli01.getVisibility() == TableRow.VISIBLE) ? TableRow.GONE
						: TableRow.VISIBLE;

				row_cli01.setVisibility(mVisibility);
				row_cli02.setVisibility(mVisibility);
				row_desc.setVisibility(mVisibility);
				row_form.setVisibility(mVisibility);
				row_note.setVisibility(mVisibility);
			}
		});

		// Same toggle for the article heading and the five article rows, decided by row_dart.
		Button header03 = (Button) findViewById(R.id.header03);
		header03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// riferimenti alla tabelle
				TableRow row_dart = (TableRow) findViewById(R.id.row_dart);
				TableRow row_art01 = (TableRow) findViewById(R.id.row_art01);
				TableRow row_art02 = (TableRow) findViewById(R.id.row_art02);
				TableRow row_art03 = (TableRow) findViewById(R.id.row_art03);
				TableRow row_art04 = (TableRow) findViewById(R.id.row_art04);
				TableRow row_art05 = (TableRow) findViewById(R.id.row_art05);

				int mVisibility = (row_dart.getVisibility() == TableRow.VISIBLE) ? TableRow.GONE
						: TableRow.VISIBLE;

				row_dart.setVisibility(mVisibility);
				row_art01.setVisibility(mVisibility);
				row_art02.setVisibility(mVisibility);
				row_art03.setVisibility(mVisibility);
				row_art04.setVisibility(mVisibility);
				row_art05.setVisibility(mVisibility);
			}
		});

		// Same toggle for the two amount rows, decided by row_rimb.
		Button header04 = (Button) findViewById(R.id.header04);
		header04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// riferimenti alla tabelle
				TableRow row_rimb = (TableRow) findViewById(R.id.row_rimb);
				TableRow row_dir = (TableRow) findViewById(R.id.row_dir);

				int mVisibility = (row_rimb.getVisibility() == TableRow.VISIBLE) ? TableRow.GONE
						: TableRow.VISIBLE;

				row_rimb.setVisibility(mVisibility);
				row_dir.setVisibility(mVisibility);
			}
		});

		// Same toggle for the three free-field rows, decided by row_lb01.
		Button header05 = (Button) findViewById(R.id.header05);
		header05.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// riferimenti alla tabelle
				TableRow row_lb01 = (TableRow) findViewById(R.id.row_lb01);
				TableRow row_lb02 = (TableRow) findViewById(R.id.row_lb02);
				TableRow row_lb03 = (TableRow) findViewById(R.id.row_lb03);

				int mVisibility = (row_lb01.getVisibility() == TableRow.VISIBLE) ? TableRow.GONE
						: TableRow.VISIBLE;

				row_lb01.setVisibility(mVisibility);
				row_lb02.setVisibility(mVisibility);
				row_lb03.setVisibility(mVisibility);
			}
		});
	}// OnCreate

	// ****** inizializzazione
	// **************************************************************************************************************
	// **************************************************************************************************************
	private static void initFields() {

		// updId 0 means a new record. Numeric fields start at "0", text fields start empty, the
		// start time starts at "00:00" and the end time at the current clock.
		if (updId == 0) {

			bolletta_app.setText(DatabaseHelper.em_getStringFromTable("appendice", "parametri"));

			bolletta_cliente.setText("");
			bolletta_desc.setText("");
			bolletta_tTot.setText("0");
			bolletta_tTrf.setText("0");
			bolletta_tFat.setText("0");
			bolletta_note.setText("");
			bolletta_mate.setText("");
			bolletta_rimb.setText("0");
			bolletta_diri.setText("0");
			bolletta_lib01.setText("");
			bolletta_lib02.setText("");
			bolletta_lib03.setText("");
			bolletta_art01.setText("");
			bolletta_art02.setText("");
			bolletta_art03.setText("");
			bolletta_art04.setText("");
			bolletta_art05.setText("");
			bolletta_qta01.setText("0");
			bolletta_qta02.setText("0");
			bolletta_qta03.setText("0");
			bolletta_qta04.setText("0");
			bolletta_qta05.setText("0");
			bolletta_intda.setText("00:00");

			Calendar adesso = Calendar.getInstance();
			bolletta_inta.setText(getClock(adesso.get(Calendar.HOUR_OF_DAY),
					adesso.get(Calendar.MINUTE)));
			// Shows whatever em_getMaxProgressivo returns. The counter is advanced only after a
			// confirmed insert, through em_incProgressivo in showSignPad.
			bolletta_numero.setText(Integer.toString(DatabaseHelper.em_getMaxProgressivo()));
			// getDay also seeds mYear, mMonth and mDay, so the date dialog opens on today.
			bolletta_data.setText(getDay());
			bolletta_intda.requestFocus();

			// Clears the e-mail and customer code left in the statics from an earlier form in the
			// same process; "0" is the code of a customer not picked from the list.
			contactEMail = "";
			contactCode = "0";
		} else {

			// Precondition: a row with this _id exists, because its columns are read right after
			// moveToFirst.
			Cursor cur = DatabaseHelper.em_getBollette("WHERE _id = " + String.valueOf(updId));

			cur.moveToFirst();

			// progressivo is read as an int and shown as its decimal text.
			bolletta_numero.setText(String.valueOf(cur.getInt(cur.getColumnIndex("progressivo"))));
			bolletta_app.setText(cur.getString(cur.getColumnIndex("appendice")));
			bolletta_data.setText(cur.getString(cur.getColumnIndex("data")));
			// Seeds the date picker with the row's date, kept as day/month/year; other text
			// seeds it with today.
			try {
				// For example, "7/11/" followed by a year gives mDay 7 and mMonth 10.
				String[] dmy = bolletta_data.getText().toString().split("/");
				mDay = Integer.parseInt(dmy[0]);
				mMonth = Integer.parseInt(dmy[1]) - 1;
				mYear = Integer.parseInt(dmy[2]);
			} catch (Exception e) {
				getDay();
			}
			// codcliente is read as an int, so contactCode holds its decimal text, for example "0"
			// for a customer not taken from the list.
			contactCode = String.valueOf(cur.getInt(cur.getColumnIndex("codcliente")));

			// Times and amounts are read as doubles, so a stored 2 appears as "2.0", and that text
			// is what a later save writes back.
			bolletta_tTot.setText(String.valueOf(cur.getDouble(cur.getColumnIndex("tempotot"))));
			bolletta_tTrf.setText(String.valueOf(cur.getDouble(cur.getColumnIndex("tempotrf"))));
			bolletta_tFat.setText(String.valueOf(cur.getDouble(cur.getColumnIndex("tempofat"))));
			bolletta_cliente.setText(cur.getString(cur.getColumnIndex("cliente")));
			bolletta_desc.setText(cur.getString(cur.getColumnIndex("descrizione")));
			bolletta_note.setText(cur.getString(cur.getColumnIndex("annotazioni")));
			bolletta_mate.setText(cur.getString(cur.getColumnIndex("materiale")));
			bolletta_rimb.setText(String.valueOf(cur.getDouble(cur.getColumnIndex("rimborso"))));
			bolletta_diri.setText(String.valueOf(cur.getDouble(cur.getColumnIndex("diritto"))));
			bolletta_lib01.setText(cur.getString(cur.getColumnIndex("campolibero01")));
			bolletta_lib02.setText(cur.getString(cur.getColumnIndex("campolibero02")));
			bolletta_lib03.setText(cur.getString(cur.getColumnIndex("campolibero03")));
			bolletta_art01.setText(cur.getString(cur.getColumnIndex("artcod01")));
			bolletta_art02.setText(cur.getString(cur.getColumnIndex("artcod02")));
			bolletta_art03.setText(cur.getString(cur.getColumnIndex("artcod03")));
			bolletta_art04.setText(cur.getString(cur.getColumnIndex("artcod04")));
			bolletta_art05.setText(cur.getString(cur.getColumnIndex("artcod05")));
			// Quantities are read as strings and shown exactly as stored.
			bolletta_qta01.setText(cur.getString(cur.getColumnIndex("artqta01")));
			bolletta_qta02.setText(cur.getString(cur.getColumnIndex("artqta02")));
			bolletta_qta03.setText(cur.getString(cur.getColumnIndex("artqta03")));
			bolletta_qta04.setText(cur.getString(cur.getColumnIndex("artqta04")));
			bolletta_qta05.setText(cur.getString(cur.getColumnIndex("artqta05")));
			bolletta_intda.setText(cur.getString(cur.getColumnIndex("intinizio")));
			bolletta_inta.setText(cur.getString(cur.getColumnIndex("intfine")));

			// The cursor is closed once every column has been copied into the form.
			cur.close();
		}
	}

	// ********************************************************************************
	// ********************************************************************************
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs: this runs on the first showDialog for each id, and later calls reuse
		// the built dialog. Both time dialogs use 24-hour mode (last argument true) and start from
		// mHour/mMinute, which stay 0 until a time has been picked.
		AlertDialog dialog;

		switch (id) {

		case DATE_DIALOG_ID:
			// initFields sets mYear/mMonth/mDay: today for a new record, the row's date for an
			// edit. Managed dialogs are built once per id and then reused, so these values only
			// seed the first opening.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);

			break;
		case TIME_DA_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener_Da, mHour, mMinute, true);
			break;
		case TIME_A_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener_A, mHour, mMinute, true);
			break;
		default:
			// Unknown ids return null.
			dialog = null;
			break;
		}

		return dialog;
	}

	// *****************************************************************************************
	// *****************************************************************************************
	// ****** signpad
	public void showSignPad(Context tContext, final ContentValues dbValues) {

		// This local shadows the static mContext, so the listeners below use the context passed in
		// (the activity) for BollettaCreator and the toast.
		final Context mContext = tContext;
		AlertDialog.Builder builder = new AlertDialog.Builder(tContext);

		builder.setIcon(mRes.getDrawable(R.drawable.icon));
		builder.setTitle(mRes.getString(R.string.blt_head_5));
		builder.setCancelable(false);
		builder.setNegativeButton(mRes.getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears the drawing so nothing from this attempt remains; the builder
						// closes the dialog itself.
						firmaCliente.clear();
					}
				});
		builder.setPositiveButton(mRes.getString(R.string.btn_salva),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// salvo e creo il file, quindi il record
						firmaCliente.save();

						if (updId == 0) {
							DatabaseHelper.em_insertBolletta(dbValues);
							// Advanced only after the insert, so a cancelled save leaves the
							// counter where initFields read it.
							DatabaseHelper.em_incProgressivo();

							// creo e invio la bolletta
							BollettaCreator.create(mContext, mRes, dbValues, contactEMail);
						} else {
							DatabaseHelper.updateTable("bollette", dbValues, "_id=?",
									new String[] { String.valueOf(updId) });
							BollettaCreator.create(mContext, mRes, dbValues, "");
							// Resetting to 0 means a later form in the same process starts as a
							// new record unless the intent supplies another id.
							updId = 0;
						}
						Toast.makeText(mContext, mRes.getString(R.string.toast_salva),
								Toast.LENGTH_LONG).show();

						dialog.dismiss();
						finish();
					}
				});

		AlertDialog alert = builder.create();

		LinearLayout layout = new LinearLayout(tContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.parseColor("#9987CEFA"));

		// A new SignView is made each time and stored in the static field that both buttons use,
		// so each signature dialog starts blank.
		firmaCliente = new SignView(tContext);
		layout.addView(firmaCliente);

		// Adjusts the params that addView assigned: the height is 140 dp converted to pixels for
		// the screen density (140 px at density 1, 280 px at density 2), and the width fills the
		// parent.
		ViewGroup.LayoutParams parCli = firmaCliente.getLayoutParams();
		parCli.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140,
				getResources().getDisplayMetrics());
		parCli.width = ViewGroup.LayoutParams.FILL_PARENT;

		// add the custom layout
		alert.setView(layout);

		alert.show();
	}

	/**
	 * Edits dest's text in a larger box. Save copies the box's text into dest, and Cancel leaves
	 * dest unchanged. The box opens with dest's current text.
	 */
	public void showDescriptionPad(Context tContext, final EditText dest) {

		AlertDialog.Builder builder = new AlertDialog.Builder(tContext);

		builder.setIcon(mRes.getDrawable(R.drawable.icon));
		builder.setTitle(mRes.getString(R.string.blt_desc));
		builder.setCancelable(false);

		final EditText lDesc = new EditText(tContext);
		// Text starts at the top left, as in a multi-line box.
		lDesc.setGravity(Gravity.TOP | Gravity.LEFT);
		lDesc.setText(dest.getText().toString());
		builder.setNegativeButton(mRes.getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears only the dialog's copy; dest keeps its text.
						lDesc.setText("");
					}
				});
		builder.setPositiveButton(mRes.getString(R.string.btn_salva),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dest.setText(lDesc.getText().toString());
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();

		LinearLayout layout = new LinearLayout(tContext);
		// The minimum height of 120 dp is converted to pixels, for example 240 px at density 2.
		// The editor is added with MATCH_PARENT, so it fills at least that height.
		layout.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
				getResources().getDisplayMetrics()));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(Color.parseColor("#8087CEFA"));

		layout.addView(lDesc, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		alert.setView(layout);

		alert.show();
	}

}
