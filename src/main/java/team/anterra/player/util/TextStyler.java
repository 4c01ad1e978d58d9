package team.anterra.player.util;

import android.widget.TextView;

import team.anterra.player.PlayerPrefs;

/**
 * Applies the upper-case settings, and a description's wide text setting, to a text view.
 */
public class TextStyler {

    public static void applyStyle(TextView textView, boolean upperCase) {
        if (textView != null) {
            // Only the displayed text changes; getText still returns the original case.
            textView.setAllCaps(upperCase);
        }
    }

    /**
     * A programme description: in upper case and in the wide font as the description settings say.
     */
    public static void applyDescriptionStyle(TextView textView) {
        // Unlike applyStyle, this needs a non-null view, because it reads the view's context. The
        // wide font keeps the view's bold or italic style.
        applyStyle(textView, PlayerPrefs.isDescUpperCase(textView.getContext()));
        if (PlayerPrefs.isDescWideText(textView.getContext())) KeycodeViewHelper.applyFont(textView, KeycodeViewHelper.FontStyle.wide_regular, true);
    }
}
