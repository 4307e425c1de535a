/*
 * Robolectric tests of the home screen, IngressoActivity, which AppTest has already started once
 * before each test. They check what a start sets up (the app-folder files, the database and the
 * settings row), the demo dialog, the buttons and links to other screens, and AppRater's prompt
 * across repeated starts. Each further IngressoActivity built inside a test counts as another app
 * start.
 */
package em.software.bollettazionedemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IngressoActivityTest extends AppTest {

	private static File appFile(String name) {
		return new File(MiscBollette.em_getAppSDPath(), name);
	}

	@Test
	public void firstStartMakesTheFolderCopiesTheFilesAndOpensTheDatabase() throws Exception {
		for (String name : new String[] { "logo.png", "report.png", "report.txt" }) {
			// The first start is expected to have copied these three files into the app folder
			// with content.
			assertTrue(name, appFile(name).length() > 0);
		}
		// On a fresh database the next number is 1 and the first free field has a default label.
		assertEquals(1, DatabaseHelper.em_getMaxProgressivo());
		assertEquals("Campo libero 1", DatabaseHelper.em_getStringFromTable("etichetta01", "parametri"));

		// A later start must not copy over a report.txt that already exists.
		Files.write(appFile("report.txt").toPath(), "report;10;10\n".getBytes());
		Robolectric.buildActivity(IngressoActivity.class).setup();
		assertEquals("report;10;10\n", new String(Files.readAllBytes(appFile("report.txt").toPath())));
	}

	@Test
	public void everyStartMendsALostTableOrSettingsRowAndTheHeaderFollowsTheSetting() {
		// A dropped table and an emptied settings row are expected to be recreated at the next
		// start, with the header shown by default.
		DatabaseHelper.execSql("DROP TABLE formulario");
		DatabaseHelper.execSql("DELETE FROM parametri");
		home = Robolectric.buildActivity(IngressoActivity.class).setup().get();
		assertEquals(0, DatabaseHelper.em_getIntFromTable("COUNT(*)", "formulario"));
		assertEquals(1, DatabaseHelper.em_getIntFromTable("COUNT(*)", "parametri"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.winhead).getVisibility());

		DatabaseHelper.execSql("UPDATE parametri SET intestazione = 0");
		home = Robolectric.buildActivity(IngressoActivity.class).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.winhead).getVisibility());
	}

	@Test
	public void expiredDemoDialogBuyOpensTheStoreAndQuitCloses() {
		// The demo dialog appears at start. Its positive button opens the full app's store page,
		// and both buttons close the home screen.
		AlertDialog demo = dialog();
		assertEquals(home.getString(R.string.demo_dlg_title), shadowOf(demo).getTitle());
		assertEquals(home.getString(R.string.quit_button), demo.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		press(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().contains("details?id=em.software.bollettazione"));
		assertTrue(home.isFinishing());

		home = Robolectric.buildActivity(IngressoActivity.class).setup().get();
		// Quit closes the screen without starting anything.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(home.isFinishing());
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void homeButtonsOpenTheirScreens() {
		Object[][] buttons = { { R.id.mnu_new, MainActivity.class }, { R.id.mnu_cust, ListaClientiActivity.class },
				{ R.id.mnu_list, ListaDirectoryActivity.class }, { R.id.mnu_formula, ListaFormularioActivity.class },
				{ R.id.mnu_conf, GConfActivity.class } };
		for (Object[] b : buttons) {
			click(home, (Integer) b[0]);
			assertEquals(((Class<?>) b[1]).getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		click(home, R.id.mnu_website);
		assertEquals("https://app-guide.example/", shadowOf(home).getNextStartedActivity().getDataString());
		TextView guide = (TextView) home.findViewById(R.id.droidHintTxt);
		((Spanned) guide.getText()).getSpans(0, guide.length(), URLSpan.class)[0].onClick(guide);
		assertEquals("https://app-guide.example/", shadowOf(home).getNextStartedActivity().getDataString());

		click(home, R.id.mnu_cred);
		TextView version = (TextView) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
		assertEquals("v.1.0 (1)", version.getText().toString());
	}

	@Test
	public void ratingPromptComesAfterTheSetStartsAndNotOnceAnswered() {
		// Setup was start 1. Each pass checks that the previous start showed no prompt and then
		// starts again, so the loop ends just after start 5, the first that prompts.
		for (int start = 2; start <= AppRater.LAUNCHES_UNTIL_PROMPT; start++) {
			assertEquals(null, findRating());
			// Clearing the shown dialogs keeps those of an earlier start from being found.
			ShadowDialog.reset();
			home = Robolectric.buildActivity(IngressoActivity.class).setup().get();
		}
		Dialog rating = findRating();
		((AlertDialog) rating).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Valuta sets dontshowagain and opens this package's store page, so the next start shows
		// no prompt.
		assertEquals("market://details?id=em.software.bollettazionedemo",
				shadowOf(home).getNextStartedActivity().getDataString());

		ShadowDialog.reset();
		Robolectric.buildActivity(IngressoActivity.class).setup();
		assertEquals(null, findRating());
	}

	/** The rating prompt among the shown dialogs, or null. */
	private static Dialog findRating() {
		// Matched by the positive button's label, since the demo dialog is also among the shown
		// dialogs.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "Valuta".contentEquals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText())) {
				return d;
			}
		}
		return null;
	}
}
