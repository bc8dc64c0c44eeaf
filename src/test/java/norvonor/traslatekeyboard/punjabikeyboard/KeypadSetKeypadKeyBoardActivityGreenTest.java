/*
 * Robolectric tests drive KeypadSetKeypadKeyBoardActivityGreen through its setup flow: opening
 * input method settings, picking the keyboard, handing over to the main screen, the "Kill" extra
 * and the alternating native ad setting. Every test builds the screen through start, which records
 * its controller so that stopTimers can destroy it afterwards. The shadow InputMethodManager is
 * given this package's InputMethodInfo to make the keyboard count as enabled. The secure
 * DEFAULT_INPUT_METHOD setting decides which keyboard is the default. Shared preferences are read
 * back to check what the screen stored.
 */
package norvonor.traslatekeyboard.punjabikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeypadSetKeypadKeyBoardActivityGreenTest {

	private static final String PKG = "norvonor.traslatekeyboard.punjabikeyboard";
	private final Application app = RuntimeEnvironment.getApplication();
	private final InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
	/**
	 * Its id is used twice: enableOurs marks it enabled, and it is written as DEFAULT_INPUT_METHOD
	 * in defaultKeyboardHandsOverToMainScreen.
	 */
	private final InputMethodInfo ours = new InputMethodInfo(PKG, PKG + ".PunjabiIme", "Punjabi", null);
	private final SharedPreferences prefs = app.getSharedPreferences(PrefsConstants.PREFS_NAME, Context.MODE_PRIVATE);
	/**
	 * Holds every controller made by start, including both screens in tests that start two.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	private Intent launchIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(PKG);
	}

	private Activity start(Intent intent) {
		// setup() takes the activity through create, start and resume, so its startup checks have
		// run before any assertion.
		ActivityController<KeypadSetKeypadKeyBoardActivityGreen> controller = Robolectric.buildActivity(KeypadSetKeypadKeyBoardActivityGreen.class, intent).setup();
		started.add(controller);
		return controller.get();
	}

	private Activity start() {
		return start(launchIntent());
	}

	private void enableOurs() {
		// The screen's buttons follow these lists: once they include ours, enable turns off and
		// set turns on.
		shadowOf(imm).setInputMethodInfoList(List.of(ours));
		shadowOf(imm).setEnabledInputMethodInfoList(List.of(ours));
	}

	@After
	public void stopTimers() {
		// Destroying each screen stops the work it posted, so it cannot run on into later tests.
		for (ActivityController<?> controller : started) {
			controller.destroy();
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void launcherOpensSetupScreen() {
		// Checks that the manifest's launcher entry points at the setup screen.
		assertEquals(KeypadSetKeypadKeyBoardActivityGreen.class.getName(), launchIntent().getComponent().getClassName());
		Activity screen = start();
		assertTrue(screen.findViewById(R.id.btnEnableKeyboard).isEnabled());
		assertFalse(screen.findViewById(R.id.btnSetKeyboard).isEnabled());
		// 1080px at 480dpi: (1080 - 90) / 2 = 495, and 495 * 507 / 720 = 348.
		assertEquals(495, prefs.getInt("thmw", 0));
		assertEquals(348, prefs.getInt("thmh", 0));
	}

	@Test
	public void enableOpensSettingsThenSwitchShowsPicker() {
		Activity screen = start();
		screen.findViewById(R.id.btnEnableKeyboard).performClick();
		// Settings opens for a result with request code 0, and the result received below makes the
		// screen check again.
		IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
		assertEquals(0, settings.requestCode);

		enableOurs();
		// enableOurs must run first so that this recheck sees the keyboard as enabled.
		shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertFalse(screen.findViewById(R.id.btnEnableKeyboard).isEnabled());
		assertTrue(screen.findViewById(R.id.btnSetKeyboard).isEnabled());
		assertFalse(screen.isFinishing());

		// Robolectric's picker shows nothing: with a manager, the click takes the picker branch, not the toast.
		screen.findViewById(R.id.btnSetKeyboard).performClick();
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void defaultKeyboardHandsOverToMainScreen() throws Exception {
		enableOurs();
		shadowOf(imm).setCurrentInputMethodSubtype(new InputMethodSubtype.InputMethodSubtypeBuilder().build());
		// Another keyboard is the default at first, so no handover may happen yet.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other.ime/.OtherIme");
		Activity screen = start();
		// Set to a nonzero value so that the later check for 0 proves the handover reset it.
		KeypadFlags.resultState = 5;
		// Waits in real time, then runs the queued main-looper tasks, so any periodic check the
		// screen posted has had a chance to run.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ours.getId());
		IntentForResult main = null;
		// Polls up to 100 times at 50 ms, about 5 s in all, for the main screen to appear.
		for (int i = 0; i < 100 && main == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			main = shadowOf(screen).getNextStartedActivityForResult();
		}
		assertEquals(KeypadMainActivity.class.getName(), main.intent.getComponent().getClassName());
		// Request code 1 tells this launch apart from the settings request, which used 0.
		assertEquals(1, main.requestCode);
		assertEquals(0, KeypadFlags.resultState);
		// A RESULT_OK from the main screen makes the setup screen finish.
		shadowOf(screen).receiveResult(main.intent, Activity.RESULT_OK, null);
		assertTrue(screen.isFinishing());

		// Opened while ours is already the default: the main screen opens at once, and only once.
		Activity again = start();
		assertEquals(1, shadowOf(again).getNextStartedActivityForResult().requestCode);
		// A second wait, to show no further launch follows.
		Thread.sleep(700);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void killExtraFinishesScreen() {
		// A true "Kill" extra makes the screen finish during setup.
		assertTrue(start(launchIntent().putExtra("Kill", true)).isFinishing());
	}

	@Test
	public void bothNativeNetworksTakeTurns() {
		// commit() writes at once, so the value is there when the screen starts.
		prefs.edit().putString("EnableNative", "both").commit();
		start();
		assertTrue(prefs.getBoolean("EnableNativeAds", false));
		// Each start flips EnableNativeAds: the first sets it to true, the second to false.
		start();
		assertFalse(prefs.getBoolean("EnableNativeAds", true));
	}
}
