package em.software.bollettazionedemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the phone does: the manifest's launcher activity, under Robolectric as the
 * host, then prints what the screen shows (the dialog on top and the home buttons).
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Class<? extends Activity> launcher = Class.forName(launcherActivity()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog: " + shadowOf(dialog).getTitle());
			printTexts(dialog.getWindow().getDecorView(), "   ");
		}
		System.out.println("-- screen:");
		printTexts(activity.getWindow().getDecorView(), "   ");
	}

	/** The activity whose intent filter holds MAIN and LAUNCHER, with the package prefixed. */
	private static String launcherActivity() throws Exception {
		Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
		NodeList activities = manifest.getElementsByTagName("activity");
		for (int i = 0; i < activities.getLength(); i++) {
			Element a = (Element) activities.item(i);
			String filters = "";
			NodeList names = a.getElementsByTagName("*");
			for (int j = 0; j < names.getLength(); j++) {
				filters += ((Element) names.item(j)).getAttribute("android:name") + " ";
			}
			if (filters.contains("android.intent.action.MAIN") && filters.contains("android.intent.category.LAUNCHER")) {
				String name = a.getAttribute("android:name");
				return name.startsWith(".") ? manifest.getAttribute("package") + name : name;
			}
		}
		throw new IllegalStateException("no launcher activity in the manifest");
	}

	/** Prints the text of each shown TextView (buttons in brackets) below view. */
	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof Button) {
			System.out.println(indent + "[" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
		}
	}
}
