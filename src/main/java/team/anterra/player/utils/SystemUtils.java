package team.anterra.player.utils;

import android.app.Instrumentation;
import android.content.Context;

import team.anterra.player.ApplicationBase;

public class SystemUtils {

	/**
	 * The modal screens close when the app is left for another one.
	 */
	public static boolean shouldCloseOnPause(Context context) {
		return ApplicationBase.isExternalLaunch();
	}

	/**
	 * Sends the key to the system on a separate thread, because sendKeyDownUpSync must not run on
	 * the main thread.
	 */
	public static void sendKey(final int keyCode) {
		// One thread per key. The caller doesn't wait, and failures are only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new Instrumentation().sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
