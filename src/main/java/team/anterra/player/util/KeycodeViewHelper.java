package team.anterra.player.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;

/**
 * The app's font helper: gives text views, or every text view of a view tree, one of the app's
 * font styles (system families: regular, light and condensed; the wide ones are spaced out).
 */
public class KeycodeViewHelper {

    /**
     * Letter spacing is in ems; the wide styles add 0.05 em, and the others leave spacing alone.
     */
    public enum FontStyle {
        regular("sans-serif", Typeface.NORMAL, 0f),
        light("sans-serif-light", Typeface.NORMAL, 0f),
        wide_regular("sans-serif", Typeface.NORMAL, .05f),
        wide_light("sans-serif-light", Typeface.NORMAL, .05f),
        condenced_regular("sans-serif-condensed", Typeface.NORMAL, 0f),
        condenced_bold("sans-serif-condensed", Typeface.BOLD, 0f);

        final String family;
        final int style;
        final float letterSpacing;

        FontStyle(String family, int style, float letterSpacing) {
            this.family = family;
            this.style = style;
            this.letterSpacing = letterSpacing;
        }
    }

    /**
     * The default font for the view and its children, keeping their bold or italic style; wide
     * when the wide text setting is on.
     */
    public static void applyFont(View view) {
        applyFont(view, PlayerPrefs.isWideText(ApplicationBase.getAppContext()) ? FontStyle.wide_regular : FontStyle.regular, true);
    }

    public static void applyFont(View view, FontStyle fontStyle) {
        applyFont(view, fontStyle, false);
    }

    /**
     * keepStyle keeps the bold or italic style each text view has.
     */
    public static void applyFont(View view, FontStyle fontStyle, boolean keepStyle) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            // The styles are OR-ed, so a style never takes bold away: with keepStyle, a bold view
            // given regular stays bold (NORMAL 0 | BOLD 1 = BOLD).
            int style = fontStyle.style | (keepStyle && current != null ? current.getStyle() : 0);
            textView.setTypeface(Typeface.create(fontStyle.family, style));
            // Set only when positive, so a non-wide style keeps whatever spacing the view already
            // has.
            if (fontStyle.letterSpacing > 0) textView.setLetterSpacing(fontStyle.letterSpacing);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks the whole tree; views that are neither text views nor groups are left alone.
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i), fontStyle, keepStyle);
            }
        }
    }
}
