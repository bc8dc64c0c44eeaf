/*
 * Names the private SharedPreferences file that the setup screen writes to.
 */
package norvonor.traslatekeyboard.punjabikeyboard;

public class PrefsConstants {

	public static final String PREFS_NAME = "PunjabiKeyboardPrefs";
}
