/*
 * Tests the three settings tabs. Each test seeds the parametri table with SQL, opens a tab through
 * tab(), checks the fields, edits them, saves with a button and reads the columns back from the
 * database. The general-tab test then opens a new bolletta form to see the saved settings take
 * effect. The backup test runs backup, restore and share in that order on one dump file, so each
 * step relies on the one before.
 */
package em.software.bollettazionedemo;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

	/** Opens settings from home and starts the activity of the given tab, as the tab host would. */
	private <T extends Activity> T tab(int head, Class<T> cls) {
		click(home, R.id.mnu_conf);
		GConfActivity conf = next(home, GConfActivity.class);
		TabHost tabs = conf.getTabHost();
		// The tab host keeps each tab's content as an intent, found by the tab's header string.
		// The class is checked before the activity is built from that same intent, so a tab wired
		// to the wrong activity fails here.
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(conf.getString(head))).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void generalTabShowsAndSavesTheSettingsThatTheFormThenUses() {
		DatabaseHelper.execSql("UPDATE parametri SET ragionesociale = 'Termo Srl', codice = 'T1', progressivo = 8");
		GConfTab01 general = tab(R.string.tabhost_head_0, GConfTab01.class);
		assertTrue(((CheckBox) general.findViewById(R.id.p_header)).isChecked());
		assertEquals("Termo Srl", text(general, R.id.p_rag));
		assertEquals("T1", text(general, R.id.p_cod));
		assertEquals("8", text(general, R.id.p_prog));
		assertEquals("1.0", text(general, R.id.p_incr));
		assertEquals("Campo libero 3", text(general, R.id.p_et03));

		((CheckBox) general.findViewById(R.id.p_header)).setChecked(false);
		// The ids and values arrays are parallel, and the columns array below follows the same
		// order, so values[i] is the expected content of columns[i].
		int[] ids = { R.id.p_incr, R.id.p_rag, R.id.p_cod, R.id.p_nome, R.id.p_prog, R.id.p_app, R.id.p_piede, R.id.p_et01, R.id.p_et02, R.id.p_et03 };
		String[] values = { "0.25", "Caldo Spa", "T2", "Mario", "99", "A", "Grazie", "Targa", "Km", "Modello" };
		for (int i = 0; i < ids.length; i++) type(general, ids[i], values[i]);
		click(general, R.id.Button01);
		assertTrue(general.isFinishing());
		String[] columns = { "incremento", "ragionesociale", "codice", "nome", "progressivo", "appendice", "notapiede", "etichetta01", "etichetta02", "etichetta03" };
		for (int i = 0; i < columns.length; i++) {
			String saved = DatabaseHelper.em_getStringFromTable(columns[i], "parametri");
			assertEquals(columns[i], values[i], saved);
		}
		// The unchecked header box is stored as 0, and the form below hides winhead accordingly.
		assertEquals(0, DatabaseHelper.em_getIntFromTable("intestazione", "parametri"));

		click(home, R.id.mnu_new);
		MainActivity form = next(home, MainActivity.class);
		// The progressivo was saved as 99, and the form is expected to show the next number, 100.
		assertEquals("100", text(form, R.id.blt_num));
		assertEquals("Modello", text(form, R.id.elibero03));
		assertEquals(android.view.View.GONE, form.findViewById(R.id.winhead).getVisibility());
		ObjNumericText total = (ObjNumericText) form.findViewById(R.id.blt_tempo_tot);
		// With the saved increment of 0.25, one press of the plus button is expected to show 0.25.
		total.mPlusBtn.performClick();
		assertEquals("0.25", total.getText().toString());
	}

	@Test
	public void mailTabShowsAndSavesFlagRecipientsSubjectAndMessage() {
		DatabaseHelper.execSql("UPDATE parametri SET destinatari = 'a@b.it'");
		GConfTab02 mail = tab(R.string.tabhost_head_1, GConfTab02.class);
		assertFalse(((CheckBox) mail.findViewById(R.id.p_send)).isChecked());
		assertEquals("a@b.it", text(mail, R.id.p_dst));
		assertEquals("Bolletta di intervento", text(mail, R.id.p_sbj));

		((CheckBox) mail.findViewById(R.id.p_send)).setChecked(true);
		type(mail, R.id.p_dst, "a@b.it;c@d.it");
		type(mail, R.id.p_sbj, "Rapporto");
		type(mail, R.id.p_msg, "Cordiali saluti");
		click(mail, R.id.Button01);
		assertEquals(1, DatabaseHelper.em_getIntFromTable("inviamail", "parametri"));
		assertEquals("a@b.it;c@d.it", DatabaseHelper.em_getStringFromTable("destinatari", "parametri"));
		assertEquals("Rapporto", DatabaseHelper.em_getStringFromTable("oggetto", "parametri"));
		assertEquals("Cordiali saluti", DatabaseHelper.em_getStringFromTable("messaggio", "parametri"));
		assertTrue(mail.isFinishing());
	}

	@Test
	public void backupRestoreAndShareTheDatabase() {
		File dump = new File(MiscBollette.em_getAppSDPath(), "backup.dmp");
		// A directory sits at the dump's path so that both backup and restore fail with their
		// error toasts. Deleting it afterwards lets the next backup create the real file.
		dump.mkdir();
		GConfTab03 failed = tab(R.string.tabhost_head_2, GConfTab03.class);
		withTask(() -> click(failed, R.id.button2));
		assertEquals(failed.getString(R.string.toast_bck_err), ShadowToast.getTextOfLatestToast());
		withTask(() -> click(failed, R.id.button3));
		assertEquals(failed.getString(R.string.toast_res_err), ShadowToast.getTextOfLatestToast());
		// A failed operation leaves the tab open, while a successful backup finishes it.
		assertFalse(failed.isFinishing());
		dump.delete();

		// This row is in the backup but is deleted before restore, so finding "Salvato" again
		// proves the restore read the dump.
		DatabaseHelper.execSql("INSERT INTO formulario (descrizione) VALUES ('Salvato')");
		GConfTab03 backup = tab(R.string.tabhost_head_2, GConfTab03.class);
		withTask(() -> click(backup, R.id.button2));
		assertTrue(dump.length() > 0);
		assertTrue(backup.isFinishing());

		DatabaseHelper.execSql("DELETE FROM formulario");
		GConfTab03 restore = tab(R.string.tabhost_head_2, GConfTab03.class);
		withTask(() -> click(restore, R.id.button3));
		assertEquals("Salvato", DatabaseHelper.em_getStringFromTable("descrizione", "formulario"));

		click(restore, R.id.button4);
		// Sharing starts a chooser, so the actual send intent is the chooser's EXTRA_INTENT. Its
		// stream must be the dump file's URI.
		Intent send = shadowOf(restore).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("file://" + dump.getPath(), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}
}
