/*
 * Holds a short text with optional text and background colors and inflates it into a square view.
 * A color of 0 means unset: the getters then return opaque near-white text on red. As a result, a
 * fully transparent color can never be chosen.
 */
package team.anterra.player.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;

import team.anterra.player.util.KeycodeViewHelper;
import team.anterra.player.util.StringUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class Badge implements Serializable {
    private int textColor;
    private int backgroundColor;

    private String text;

    public Badge(String text) {
        init(text, 0, 0);
    }

    public Badge(String text, int textColor, int backgroundColor) {
        init(text, textColor, backgroundColor);
    }

    private void init(String text, int textColor, int backgroundColor) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor == 0 ? 0xFFEE0000 : backgroundColor;
    }

    /**
     * Inflates badge_renderer without a parent and makes the badge_root frame a square of the
     * given size. The text size is size/5 pixels by integer division, e.g. 20 px for size 100 and
     * 14 px for size 74.
     */
    public View createView(Context context, int size) {

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = li.inflate(R.layout.badge_renderer, null);

        RelativeLayout badgeFrame = (RelativeLayout) root.findViewById(R.id.badge_root);
        badgeFrame.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

        TextView badgeView = (TextView) root.findViewById(R.id.badge_text);
        badgeView.setText(this.text);
        badgeView.setTextColor(getTextColor());
        badgeView.setBackgroundColor(getBackgroundColor());
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size / 5);
        KeycodeViewHelper.applyFont(badgeView, KeycodeViewHelper.FontStyle.condenced_regular, true);

        return root;

    }

    /**
     * The new view is appended as the last child of root and also returned.
     */
    public View attachView(Context context, int size, ViewGroup root) {
        View view = createView(context, size);
        root.addView(view);
        return view;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * StringUtils.parseColor gets 0 as its fallback argument. A 0 result leaves the default red in
     * effect.
     */
    public void setBackgroundColorName(String value) {
        this.backgroundColor = StringUtils.parseColor(value, 0);
    }

    public int getTextColor() {
        return (this.textColor == 0) ? 0xFFEEEEEE : this.textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * A 0 result here leaves the default near-white text color in effect.
     */
    public void setTextColorName(String value) {
        this.textColor = StringUtils.parseColor(value, 0);
    }

    public String getText() {
        return text;
    }
}
