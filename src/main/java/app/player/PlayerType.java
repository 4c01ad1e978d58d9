/*
 * Lists the playback engines that can be chosen and maps each to a three-letter code, an icon, and
 * localized name, short name and description strings. The code and icon come from arrays indexed
 * by ordinal, while the strings come from resource lookups through a Context. Lookups by ordinal
 * or code fall back to MEDIAPLAYER. filterAvailable combines a caller's filter with a device check
 * that only ENGINE_AMCODEC can fail.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;

import app.player.util.CodecNames;

import java.util.ArrayList;

public enum PlayerType {
    MEDIAPLAYER,
    EXOPLAYER,
    ENGINE_OPENMAX,
    ENGINE_FFMPEG,
    ENGINE_MEDIACODEC,
    ENGINE_AMCODEC,
    ENGINE_MEDIAPLAYERPLUS;

    /**
     * Indexed by ordinal, so its order must match the constant order; for example, ENGINE_FFMPEG,
     * ordinal 3, maps to "FFM". A new constant needs an entry at the same position here and in
     * iconResIds, or lookups for it throw ArrayIndexOutOfBoundsException.
     */
    static String[] shortNames = {
            "AMP",
            "EXO",
            "ONM",
            "FFM",
            "MCP",
            "AML",
            "MPP"
    };

    /**
     * Parallel to shortNames: entry i is the icon for the constant with ordinal i.
     */
    static int[] iconResIds = {
            AspectIcons.ic_typeplayer_amp,
            AspectIcons.ic_typeplayer_exo,
            AspectIcons.ic_typeplayer_onm,
            AspectIcons.ic_typeplayer_ffm,
            AspectIcons.ic_typeplayer_mcp,
            AspectIcons.ic_typeplayer_aml,
            AspectIcons.ic_typeplayer_mpp
    };

    public int getIconRes() {
        return iconResIds[this.ordinal()];
    }

    /**
     * Accepts 0 through 6, the ordinal of the last constant. Anything else, such as -1 or 7, gives
     * MEDIAPLAYER instead of throwing.
     */
    public static PlayerType fromOrdinal(int value) {
        if (value >= 0 && value <= ENGINE_MEDIAPLAYERPLUS.ordinal()) {
            return PlayerType.values()[value];
        }
        return MEDIAPLAYER;
    }

    /**
     * Matches against shortNames without regard to case, so "exo" gives EXOPLAYER. Null or an
     * unknown code falls back to MEDIAPLAYER, because equalsIgnoreCase is false for null.
     */
    public static PlayerType fromShortName(String value) {
        for (PlayerType type : PlayerType.values()) {
            if (shortNames[type.ordinal()].equalsIgnoreCase(value)) {
                return type;
            }
        }
        return MEDIAPLAYER;
    }

    /**
     * Uses the same lookup but returns def, which may itself be null, when nothing matches.
     */
    public static PlayerType fromShortNameOrDefault(String value, PlayerType def) {
        for (PlayerType type : PlayerType.values()) {
            if (shortNames[type.ordinal()].equalsIgnoreCase(value)) {
                return type;
            }
        }
        return def;
    }

    public String getShortCode() {
        return shortNames[ordinal()];
    }

    public String describe(Context context) {
        return getDescription(context, this);
    }

    /**
     * Every constant has a case, so the default branch is only a guard. A null type throws
     * NullPointerException at the switch.
     */
    public static String getDescription(Context context, PlayerType type) {
        switch (type) {
            case MEDIAPLAYER:
                return context.getResources().getString(AspectStrings.player_virtual_desc_android);
            case EXOPLAYER:
                return context.getResources().getString(AspectStrings.player_virtual_desc_exoplayer);
            case ENGINE_OPENMAX:
                return context.getResources().getString(AspectStrings.player_virtual_desc_engine_openmax);
            case ENGINE_FFMPEG:
                return context.getResources().getString(AspectStrings.player_virtual_desc_engine_ffmpeg);
            case ENGINE_MEDIACODEC:
                return context.getResources().getString(AspectStrings.player_virtual_desc_engine_mediacodec);
            case ENGINE_AMCODEC:
                return context.getResources().getString(AspectStrings.player_virtual_desc_engine_amcodec);
            case ENGINE_MEDIAPLAYERPLUS:
                return context.getResources().getString(AspectStrings.player_virtual_desc_engine_mediaplayerplus);
            default:
                return "Unknow";
        }
    }

    public String getLocalName(Context context) {
        return getName(context, this);
    }

    /**
     * Follows the same pattern as getDescription but reads each type's full-name resource.
     */
    public static String getName(Context context, PlayerType type) {
        switch (type) {
            case MEDIAPLAYER:
                return context.getResources().getString(AspectStrings.player_virtual_android);
            case EXOPLAYER:
                return context.getResources().getString(AspectStrings.player_virtual_exoplayer);
            case ENGINE_OPENMAX:
                return context.getResources().getString(AspectStrings.player_virtual_engine_openmax);
            case ENGINE_FFMPEG:
                return context.getResources().getString(AspectStrings.player_virtual_engine_ffmpeg);
            case ENGINE_MEDIACODEC:
                return context.getResources().getString(AspectStrings.player_virtual_engine_mediacodec);
            case ENGINE_AMCODEC:
                return context.getResources().getString(AspectStrings.player_virtual_engine_amcodec);
            case ENGINE_MEDIAPLAYERPLUS:
                return context.getResources().getString(AspectStrings.player_virtual_engine_mediaplayerplus);
            default:
                return "Unknow";
        }
    }

    public String getLocalShortName(Context context) {
        return getShortName(context, this);
    }

    /**
     * Gives a short localized label from resources, separate from the fixed code that getShortCode
     * returns.
     */
    public static String getShortName(Context context, PlayerType type) {
        switch (type) {
            case MEDIAPLAYER:
                return context.getResources().getString(AspectStrings.player_virtual_short_android);
            case EXOPLAYER:
                return context.getResources().getString(AspectStrings.player_virtual_short_exoplayer);
            case ENGINE_OPENMAX:
                return context.getResources().getString(AspectStrings.player_virtual_short_engine_openmax);
            case ENGINE_FFMPEG:
                return context.getResources().getString(AspectStrings.player_virtual_short_engine_ffmpeg);
            case ENGINE_MEDIACODEC:
                return context.getResources().getString(AspectStrings.player_virtual_short_engine_mediacodec);
            case ENGINE_AMCODEC:
                return context.getResources().getString(AspectStrings.player_virtual_short_engine_amcodec);
            case ENGINE_MEDIAPLAYERPLUS:
                return context.getResources().getString(AspectStrings.player_virtual_short_engine_mediaplayerplus);
            default:
                return "Unknow";
        }
    }

    /**
     * Keeps declaration order and includes a type only if the filter accepts it and isAvailable is
     * true. The filter is asked about every constant and must not be null. Returns an empty array
     * when none pass.
     */
    public static PlayerType[] filterAvailable(AvailabilityFilter filter) {
        ArrayList<PlayerType> available = new ArrayList<>();
        for (PlayerType type : PlayerType.values()) {
            if (filter.accepts(type) && isAvailable(type)) {
                available.add(type);
            }
        }
        return available.toArray(new PlayerType[available.size()]);
    }

    public static boolean isAvailable(PlayerType type) {
        if (type == PlayerType.ENGINE_AMCODEC) {
            // Only this type depends on the device: it is available where the support check passes.
            return checkEngineSupport(type);
        }
        return true;
    }

    /**
     * Only ENGINE_AMCODEC runs a real check, using the result of CodecNames.isSupported(); every
     * other type passes.
     */
    public static boolean checkEngineSupport(PlayerType type) {
        switch (type) {
            case ENGINE_AMCODEC: {
                return CodecNames.isSupported();
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Caller-supplied rule that filterAvailable applies to each constant alongside the
     * availability check.
     */
    public interface AvailabilityFilter {
        boolean accepts(PlayerType type);
    }
}
