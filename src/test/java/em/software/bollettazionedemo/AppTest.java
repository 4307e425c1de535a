package em.software.bollettazionedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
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
		return open(from, cls).get();
	}

	/** As next, but hands back the controller that drives the started screen's lifecycle. */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Saves the bolletta form: Save, a stroke on the signature pad, then the pad's Save. */
	protected static void saveSigned(MainActivity form) {
		click(form, R.id.Button01);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 90, 0);
		MainActivity.firmaCliente.dispatchTouchEvent(down);
		MainActivity.firmaCliente.dispatchTouchEvent(move);
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** The text of a field, plain or numeric. */
	protected static String text(Activity a, int id) {
		View v = a.findViewById(id);
		return v instanceof ObjNumericText ? ((ObjNumericText) v).getText().toString() : ((TextView) v).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		View v = a.findViewById(id);
		if (v instanceof ObjNumericText) ((ObjNumericText) v).setText(value);
		else ((EditText) v).setText(value);
	}

	/** The screen's list, with its rows laid out. */
	protected static ListView rows(Activity list) {
		ListView rows = (ListView) list.findViewById(R.id.listView1);
		shadowOf(rows).populateItems();
		return rows;
	}

	/** Long-presses row i of the list and picks item of its context menu. */
	protected static void rowMenu(Activity list, int i, int item) {
		rows(list).getChildAt(i).showContextMenu();
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	/** Runs action, then the background task that it started, then what the task posted. */
	protected static void withTask(Runnable action) {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		action.run();
		background.runAll();
		idle();
	}
}
