package team.anterra.player;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Styles and colours that the current theme gives through attributes, with fallbacks when it gives
 * none.
 */
public class ThemeHelper {

	/**
	 * The style used when the theme gives none through resolveTheme's attribute.
	 */
	public static int defaultTheme() {
		return R.style.Theme_Base;
	}

	/**
	 * The style the attribute points to in the context's theme, else fallback.
	 */
	public static int resolveTheme(Context context, int attr, int fallback) {
		TypedValue value = new TypedValue();
		// With resolveRefs true, references are followed; a resourceId of 0 means no style was
		// found, so the fallback is returned.
		if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0)
			return value.resourceId;
		return fallback;
	}

	/**
	 * The colour the attribute gives in the context's theme, else the colour resource fallbackRes.
	 */
	public static int resolveColor(Context context, int attr, int fallbackRes) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(attr, value, true)) {
			// A literal colour value is returned as is. Otherwise a colour resource reference is
			// looked up.
			if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
				return value.data;
			if (value.resourceId != 0)
				return ContextCompat.getColor(context, value.resourceId);
		}
		return ContextCompat.getColor(context, fallbackRes);
	}

	/**
	 * Same result as resolveColor.
	 */
	public static int getThemeColor(Context context, int attr, int fallbackRes) {
		return resolveColor(context, attr, fallbackRes);
	}

}
