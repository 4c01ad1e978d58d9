/*
 * Lists three tvg-id modes and maps each one to a one-letter stored code, a title string and an
 * icon. All three mappings use parallel arrays indexed by ordinal, so the constant order must
 * match the array order.
 */
package team.anterra.player.channel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.appcompat.content.res.AppCompatResources;

import ua.telelan.android.stb.tvplayer.release.R;

public enum TvgIdMode {

    no, internal, all;

    private static String[] tvgIdCodes = new String[]{"n", "i", "a"};
    private static Integer[] titleResIds = new Integer[]{
            R.string.modetvgid_no,
            R.string.modetvgid_internal,
            R.string.modetvgid_all};

    public static int[] iconResIds = new int[]{R.drawable.ic_guideaction_source_tvgid_off,
            R.drawable.ic_guideaction_source_tvgid_in,
            R.drawable.ic_guideaction_source_tvgid_all};

    /**
     * Returns null for an index outside 0 to 2 instead of throwing.
     */
    public static Integer iconResId(int index) {
        if (index >= 0 && index < iconResIds.length) {
            return iconResIds[index];
        }

        return null;
    }

    /**
     * Matches case-insensitively, so "I" gives internal; null or any other code gives no.
     */
    public static TvgIdMode fromCode(String code) {
        if (code != null) {

            code = code.toLowerCase();

            for (TvgIdMode mode : TvgIdMode.values()) {
                if (code.equalsIgnoreCase(tvgIdCodes[mode.ordinal()])) {
                    return mode;
                }
            }
        }

        return defaultMode();
    }

    public static TvgIdMode defaultMode() {
        return no;
    }

    public static TvgIdMode fromOrdinal(int ordinal) {
        // There is no range check, so an ordinal outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        return TvgIdMode.values()[ordinal];
    }

    public static int[] getIconResIds() {
        return iconResIds;
    }

    public String getCode() {
        return tvgIdCodes[this.ordinal()];
    }

    public String[] getTitles(Context context) {
        // Returns all three titles whichever constant it is called on; the length is the ordinal
        // of all plus one.
        String[] titles = new String[TvgIdMode.all.ordinal() + 1];

        for (int index = 0; index < titles.length; ++index) {
            titles[index] = context.getString(titleResIds[index]);
        }

        return titles;
    }

    public Drawable getIcon(Context context) {
        // The ordinal is always within range, so iconResId never returns null here.
        return AppCompatResources.getDrawable(context, iconResId(this.ordinal()));
    }

    public String getTitle(Context context) {
        return context.getString(titleResIds[this.ordinal()]);
    }
}
