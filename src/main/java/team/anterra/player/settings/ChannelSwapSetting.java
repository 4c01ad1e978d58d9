/*
 * Enumerates the channel-swap choices, saved by constant name and labeled by the string resource
 * taken from labelIds by ordinal. fromOrdinal and fromName return playercontrols, the default, for
 * an out-of-range index or an unknown or null name, after printing the stack trace.
 */
package team.anterra.player.settings;

import android.content.Context;

import ua.telelan.android.stb.tvplayer.release.R;

public enum ChannelSwapSetting {
    channelslist,
    playercontrols,
    lastchannel,
    off;

    /**
     * Labels must stay in constant order, since getLabel indexes this array by ordinal.
     */
    static final int[] labelIds = {R.string.setting_action_show_playlist, R.string.setting_action_show_controls, R.string.setting_action_swap_channel, R.string.off};

    public String getValue() {
        return name();
    }

    public String getLabel(Context context){
        return context.getString(labelIds[ordinal()]);
    }

    public static ChannelSwapSetting fromOrdinal(int id){
        try {
            return ChannelSwapSetting.values()[id];
        } catch (Exception e){
            e.printStackTrace();
            return getDefault();
        }
    }
    public static ChannelSwapSetting fromName(String name){
        try {
            return ChannelSwapSetting.valueOf(name);
        } catch (Exception e){
            e.printStackTrace();
            return getDefault();
        }
    }

    public static ChannelSwapSetting getDefault() {
        return playercontrols;
    }

    public static int[] getLabelIds(){
        return labelIds;
    }
}
