/*
 * Counts app starts in the apprater preferences and, from start LAUNCHES_UNTIL_PROMPT on, shows a
 * rating dialog at every start until the user rates or refuses. app_launched is the entry point.
 * showRateDialog gets the same SharedPreferences so that its buttons can set dontshowagain, which
 * app_launched checks first.
 */
package em.software.bollettazionedemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's starts and, once LAUNCHES_UNTIL_PROMPT is reached, asks the user to rate the
 * app. Rating or refusing ends the prompts; "later" asks again at the next start.
 */
public class AppRater {
	static final String PREFS_NAME = "apprater";
	static final int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, 0);
		// Once the flag is set, the counter stops advancing.
		if (prefs.getBoolean("dontshowagain", false)) return;
		// The count defaults to 0, so the first start stores 1 and the fifth stores 5, which is
		// the first start to prompt.
		long launches = prefs.getLong("launch_count", 0) + 1;
		prefs.edit().putLong("launch_count", launches).commit();
		if (launches >= LAUNCHES_UNTIL_PROMPT) showRateDialog(mContext, prefs);
	}

	private static void showRateDialog(final Context mContext, final SharedPreferences prefs) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.app_name));
		builder.setMessage("Se l'applicazione ti è utile, dedica un momento a valutarla. Grazie!");
		builder.setPositiveButton("Valuta", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The flag is committed before the store is opened, so the prompt stops even if
				// starting that activity throws.
				prefs.edit().putBoolean("dontshowagain", true).commit();
				mContext.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + mContext.getPackageName())));
			}
		});
		builder.setNeutralButton("Più tardi", null);
		builder.setNegativeButton("No, grazie", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("dontshowagain", true).commit();
			}
		});
		builder.show();
	}
}
