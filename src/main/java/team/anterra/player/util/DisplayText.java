package team.anterra.player.util;

import android.content.Context;

import team.anterra.player.PlayerPrefs;

/**
 * Text as it is displayed: in upper case when the "upper_case" setting is on.
 */
public class DisplayText {

    public static String format(Context context, String text) {
        // A null text stays null; toUpperCase uses the default locale.
        return text != null && PlayerPrefs.isUpperCase(context) ? text.toUpperCase() : text;
    }
}
