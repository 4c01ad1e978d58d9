package team.anterra.player.utils;

import android.app.Activity;
import android.view.KeyEvent;

import team.anterra.player.PlayerPrefs;
import team.anterra.player.util.DeviceUtils;

public class UiUtils {

	public static boolean isTv(Activity activity) {
		return DeviceUtils.isAndroidTv(activity);
	}

	/**
	 * The key whose long press closes a modal screen on a device without a remote control.
	 */
	public static boolean isCloseKey(int keyCode) {
		// Back and the keyboard Escape key both count.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE;
	}

	/**
	 * A paused screen stays open under the next one unless it is finishing.
	 */
	public static boolean canStayOnPause(Activity activity) {
		// isFinishing is true once finish has been called.
		return !activity.isFinishing();
	}

	/**
	 * Hides the navigation bar when the settings say so.
	 */
	public static void onWindowFocused(Activity activity) {
		// Applied on each focus gain. With the setting off, nothing is changed here.
		if (PlayerPrefs.isHideNavigationBar(activity))
			DeviceUtils.enableImmersive(activity);
	}

}
