/*
 * Robolectric tests of the archive screens: the year-folder list, one year's bolletta list, its
 * row context menu, export and emptying. Each test seeds rows through bolletta(), creates year
 * folders in the app folder and walks from the home screen through list2024(), so the screen under
 * test gets the intent the app itself builds. Results are read back from the database through
 * DatabaseHelper and from the files the app writes.
 */
package em.software.bollettazionedemo;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArchiveTest extends AppTest {

	/** A bolletta as the form saves it: every text field set. */
	private static void bolletta(int num, String data, String cliente, int esportato) {
		// Every listed text column gets an empty string rather than null, which the export tests
		// depend on: a row with a null column stops the export.
		ContentValues v = new ContentValues();
		for (String c : "appendice intinizio intfine codtecnico destecnico codcliente descrizione annotazioni materiale artcod01 artcod02 artcod03 artcod04 artcod05 campolibero01 campolibero02 campolibero03".split(" ")) {
			v.put(c, "");
		}
		v.put("progressivo", num);
		v.put("data", data);
		v.put("cliente", cliente);
		v.put("esportato", esportato);
		DatabaseHelper.em_insertBolletta(v);
	}

	/**
	 * Two rows are dated 2024 and one 2023, with a folder for each year. The folders are expected
	 * newest first, so tapping item 0 opens a list holding only the two 2024 rows.
	 */
	private ActivityController<ListaBolletteActivity> list2024() {
		bolletta(1, "5/3/2024", "Neri Spa", 0);
		bolletta(2, "6/3/2024", "Rossi Srl", 1);
		bolletta(7, "9/9/2023", "Neri Spa", 0);
		new File(MiscBollette.em_getAppSDPath(), "2023").mkdir();
		new File(MiscBollette.em_getAppSDPath(), "2024").mkdir();
		click(home, R.id.mnu_list);
		ListaDirectoryActivity years = next(home, ListaDirectoryActivity.class);
		ListView folders = (ListView) years.findViewById(R.id.listView1);
		assertEquals("2024", folders.getAdapter().getItem(0));
		assertEquals("2023", folders.getAdapter().getItem(1));
		assertEquals(View.GONE, years.findViewById(R.id.filter_layout).getVisibility());
		shadowOf(folders).performItemClick(0);
		return open(years, ListaBolletteActivity.class);
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void yearFoldersNewestFirstOpenThatYearsBolletteWithSearch() {
		ListaBolletteActivity list = list2024().get();
		ListView rows = rows(list);
		// Number 2 is expected above number 1, and number 7 of 2023 is left out.
		assertEquals(2, rows.getCount());
		View first = rows.getChildAt(0);
		assertEquals("2", rowText(first, R.id.row_num));
		assertEquals("6/3/2024", rowText(first, R.id.row_date));
		assertEquals("Rossi Srl", rowText(first, R.id.row_customer));
		// Row 2 has esportato = 1 and shows foglio_exp; row 1, not exported, shows foglio.
		assertEquals(R.drawable.foglio_exp, shadowOf(((ImageView) first.findViewById(R.id.row_image)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.foglio, shadowOf(((ImageView) rows.getChildAt(1).findViewById(R.id.row_image)).getDrawable()).getCreatedFromResId());

		((TextView) list.findViewById(R.id.editText1)).setText("neri");
		// Lower-case "neri" finds Neri Spa. The "6/3" search below shows that the date is matched
		// too.
		click(list, R.id.ImageButton01);
		assertEquals(1, rows(list).getCount());
		assertEquals("1", rowText(rows(list).getChildAt(0), R.id.row_num));
		((TextView) list.findViewById(R.id.editText1)).setText("6/3");
		click(list, R.id.ImageButton01);
		assertEquals("Rossi Srl", rowText(rows(list).getChildAt(0), R.id.row_customer));
	}

	@Test
	public void rowMenuViewsModifiesMarksAndDeletes() throws Exception {
		ActivityController<ListaBolletteActivity> screen = list2024();
		ListaBolletteActivity list = screen.get();
		// A one-byte file is enough for the view action. Row 0 (number 2) has a PDF and row 1
		// (number 1) a PNG, so the MIME type is expected to follow whichever file exists.
		Files.write(new File(MiscBollette.em_getAppSDPath(), "2024/2.pdf").toPath(), new byte[] { 1 });
		Files.write(new File(MiscBollette.em_getAppSDPath(), "2024/1.png").toPath(), new byte[] { 1 });
		rowMenu(list, 0, 0);
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertTrue(view.getData().getPath().endsWith("/2024/2.pdf"));
		rowMenu(list, 1, 0);
		assertEquals("image/png", shadowOf(list).getNextStartedActivity().getType());

		rowMenu(list, 0, 1);
		// The list is paused and stopped while the form is in front. After restart and resume it
		// is expected to show the edited customer.
		screen.pause().stop();
		MainActivity form = next(list, MainActivity.class);
		assertEquals(2, form.getIntent().getIntExtra("em.software.bollettazionedemo.updId", 0));
		type(form, R.id.blt_cliente, "Rossi e Figli Srl");
		saveSigned(form);
		screen.restart().resume();
		assertEquals("Rossi e Figli Srl", rowText(rows(list).getChildAt(0), R.id.row_customer));

		// Item 2 on row 1 (number 1, not exported) marks it exported. Item 3 on row 0 (number 2,
		// exported) clears the mark.
		rowMenu(list, 1, 2);
		assertEquals(0, DatabaseHelper.em_getIntFromTable("COUNT(*)", "bollette WHERE esportato = 0 AND _id = 1"));
		rowMenu(list, 0, 3);
		assertEquals(0, DatabaseHelper.em_getIntFromTable("esportato", "bollette WHERE _id = 2"));

		// Delete asks first: Cancel keeps all three rows, and OK removes only _id 2.
		rowMenu(list, 0, 4);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, DatabaseHelper.em_getIntFromTable("COUNT(*)", "bollette"));
		rowMenu(list, 0, 4);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DatabaseHelper.em_getIntFromTable("COUNT(*)", "bollette WHERE _id = 2"));
		assertEquals(1, rows(list).getCount());
	}

	@Test
	public void exportWritesTheRowsNotYetExportedAndMarksThem() throws Exception {
		// The settings code names the export file exp_T1.txt.
		DatabaseHelper.execSql("UPDATE parametri SET codice = 'T1'");
		ListaBolletteActivity list = list2024().get();
		withTask(() -> shadowOf(list).clickMenuItem(R.id.menu_esporta));

		List<String> lines = Files.readAllLines(new File(MiscBollette.em_getAppSDPath(), "exp_T1.txt").toPath());
		// Only the unexported rows 1 and 7 are written, number 7 first. Its line begins with the
		// number, an empty quoted field and the quoted date, separated by semicolons.
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).startsWith("7;\"\";\"9/9/2023\";"));
		assertTrue(lines.get(1).contains(";\"Neri Spa\";"));
		assertEquals(0, DatabaseHelper.em_getIntFromTable("COUNT(*)", "bollette WHERE esportato = 0"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void exportStoppedByARowWithANullColumnKeepsTheLinesWrittenAndSaysSo() throws Exception {
		// Inserted directly, so its other text columns stay null, unlike rows made by bolletta().
		DatabaseHelper.execSql("INSERT INTO bollette (progressivo, data, cliente, esportato) VALUES (5, '1/2/2024', 'Gialli', 0)");
		DatabaseHelper.execSql("UPDATE parametri SET codice = 'T1'");
		ListaBolletteActivity list = list2024().get();
		withTask(() -> shadowOf(list).clickMenuItem(R.id.menu_esporta));

		// Two lines stay in the file and one row stays unexported. The error toast shows and the
		// list remains open.
		assertEquals(2, Files.readAllLines(new File(MiscBollette.em_getAppSDPath(), "exp_T1.txt").toPath()).size());
		assertEquals(1, DatabaseHelper.em_getIntFromTable("COUNT(*)", "bollette WHERE esportato = 0"));
		assertEquals(list.getString(R.string.toast_esporta_err), ShadowToast.getTextOfLatestToast());
		assertFalse(list.isFinishing());
	}

	@Test
	public void emptyRemovesEveryBollettaOnlyAfterOk() {
		ListaBolletteActivity list = list2024().get();
		// Cancel leaves all three rows. OK removes every bolletta, the 2023 row included, as the
		// count over the whole table shows.
		shadowOf(list).clickMenuItem(R.id.menu_svuota);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, DatabaseHelper.em_getIntFromTable("COUNT(*)", "bollette"));
		shadowOf(list).clickMenuItem(R.id.menu_svuota);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DatabaseHelper.em_getIntFromTable("COUNT(*)", "bollette"));
		assertEquals(0, rows(list).getCount());
	}
}
