/*
 * Robolectric tests of MainActivity, the bolletta form. They cover the defaults of a new form,
 * date and time pickers, picking the customer from phone contacts or the customer list, formulario
 * text, the long-press text pad, collapsible sections, the numeric stepper, saving with signature,
 * PDF and e-mail, editing a saved row, and confirming exit. Forms open from the home screen
 * through newForm(), or with the updId extra for an existing row. Results of picker activities are
 * fed back with receiveResult, as if the picker had returned.
 */
package em.software.bollettazionedemo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Calendar;

import contacts.PhoneContactsProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

	private MainActivity newForm() {
		click(home, R.id.mnu_new);
		return next(home, MainActivity.class);
	}

	@Test
	public void newFormShowsNextNumberTodayAndTheConfiguredLabels() {
		// With progressivo at 41 the form is expected to propose 42. The three free-field labels
		// come from etichetta01 to 03.
		DatabaseHelper.execSql("UPDATE parametri SET progressivo = 41, appendice = 'B', etichetta01 = 'Targa', etichetta02 = 'Km', etichetta03 = 'Note'");
		MainActivity form = newForm();
		Calendar c = Calendar.getInstance();
		assertEquals("42", text(form, R.id.blt_num));
		assertEquals("B", text(form, R.id.blt_app));
		// The date is day/month/year without leading zeros, with months counted from 1.
		assertEquals(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR), text(form, R.id.blt_dat));
		assertEquals("00:00", text(form, R.id.blt_intda));
		assertEquals("Targa", text(form, R.id.elibero01));
		assertEquals("Km", text(form, R.id.elibero02));
		assertEquals("Note", text(form, R.id.elibero03));
	}

	@Test
	public void dateAndTimePickersFillTheirFields() {
		MainActivity form = newForm();
		click(form, R.id.dataButton);
		((DatePickerDialog) dialog()).updateDate(2024, 2, 5);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("5/3/2024", text(form, R.id.blt_dat));
		click(form, R.id.oraDaBtn);
		((TimePickerDialog) dialog()).updateTime(9, 5);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("09:05", text(form, R.id.blt_intda));
		click(form, R.id.oraABtn);
		((TimePickerDialog) dialog()).updateTime(17, 30);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("17:30", text(form, R.id.blt_inta));
	}

	@Test
	public void customerFromPhoneContactsAndFromTheListLeaveNoEarlierPickBehind() {
		// The provider is registered under ContactsContract.AUTHORITY, so the form's contact
		// lookups are answered by it.
		PhoneContactsProvider phone = Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
		DatabaseHelper.execSql("INSERT INTO clienti (codice, ragionesociale, email) VALUES (7, 'Bianchi Srl', 'info@bianchi.it')");
		MainActivity form = newForm();

		click(form, R.id.btn_cerca_cliente);
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(phone.addContact("Mario Rossi", "mario@rossi.it")));
		assertEquals("Mario Rossi", text(form, R.id.blt_cliente));
		assertEquals("mario@rossi.it", MainActivity.contactEMail);
		// A phone contact has no customer code, so the static contactCode is "0".
		assertEquals("0", MainActivity.contactCode);

		click(form, R.id.btn_lista_cli);
		// The intent is peeked, not taken, so next() can still take it to start the list, and the
		// form then receives the list's own result.
		Intent listIntent = shadowOf(form).peekNextStartedActivity();
		ListaClientiActivity list = next(form, ListaClientiActivity.class);
		shadowOf(rows(list)).performItemClick(0);
		shadowOf(form).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("Bianchi Srl", text(form, R.id.blt_cliente));
		assertEquals("info@bianchi.it", MainActivity.contactEMail);
		assertEquals("7", MainActivity.contactCode);

		click(form, R.id.btn_cerca_cliente);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(phone.addContact("Luigi Verdi")));
		assertEquals("Luigi Verdi", text(form, R.id.blt_cliente));
		// A contact with no e-mail must clear the address left by the list pick.
		assertEquals("", MainActivity.contactEMail);
		assertEquals("0", MainActivity.contactCode);
	}

	@Test
	public void formularioTextIsAppendedToDescriptionAndEachFreeField() {
		MainActivity form = newForm();
		int[][] pairs = { { R.id.btn_view_formulario, R.id.blt_desc }, { R.id.btn_view_formulario_l01, R.id.blt_libero01 },
				{ R.id.btn_view_formulario_l02, R.id.blt_libero02 }, { R.id.btn_view_formulario_l03, R.id.blt_libero03 } };
		for (int[] p : pairs) {
			// Each pick is appended to the field's text without a separator, so the two pieces
			// form one sentence.
			for (String piece : new String[] { "Sostituito filtro", ", pulizia" }) {
				click(form, p[0]);
				Intent pick = shadowOf(form).getNextStartedActivity();
				assertEquals(ListaFormularioActivity.class.getName(), pick.getComponent().getClassName());
				shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("descrizione", piece));
			}
			assertEquals("Sostituito filtro, pulizia", text(form, p[1]));
		}
	}

	@Test
	public void textPadSavesOrCancels() {
		MainActivity form = newForm();
		for (int id : new int[] { R.id.blt_desc, R.id.blt_mate }) {
			type(form, id, "prima");
			// A long press opens a pad holding the field's text: Cancel keeps the old text and OK
			// writes the pad's text back.
			form.findViewById(id).performLongClick();
			EditText pad = (EditText) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0);
			assertEquals("prima", pad.getText().toString());
			pad.setText("dopo");
			press(DialogInterface.BUTTON_NEGATIVE);
			assertEquals("prima", text(form, id));
			form.findViewById(id).performLongClick();
			((EditText) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0)).setText("dopo");
			press(DialogInterface.BUTTON_POSITIVE);
			assertEquals("dopo", text(form, id));
		}
	}

	@Test
	public void headersHideAndShowTheirRows() {
		MainActivity form = newForm();
		// For each header, the group's first and last rows are checked hidden after one click, and
		// the last row visible again after a second.
		int[][] groups = { { R.id.header01, R.id.row_numero, R.id.row_tempofat }, { R.id.header02, R.id.row_cli01, R.id.row_note },
				{ R.id.header03, R.id.row_dart, R.id.row_art05 }, { R.id.header04, R.id.row_rimb, R.id.row_dir },
				{ R.id.header05, R.id.row_lb01, R.id.row_lb03 } };
		for (int[] g : groups) {
			click(form, g[0]);
			assertEquals(View.GONE, form.findViewById(g[1]).getVisibility());
			assertEquals(View.GONE, form.findViewById(g[2]).getVisibility());
			click(form, g[0]);
			assertEquals(View.VISIBLE, form.findViewById(g[2]).getVisibility());
		}
	}

	@Test
	public void plusAndMinusStepByTheConfiguredIncrement() {
		DatabaseHelper.execSql("UPDATE parametri SET incremento = 0.5");
		MainActivity form = newForm();
		ObjNumericText total = (ObjNumericText) form.findViewById(R.id.blt_tempo_tot);
		// With incremento 0.5, two plus presses from empty give 1.0 and one minus press gives 0.5.
		total.mPlusBtn.performClick();
		total.mPlusBtn.performClick();
		assertEquals("1.0", total.getText().toString());
		total.mMinuBtn.performClick();
		assertEquals("0.5", total.getText().toString());
		// A lone point or minus sign counts as 0, so plus gives 0.5 and minus gives -0.5.
		total.setText(".");
		total.mPlusBtn.performClick();
		assertEquals("0.5", total.getText().toString());
		total.setText("-");
		total.mMinuBtn.performClick();
		assertEquals("-0.5", total.getText().toString());
	}

	/** True when an image of the PDF's first page has dark pixels (text, signature). */
	private static boolean pdfHasInk(File pdf) throws Exception {
		// The first page's image XObjects are scanned for a raw byte below 64, which is taken as a
		// dark pixel.
		PdfReader reader = new PdfReader(pdf.getPath());
		PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		for (PdfName image : xobjects.getKeys()) {
			for (byte b : PdfReader.getStreamBytes((PRStream) xobjects.getAsStream(image))) {
				// Masking with 0xff reads each byte unsigned, from 0 to 255.
				if ((b & 0xff) < 64) return true;
			}
		}
		return false;
	}

	@Test
	public void saveInsertsTheRowAdvancesTheCounterWritesThePdfAndSendsIt() throws Exception {
		DatabaseHelper.execSql("UPDATE parametri SET inviamail = 1, destinatari = 'ufficio@ditta.it', oggetto = 'Bolletta', messaggio = 'In allegato'");
		MainActivity form = newForm();
		click(form, R.id.btn_lista_cli);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("ragionesociale", "Neri Spa").putExtra("email", "neri@spa.it").putExtra("codcliente", "3"));
		type(form, R.id.blt_dat, "5/3/2024");
		type(form, R.id.blt_desc, "Riparazione caldaia");
		type(form, R.id.blt_artqta01, "2.5");

		click(form, R.id.Button01);
		// Cancel on the save prompt inserts nothing and leaves the form open.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, DatabaseHelper.em_getIntFromTable("COUNT(*)", "bollette"));
		assertFalse(form.isFinishing());

		saveSigned(form);
		Cursor row = DatabaseHelper.em_getBollette(null);
		assertTrue(row.moveToFirst());
		// The first bolletta takes number 1, and the counter moves to 2. The picked code "3" is
		// stored as an integer.
		assertEquals(1, row.getInt(row.getColumnIndex("progressivo")));
		assertEquals("Neri Spa", row.getString(row.getColumnIndex("cliente")));
		assertEquals(3, row.getInt(row.getColumnIndex("codcliente")));
		assertEquals("Riparazione caldaia", row.getString(row.getColumnIndex("descrizione")));
		assertEquals(2.5, row.getDouble(row.getColumnIndex("artqta01")), 0);
		row.close();
		assertEquals(2, DatabaseHelper.em_getMaxProgressivo());
		assertTrue(form.isFinishing());

		File pdf = new File(MiscBollette.em_getAppSDPath() + "/2024/1.pdf");
		assertTrue(pdf.exists());
		// The PDF goes in the folder of the bolletta's year, 2024 from the typed date, and the
		// temporary PNG and sign.tmp are expected to be gone.
		assertFalse(new File(MiscBollette.em_getAppSDPath() + "/2024/1.png").exists());
		assertFalse(new File(MiscBollette.em_getAppSDPath() + "/sign.tmp").exists());
		assertTrue(pdfHasInk(pdf));

		Intent chooser = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Recipients are the configured address followed by the customer's e-mail, and the PDF is
		// attached as a file URI.
		assertArrayEquals(new String[] { "ufficio@ditta.it", "neri@spa.it" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bolletta", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("file://" + pdf.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		MainActivity typed = newForm();
		type(typed, R.id.blt_cliente, "Cliente di passaggio");
		saveSigned(typed);
		// A customer typed by hand rather than picked is stored with code 0.
		assertEquals(0, DatabaseHelper.em_getIntFromTable("codcliente", "bollette WHERE progressivo = 2"));
	}

	@Test
	public void saveWithoutReportTxtKeepsTheRowAndWritesNoPdf() {
		// Without report.txt the row is still saved and the form closes, but no PDF is written.
		new File(MiscBollette.em_getAppSDPath(), "report.txt").delete();
		MainActivity form = newForm();
		type(form, R.id.blt_dat, "5/3/2024");
		saveSigned(form);
		assertEquals(1, DatabaseHelper.em_getIntFromTable("COUNT(*)", "bollette"));
		assertFalse(new File(MiscBollette.em_getAppSDPath() + "/2024/1.pdf").exists());
		assertTrue(form.isFinishing());
	}

	@Test
	public void openingWithAnIdLoadsThatRowAndSaveUpdatesIt() {
		saveSigned(newForm());
		Cursor row = DatabaseHelper.em_getBollette(null);
		row.moveToFirst();
		// Column 0 of the cursor is taken as the row's _id.
		int id = row.getInt(0);
		row.close();

		Intent edit = new Intent(home, MainActivity.class).putExtra("em.software.bollettazionedemo.updId", id);
		MainActivity form = Robolectric.buildActivity(MainActivity.class, edit).setup().get();
		// A loaded row keeps its own number, 1, instead of the next one.
		assertEquals("1", text(form, R.id.blt_num));
		assertEquals("00:00", text(form, R.id.blt_intda));
		type(form, R.id.blt_note, "Cliente assente");
		saveSigned(form);
		assertEquals(1, DatabaseHelper.em_getIntFromTable("COUNT(*)", "bollette"));
		assertEquals("Cliente assente", DatabaseHelper.em_getStringFromTable("annotazioni", "bollette"));
		// The update adds no row and does not advance the counter, which stays at 2.
		assertEquals(2, DatabaseHelper.em_getMaxProgressivo());
	}

	@Test
	public void backAndCancelAskBeforeLeaving() {
		MainActivity form = newForm();
		// Back and the cancel button both ask first, and only OK closes the form.
		form.onBackPressed();
		assertEquals(form.getString(R.string.menu_conferma_usc), shadowOf(dialog()).getTitle());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(form.isFinishing());
		click(form, R.id.button1);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
	}
}
