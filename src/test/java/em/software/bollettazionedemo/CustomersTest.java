/*
 * Robolectric tests of the customer list and its detail screen. customers() inserts two clienti
 * rows, one with a full address and one without, then opens the list from the home screen. The
 * tests search, pick, add, edit, call, delete and import through the screens and check the clienti
 * table directly. Before a detail screen opens, the list's controller is paused and stopped, and
 * it is restarted afterwards so the list can be checked on return.
 */
package em.software.bollettazionedemo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomersTest extends AppTest {

	private ActivityController<ListaClientiActivity> customers() {
		// Codes 4 and 9 are used, so on add the proposed code is expected to be 10, one past the
		// highest.
		DatabaseHelper.execSql("INSERT INTO clienti (codice, ragionesociale, email, telefono, indirizzo, localita, cap, provincia) VALUES (4, 'Neri Spa', 'neri@spa.it', '0212345', 'Via Roma 1', 'Milano', '20100', 'MI')");
		DatabaseHelper.execSql("INSERT INTO clienti (codice, ragionesociale, email, telefono) VALUES (9, 'Rossi Srl', 'info@rossi.it', '06999')");
		click(home, R.id.mnu_cust);
		return open(home, ListaClientiActivity.class);
	}

	@Test
	public void searchNarrowsTheListAndATapHandsTheCustomerBack() {
		ListaClientiActivity list = customers().get();
		assertEquals(2, rows(list).getCount());
		((EditText) list.findViewById(R.id.editText1)).setText("ner");
		// The lower-case search text "ner" still finds Neri Spa.
		click(list, R.id.ImageButton01);
		assertEquals(1, rows(list).getCount());
		assertEquals("0212345", ((TextView) rows(list).getChildAt(0).findViewById(R.id.row_phone)).getText().toString());
		// A tap returns the row as the activity result, with the code as a string extra, and
		// closes the list.
		shadowOf(rows(list)).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("4", result.getStringExtra("codcliente"));
		assertEquals("Neri Spa", result.getStringExtra("ragionesociale"));
		assertEquals("neri@spa.it", result.getStringExtra("email"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void addProposesTheNextCodeAndSaveInsertsTheCustomer() {
		ActivityController<ListaClientiActivity> screen = customers();
		ListaClientiActivity list = screen.get();
		shadowOf(list).clickMenuItem(R.id.menu_aggiungi);
		screen.pause().stop();
		CustDetailsActivity details = next(list, CustDetailsActivity.class);
		assertEquals("10", text(details, R.id.cust_code));
		((EditText) details.findViewById(R.id.cust_rags)).setText("Verdi Snc");
		((EditText) details.findViewById(R.id.cust_note)).setText("Solo mattina");
		click(details, R.id.Button01);
		assertTrue(details.isFinishing());
		assertEquals("Verdi Snc", DatabaseHelper.em_getStringFromTable("ragionesociale", "clienti WHERE codice = 10"));
		assertEquals("Solo mattina", DatabaseHelper.em_getStringFromTable("annotazioni", "clienti WHERE codice = 10"));
		screen.restart().resume();
		assertEquals(3, rows(list).getCount());
		// The new customer is expected as row 0, above the two seeded ones.
		assertEquals("Verdi Snc", ((TextView) rows(list).getChildAt(0).findViewById(R.id.row_customer)).getText().toString());
	}

	@Test
	public void viewShowsTheCustomerWithCodeLockedSaveUpdatesAndMapOpensTheAddress() {
		ActivityController<ListaClientiActivity> screen = customers();
		ListaClientiActivity list = screen.get();
		// Row 1 is Neri Spa, the customer with a full address; item 0 opens it for viewing.
		rowMenu(list, 1, 0);
		screen.pause().stop();
		CustDetailsActivity details = next(list, CustDetailsActivity.class);
		assertEquals("4", text(details, R.id.cust_code));
		// For an existing customer the code is locked, so Save updates the row with code 4 instead
		// of adding one, as the count of 2 confirms.
		assertFalse(details.findViewById(R.id.cust_code).isEnabled());
		assertEquals("Neri Spa", text(details, R.id.cust_rags));
		assertEquals("Milano", text(details, R.id.cust_loca));

		click(details, R.id.homeBtn);
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map query joins address, town, postcode and province with commas, with spaces
		// encoded as plus signs.
		assertTrue(map.getDataString().endsWith("?q=Via+Roma+1,Milano,20100,MI"));

		((EditText) details.findViewById(R.id.cust_tele)).setText("0255555");
		click(details, R.id.Button01);
		assertEquals("0255555", DatabaseHelper.em_getStringFromTable("telefono", "clienti WHERE codice = 4"));
		assertEquals(2, DatabaseHelper.em_getIntFromTable("COUNT(*)", "clienti"));
		screen.restart().resume();
		assertEquals("0255555", ((TextView) rows(list).getChildAt(1).findViewById(R.id.row_phone)).getText().toString());
	}

	@Test
	public void callDialsTheRowsNumber() {
		ListaClientiActivity list = customers().get();
		rowMenu(list, 0, 1);
		// The call is read from the application, not from the activity.
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Row 0 is Rossi Srl, whose telephone is 06999.
		assertEquals("tel:06999", call.getDataString());
	}

	@Test
	public void deleteAndEmptyRemoveRowsOnlyAfterOk() {
		ListaClientiActivity list = customers().get();
		// Item 2 deletes row 0 (code 9), but only after OK.
		rowMenu(list, 0, 2);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rows(list).getCount());
		rowMenu(list, 0, 2);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DatabaseHelper.em_getIntFromTable("COUNT(*)", "clienti WHERE codice = 9"));
		assertEquals(1, rows(list).getCount());

		shadowOf(list).clickMenuItem(R.id.menu_svuota);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, DatabaseHelper.em_getIntFromTable("COUNT(*)", "clienti"));
		shadowOf(list).clickMenuItem(R.id.menu_svuota);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void importSaysWhenALineFailsAndReadsEveryLineIncludingEmptyTrailingFields() throws Exception {
		File file = new File(MiscBollette.em_getAppSDPath(), "clienti.txt");
		// A line with only two fields is expected to fail: the error toast shows, the file is kept
		// and the list stays open.
		Files.write(file.toPath(), "30;Solo nome\n".getBytes());
		ListaClientiActivity list = customers().get();
		withTask(() -> shadowOf(list).clickMenuItem(R.id.menu_importa));
		assertEquals(list.getString(R.string.toast_importa_err), ShadowToast.getTextOfLatestToast());
		assertTrue(file.exists());
		assertFalse(list.isFinishing());

		// Each line has ten semicolon fields, the ninth being the telephone and the tenth the
		// notes. The first line quotes the name and ends with an empty field, and the second has
		// eight empty fields after the name.
		Files.write(file.toPath(), ("20;\"Gialli Srl\";01234567890;gialli@srl.it;Via Po 2;Torino;10100;TO;011222;\n"
				+ "21;Blu Spa;;;;;;;;\n" + "22;Viola Sas;;viola@sas.it;;;;;;clienti storici\n").getBytes());
		withTask(() -> shadowOf(list).clickMenuItem(R.id.menu_importa));

		// The two seeded customers plus the three imported ones; the failed import added none.
		assertEquals(5, DatabaseHelper.em_getIntFromTable("COUNT(*)", "clienti"));
		assertEquals("Gialli Srl", DatabaseHelper.em_getStringFromTable("ragionesociale", "clienti WHERE codice = 20"));
		assertEquals("011222", DatabaseHelper.em_getStringFromTable("telefono", "clienti WHERE codice = 20"));
		assertEquals("clienti storici", DatabaseHelper.em_getStringFromTable("annotazioni", "clienti WHERE codice = 22"));
		// A successful import deletes the file and closes the list.
		assertFalse(file.exists());
		assertTrue(list.isFinishing());
	}
}
