package em.software.bollettazionedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its launcher activity, as a user does, before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected IngressoActivity home;

	@Before
	public void startApp() {
		home = Robolectric.buildActivity(IngressoActivity.class).setup().get();
	}

	/** Clicks the view and runs what the click posted. */
	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the dialog on top. */
	protected static void press(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/** Starts the activity that from asked for, checking it is of class cls. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
