package team.anterra.player.util;

import android.widget.TextView;

/**
 * Applies the upper-case setting to a text view.
 */
public class TextStyler {

    public static void applyStyle(TextView textView, boolean upperCase) {
        if (textView != null) {
            textView.setAllCaps(upperCase);
        }
    }
}
