package em.software.bollettazionedemo;

import android.app.Activity;

/**
 * Base activity of the title screen.
 */
public class LicenseCheckActivity extends Activity {
}
