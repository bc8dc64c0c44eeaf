/*
 * An empty Activity that the setup screen launches with request code 1.
 */
package norvonor.traslatekeyboard.punjabikeyboard;

import android.app.Activity;

public class KeypadMainActivity extends Activity {
}
