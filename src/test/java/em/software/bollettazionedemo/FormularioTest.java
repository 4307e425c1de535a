/*
 * Robolectric tests of the formulario list of work texts: search and pick, adding through a text
 * dialog, the row menu, importing formulario.txt, and emptying. formulario() inserts two rows (_id
 * 1 and 2) and opens the list from the home screen. dialogText() reaches the EditText that the add
 * and modify dialogs hold as the first child of their layout.
 */
package em.software.bollettazionedemo;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FormularioTest extends AppTest {

	private ListaFormularioActivity formulario() {
		DatabaseHelper.execSql("INSERT INTO formulario (descrizione) VALUES ('Sostituzione filtro')");
		DatabaseHelper.execSql("INSERT INTO formulario (descrizione) VALUES ('Pulizia bruciatore')");
		click(home, R.id.mnu_formula);
		return next(home, ListaFormularioActivity.class);
	}

	private static EditText dialogText() {
		return (EditText) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(0);
	}

	private static int count(String where) {
		return DatabaseHelper.em_getIntFromTable("COUNT(*)", "formulario " + where);
	}

	@Test
	public void searchNarrowsTheListAndATapHandsTheTextBack() {
		ListaFormularioActivity list = formulario();
		assertEquals(2, rows(list).getCount());
		((EditText) list.findViewById(R.id.editText1)).setText("filtro");
		click(list, R.id.ImageButton01);
		assertEquals(1, rows(list).getCount());
		shadowOf(rows(list)).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("Sostituzione filtro", shadowOf(list).getResultIntent().getStringExtra("descrizione"));
	}

	@Test
	public void addInsertsTheTextAndHandsItBack() {
		ListaFormularioActivity list = formulario();
		shadowOf(list).clickMenuItem(R.id.menu_aggiungi);
		dialogText().setText("Controllo fumi");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, count("WHERE descrizione = 'Controllo fumi'"));
		// Adding also returns the new text as the result and closes the list.
		assertEquals("Controllo fumi", shadowOf(list).getResultIntent().getStringExtra("descrizione"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void rowMenuModifiesDuplicatesAndDeletesThatRow() {
		ListaFormularioActivity list = formulario();
		// Row 0 is Pulizia bruciatore, _id 2, shown in row_id by ForSimpleCursorAdapter.
		assertEquals("2", ((TextView) rows(list).getChildAt(0).findViewById(R.id.row_id)).getText().toString());
		// Item 0 opens the dialog filled with the row's text, and OK saves the edit under the same
		// _id.
		rowMenu(list, 0, 0);
		assertEquals("Pulizia bruciatore", dialogText().getText().toString());
		dialogText().setText("Pulizia caldaia");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, count("WHERE _id = 2 AND descrizione = 'Pulizia caldaia'"));

		// Row 1 is Sostituzione filtro, and item 1 copies it as a new row, giving three.
		rowMenu(list, 1, 1);
		assertEquals(2, count("WHERE descrizione = 'Sostituzione filtro'"));
		assertEquals(3, rows(list).getCount());

		// After the copy, row 1 is again _id 2, which item 2 deletes.
		rowMenu(list, 1, 2);
		assertEquals(0, count("WHERE _id = 2"));
		assertEquals(2, rows(list).getCount());
	}

	@Test
	public void importInsertsTheFirstFieldOfEachLineAndDeletesTheFile() throws Exception {
		File file = new File(MiscBollette.em_getAppSDPath(), "formulario.txt");
		// Only the first semicolon field of each line is kept, without its quotes, and a line with
		// no semicolon is taken whole.
		Files.write(file.toPath(), "\"Verifica tiraggio\";x\nProva di tenuta\n".getBytes());
		ListaFormularioActivity list = formulario();
		withTask(() -> shadowOf(list).clickMenuItem(R.id.menu_importa));
		assertEquals(1, count("WHERE descrizione = 'Verifica tiraggio'"));
		assertEquals(1, count("WHERE descrizione = 'Prova di tenuta'"));
		// The two seeded rows plus the two imported ones.
		assertEquals(4, count(""));
		assertFalse(file.exists());
	}

	@Test
	public void emptyRemovesAllOnlyAfterOk() {
		ListaFormularioActivity list = formulario();
		shadowOf(list).clickMenuItem(R.id.menu_svuota);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, count(""));
		shadowOf(list).clickMenuItem(R.id.menu_svuota);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, count(""));
		assertEquals(0, rows(list).getCount());
	}
}
