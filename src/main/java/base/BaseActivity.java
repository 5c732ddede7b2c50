package base;

import android.app.Activity;

/**
 * Base of the app's screens: a plain framework Activity, so that requestWindowFeature can run
 * before setContentView.
 */
public class BaseActivity extends Activity {
}
