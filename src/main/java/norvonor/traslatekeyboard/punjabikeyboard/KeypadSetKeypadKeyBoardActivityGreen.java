/*
 * Guides the user through enabling this app's input method and then selecting it as the current
 * one. On creation it loads a native ad, stores thumbnail dimensions in shared preferences, wires
 * one button to the system input settings screen and the other to the input method picker, and
 * sets the button states. A Timer polls every 500 ms, hopping to the UI thread, until the system
 * default input method matches this package. It then cancels the timer and opens the main activity
 * with request code 1, whose result finishes this activity.
 */
package norvonor.traslatekeyboard.punjabikeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KeypadSetKeypadKeyBoardActivityGreen extends Activity {

	private ImageButton enableKeyboardButton;
	private ImageButton setKeyboardButton;
	private InputMethodManager inputMethodManager;
	private Timer keyboardCheckTimer;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	AdHelper adHelper;

	/**
	 * Scans the enabled input methods for one from this package; i reaching the list size means
	 * none matched. Only a match changes the buttons, so nothing is reverted when the keyboard is
	 * absent.
	 */
	private void updateButtons() {
		List<InputMethodInfo> inputMethods = inputMethodManager.getEnabledInputMethodList();

		int i = 0;
		while (i < inputMethods.size() && !inputMethods.get(i).getPackageName().equals(getApplicationContext().getPackageName())) {
			i++;
		}

		if (i != inputMethods.size()) {
			disableButton(enableKeyboardButton);
			enableButton(setKeyboardButton);
		}
	}

	/**
	 * Scales by densityDpi over the 160 dpi baseline and rounds, e.g. 30 dp at 480 dpi gives
	 * round(30 * 3) = 90 px.
	 */
	public static float dpToPx(float dp) {
	    return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	private void launchMainActivity() {
		// Request code 1 makes onActivityResult finish this activity once the main activity
		// returns.
		KeypadFlags.resultState = 0;
		startActivityForResult(new Intent(this, KeypadMainActivity.class), 1);
	}

	/**
	 * Any value other than admob, fb or both, including the default none, loads no ad.
	 */
	private void loadNativeAds(RelativeLayout container) {
		if (prefs.getString("EnableNative", "none").equals("admob")) {
			adHelper.loadAdmobNativeAd(getApplicationContext(), this, container, false);
		} else if (prefs.getString("EnableNative", "none").equals("fb")) {
			adHelper.loadFacebookNativeAd(getApplicationContext(), this, container);
		} else if (prefs.getString("EnableNative", "none").equals("both")) {
			// With both, each call alternates networks by flipping the stored flag: on a first run
			// the flag defaults to false, so Facebook loads and true is saved, making AdMob next.
			if (prefs.getBoolean("EnableNativeAds", false)) {
				adHelper.loadAdmobNativeAd(getApplicationContext(), this, container, false);
				editor.putBoolean("EnableNativeAds", false);
			} else {
				adHelper.loadFacebookNativeAd(getApplicationContext(), this, container);
				editor.putBoolean("EnableNativeAds", true);
			}
			editor.apply();
			editor.commit();
		}
	}

	private void enableButton(ImageButton button) {
		button.setEnabled(true);
		setKeyboardButton.setBackgroundResource(R.drawable.switch_keyboard_btn_xml);
	}

	private void disableButton(ImageButton button) {
		button.setEnabled(false);
		switch (button.getId()) {
			case R.id.btnEnableKeyboard:
				enableKeyboardButton.setBackgroundResource(R.drawable.enablekeyboard_disable);
				break;
			case R.id.btnSetKeyboard:
				setKeyboardButton.setBackgroundResource(R.drawable.switchkeyboard_disable);
				break;
		}
	}

	public void startKeyboardCheck() {
		boolean isDefault = inputMethodManager != null && inputMethodManager.getCurrentInputMethodSubtype() != null && isKeyboardDefault(getApplicationContext(), inputMethodManager);
		if (isDefault)
			launchMainActivity();

		// Poll every 500 ms until this keyboard becomes the default input method
		keyboardCheckTimer = new Timer();
		// First check after 500 ms, then every 500 ms until cancelled.
		// Not when already the default: the main activity is open, and the timer is left for onDestroy.
		if (!isDefault)
			keyboardCheckTimer.schedule(new KeyboardCheckTask(), 500, 500);
	}

	/**
	 * Searches every installed input method, not just enabled ones, and returns the first whose
	 * package matches, or null.
	 */
	public InputMethodInfo findInputMethod(String packageName, InputMethodManager inputMethodManager) {
		List<InputMethodInfo> inputMethods = inputMethodManager.getInputMethodList();
		for (InputMethodInfo inputMethod : inputMethods) {
			if (packageName.equals(inputMethod.getPackageName())) {
				return inputMethod;
			}
		}
		return null;
	}

	/**
	 * True only when this package has an input method and its id equals the system's default input
	 * method setting.
	 */
	public boolean isKeyboardDefault(Context context, InputMethodManager inputMethodManager) {
		InputMethodInfo inputMethod = findInputMethod(context.getPackageName(), inputMethodManager);
		return inputMethod != null
				&& inputMethod.getId().equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		updateButtons();
		// Returning from the input settings screen uses request code 0, so only the buttons are
		// refreshed there.
		if (requestCode == 1)
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getIntent().getBooleanExtra("Kill", false)) {
			finish();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_set_keypad_keyboard_);

		prefs = getSharedPreferences(PrefsConstants.PREFS_NAME, Context.MODE_PRIVATE);
		editor = prefs.edit();
		adHelper = new AdHelper(getApplicationContext());

		RelativeLayout adsContainer = findViewById(R.id.ads_container);
		loadNativeAds(adsContainer);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Half the screen width after a 30 dp margin, e.g. 1080 px at 480 dpi gives (1080 - 90) /
		// 2 = 495.
		int thmw = (int) ((dm.widthPixels - dpToPx(30))/2);
		// Keeps a 720:507 aspect, so a width of 495 gives 495 * 507 / 720 = 348 after integer
		// division.
		int thmh = (thmw*507)/720;
		editor.putInt("thmw", thmw);
		editor.putInt("thmh", thmh);
		editor.commit();

		inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		enableKeyboardButton = findViewById(R.id.btnEnableKeyboard);
		setKeyboardButton = findViewById(R.id.btnSetKeyboard);

		enableKeyboardButton.setOnClickListener(new SettingsClickListener());

		setKeyboardButton.setOnClickListener(new InputPickerClickListener());
		// Stays disabled until updateButtons finds this package among the enabled input methods.
		setKeyboardButton.setEnabled(false);

		updateButtons();
		startKeyboardCheck();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// startKeyboardCheck always creates the timer in onCreate, so it is non-null here;
		// cancelling stops any further polls.
		keyboardCheckTimer.cancel();
	}

	class UiKeyboardCheck implements Runnable {

		@Override
		public void run() {
			if (inputMethodManager != null && inputMethodManager.getCurrentInputMethodSubtype() != null && isKeyboardDefault(getApplicationContext(), inputMethodManager)) {
				// Cancelled before launching so later ticks do not open the main activity again.
				keyboardCheckTimer.cancel();
				launchMainActivity();
			}
		}
	}

	/**
	 * Runs on the Timer's background thread, so the check is posted to the UI thread.
	 */
	class KeyboardCheckTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new UiKeyboardCheck());
		}
	}

	class InputPickerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (inputMethodManager != null) {
				// Lets the user switch the current input method to this keyboard, which the
				// polling then detects.
				inputMethodManager.showInputMethodPicker();
			} else {
				Toast.makeText(getApplicationContext(), R.string.not_possible_im_picker, Toast.LENGTH_SHORT).show();
			}
		}
	}

	class SettingsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Request code 0 distinguishes this return from the main activity's, so it only
			// refreshes the buttons.
			startActivityForResult(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
		}
	}
}
