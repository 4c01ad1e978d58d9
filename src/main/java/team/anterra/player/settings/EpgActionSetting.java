/*
 * Enumerates the EPG action choices, saved by constant name and labeled by the string resource at
 * the same ordinal in labelIds. fromOrdinal and fromName return programslist, the default, for a
 * bad index or an unknown or null name, after printing the stack trace.
 */
package team.anterra.player.settings;

import android.content.Context;

import ua.telelan.android.stb.tvplayer.release.R;

public enum EpgActionSetting {
    channelslist,
    playercontrols,
    programslist,
    off;

    /**
     * Order must match the four constants; getLabel indexes this array by ordinal.
     */
    static final int[] labelIds = {R.string.setting_action_show_playlist, R.string.setting_action_show_controls, R.string.setting_action_show_epg, R.string.off};

    public String getValue() {
        return name();
    }

    public String getLabel(Context context){
        return context.getString(labelIds[ordinal()]);
    }

    public static EpgActionSetting fromOrdinal(int id){
        try {
            return EpgActionSetting.values()[id];
        } catch (Exception e){
            e.printStackTrace();
            return getDefault();
        }
    }
    public static EpgActionSetting fromName(String name){
        try {
            return EpgActionSetting.valueOf(name);
        } catch (Exception e){
            e.printStackTrace();
            return getDefault();
        }
    }

    public static EpgActionSetting getDefault() {
        return programslist;
    }

    public static int[] getLabelIds(){
        return labelIds;
    }
}
