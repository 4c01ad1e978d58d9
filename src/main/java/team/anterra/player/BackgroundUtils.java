package team.anterra.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * The window background of the modal screens, the launcher menu's background and a few shared
 * values of the choice screens.
 */
public class BackgroundUtils {

	/**
	 * The source name given to the EPG fields of the player screen.
	 */
	public static final String DEFAULT_SOURCE = "default";

	public static Drawable getBackgroundDrawable() {
		// Needs the application to be created, as it goes through getAppContext.
		return new ColorDrawable(ContextCompat.getColor(ApplicationBase.getAppContext(), R.color.base_brand_transparent));
	}

	/**
	 * The background of the launcher's menu over the video by the menu transparency setting: 1 off
	 * (opaque), 2 on (none), 3 semi.
	 */
	public static int getMenuColor(Context context) {
		int transparent = PlayerPrefs.getMenuTransparent(context);
		// For example, 2 gives no color, 1 gives base_brand, and 3 (or any other value) gives
		// base_brand_transparent.
		return transparent == 2 ? Color.TRANSPARENT : ContextCompat.getColor(context, transparent == 1 ? R.color.base_brand : R.color.base_brand_transparent);
	}

	/**
	 * Titles of a yes/no choice: index 0 is true, 1 is false.
	 */
	public static String[] getBooleanTitles() {
		Context context = ApplicationBase.getAppContext();
		// The order is what gives index 0 to true and index 1 to false.
		return new String[]{context.getString(R.string.on), context.getString(R.string.off)};
	}

}
