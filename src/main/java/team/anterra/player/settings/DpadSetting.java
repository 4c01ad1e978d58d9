/*
 * Enumerates the DpadSetting choices, saved by constant name and labeled by the string resource at
 * the same ordinal in labelIds. fromOrdinal and fromName return volumecontrols, the default, for
 * an out-of-range index or an unknown or null name, after printing the stack trace.
 */
package team.anterra.player.settings;

import android.content.Context;

import ua.telelan.android.stb.tvplayer.release.R;

public enum DpadSetting {
    volumecontrols,
    catchupstep,
    off;

    /**
     * Order must match the constants, because getLabel indexes by ordinal.
     */
    static final int[] labelIds = {R.string.setting_dpadleftright_volume, R.string.setting_dpadleftright_seek, R.string.off};

    public String getValue() {
        return name();
    }

    public String getLabel(Context context){
        return context.getString(labelIds[ordinal()]);
    }

    public static DpadSetting fromOrdinal(int id){
        try {
            return DpadSetting.values()[id];
        } catch (Exception e){
            e.printStackTrace();
            return getDefault();
        }
    }
    public static DpadSetting fromName(String name){
        try {
            return DpadSetting.valueOf(name);
        } catch (Exception e){
            e.printStackTrace();
            return getDefault();
        }
    }

    public static DpadSetting getDefault() {
        return volumecontrols;
    }

    public static int[] getLabelIds(){
        return labelIds;
    }
}
