/*
 * Lists the player's video aspect modes and converts between a mode, its ordinal, a text label and
 * its title, description and icon resources. Every lookup indexes parallel arrays by ordinal, so
 * each array must keep the enum's declaration order and have one entry per constant. The label
 * lookups match case-insensitively and fall back to MODE_NONE. Helpers build title and description
 * arrays in ordinal order, for use in list UIs.
 */
package team.anterra.virtualmediaplayer.aspect;

import android.content.Context;

import app.player.AspectIcons;
import app.player.AspectStrings;

public enum AspectMode {
    MODE_NONE, MODE_ZOOM, MODE_BOX, MODE_ORIGINAL, MODE_4_3, MODE_16_9, MODE_16_10;

    /**
     * Labels in declaration order: the label at position n selects values()[n] in fromLabel.
     */
    private static String[] labels = new String[] {"none", "zoom", "box", "original", "4:3", "16:9", "16:10"};
    /**
     * Title resources by ordinal; MODE_NONE shows the aspect_full string.
     */
    private static int[] titleIds = new int[] {
            AspectStrings.aspect_full,
            AspectStrings.aspect_zoom,
            AspectStrings.aspect_box,
            AspectStrings.aspect_original,
            AspectStrings.aspect_4_3,
            AspectStrings.aspect_16_9,
            AspectStrings.aspect_16_10
    };
    private static int[] descriptionIds = new int[]{
            AspectStrings.aspect_description_full,
            AspectStrings.aspect_description_zoom,
            AspectStrings.aspect_description_box,
            AspectStrings.aspect_description_original,
            AspectStrings.aspect_description_4_3,
            AspectStrings.aspect_description_16_9,
            AspectStrings.aspect_description_16_10
    };
    /**
     * Icon resources by ordinal; MODE_ORIGINAL uses the ic_player_aspect_none icon. The array is
     * public and is handed out directly by getIconIds.
     */
    public static int[] iconIds = new int[]{
            AspectIcons.ic_player_aspect_full,
            AspectIcons.ic_player_aspect_zoom,
            AspectIcons.ic_player_aspect_box,
            AspectIcons.ic_player_aspect_none,
            AspectIcons.ic_player_aspect_4_3,
            AspectIcons.ic_player_aspect_16_9,
            AspectIcons.ic_player_aspect_16_10
    };

    public static String titleOf(Context context, AspectMode mode) {
        return context.getResources().getString(titleIds[mode.ordinal()]);
    }

    /**
     * pos is not range-checked, so a value outside 0..6 throws ArrayIndexOutOfBoundsException.
     */
    public static String titleAt(Context context, int pos) {
        return context.getResources().getString(titleIds[pos]);
    }

    public static String descriptionOf(Context context, AspectMode mode) {
        return context.getResources().getString(descriptionIds[mode.ordinal()]);
    }

    public static Integer iconIdOf(AspectMode mode) {
        return iconIdAt(mode.ordinal());
    }

    /**
     * Matches case-insensitively, so "ZOOM" and "16:9" are both found.
     */
    public static boolean hasLabel(String label) {
        for(String value: labels) {
            if (label.equalsIgnoreCase(value))
                return true;
        }
        return false;
    }

    /**
     * Returns the constant at the matching label's position, for example "Box" at index 2 gives
     * MODE_BOX. An unknown label also yields MODE_NONE, so use hasLabel to tell it apart from
     * "none".
     */
    public static AspectMode fromLabel(String label) {
        int n = 0;
        for(String value: labels) {
            if (label.equalsIgnoreCase(value))
                return AspectMode.values()[n];
            n++;
        }
        return MODE_NONE;
    }

    /**
     * An out-of-range index such as -1 or 7 is caught, logged as a stack trace and mapped to
     * MODE_NONE.
     */
    public static AspectMode fromOrdinal(int pos) {
        try {
            return AspectMode.values()[pos];
        } catch (Exception e) {
            e.printStackTrace();
            return MODE_NONE;
        }
    }

    /**
     * Resolves each constant's title in ordinal order, so index i of the result belongs to
     * values()[i].
     */
    public static String[] getTitles(Context context) {
        String[] titles = new String[AspectMode.values().length];
        for (int i = 0; i < AspectMode.values().length; i++) {
            titles[i] = titleOf(context, AspectMode.values()[i]);
        }
        return titles;
    }

    public static String[] getDescriptions(Context context) {
        String[] titles = new String[AspectMode.values().length];
        for (int i = 0; i < AspectMode.values().length; i++) {
            titles[i] = descriptionOf(context, AspectMode.values()[i]);
        }
        return titles;
    }

    /**
     * Returns the internal array itself, so any change a caller makes alters later description
     * lookups.
     */
    public static int[] getDescriptionIds(Context context) {
        return descriptionIds;
    }

    public static CharSequence[] getTitleSequences(Context context) {
        CharSequence[] titles = new CharSequence[AspectMode.values().length];
        for (int i = 0; i < AspectMode.values().length; i++) {
            titles[i] = titleOf(context, AspectMode.values()[i]);
        }
        return titles;
    }

    /**
     * Range-checked, unlike titleAt: an index outside the table gives null, and iconIdOf passes
     * that null on.
     */
    public static Integer iconIdAt(int i) {
        if (i >= 0 && i < iconIds.length) {
            return iconIds[i];
        }
        return null;
    }

    public static int[] getIconIds() {
        return iconIds;
    }
}
