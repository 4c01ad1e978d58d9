/*
 * Reads engine options from the app's default SharedPreferences, falling back to defaults kept as
 * string resources whose ids come from SettingDefaults. Each public getter pairs one key constant
 * with one resource id: it first resolves the resource into the fallback value, then asks the
 * matching get*Pref helper, which returns the stored value or that fallback. Numeric options are
 * read as strings and parsed, so they must be stored as strings, while boolean options are read as
 * booleans. Nothing is cached, so every call reads both the resource and the preferences again.
 */
package com.norbeno.engine.beta;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norbeno.engine.SettingDefaults;

public class EngineSettings {
    /**
     * Preference keys; each getter below uses exactly one of them, and the same names must be used
     * wherever these options are written.
     */
    public static String deinterlaceMpegKey = "enginesetting_codec_deinterlace_mpeg";
    public static String deinterlaceHKey = "enginesetting_codec_deinterlace_h";
    public static String saveScreenKey = "enginesetting_codec_savescreen";
    public static String remuxForOpenmaxKey = "enginesetting_codec_remuxforopenmax";
    public static String enableProcessorKey = "enginesetting_audio_enableprocessor";
    public static String agcEnableKey = "enginesetting_audio_agc_enable";
    public static String agcUsePeriodKey = "enginesetting_audio_agc_useperiod";
    public static String agcPeriodMsKey = "enginesetting_audio_agc_periodms";
    public static String recordPathKey = "enginesetting_base_pathrecord";
    public static String timeshiftPathKey = "enginesetting_base_pathtimeshift";
    public static String timeshiftMsKey = "enginesetting_base_timeshiftms";
    public static String httpBufferMsKey = "enginesetting_base_httpbufferms";



    /**
     * Parses a string resource as a decimal int; a resource that does not parse (for example "abc"
     * or "") yields 0 after the stack trace is printed, so 0 becomes the fallback default.
     */
    public static int getIntResource(Context ctx, int resId){
        String res_default = ctx.getResources().getString(resId);
        int valueInt = 0;
        try {
            valueInt = Integer.parseInt(res_default);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valueInt;
    }

    /**
     * Same as getIntResource but with Long.parseLong, so values beyond the int range, such as
     * "3000000000", still parse.
     */
    public static long getLongResource(Context ctx, int resId){
        String res_default = ctx.getResources().getString(resId);
        long valueLong = 0;
        try {
            valueLong = Long.parseLong(res_default);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valueLong;

    }

    public static String getStringResource(Context ctx, int resId){
        return ctx.getResources().getString(resId);
    }

    /**
     * Only "true" in any letter case gives true; "1", "yes" or an empty resource give false.
     */
    public static boolean getBooleanResource(Context ctx, int resId){
        String res_default = ctx.getResources().getString(resId);
        return res_default.equalsIgnoreCase("true");
    }

    /**
     * Expects the key to hold a boolean; a missing key returns def.
     */
    public static boolean getBooleanPref(Context ctx, String key, boolean def){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getBoolean(key, def);
    }

    public static String getStringPref(Context ctx, String key, String def){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return pref.getString(key, def);
    }

    /**
     * Numbers are kept as strings: the stored string is parsed, and a missing key (read as ""), a
     * non-numeric string, or a value stored with a non-String type all land in the catch and
     * return def. For example, stored "250" gives 250 and stored "25x" gives def.
     */
    public static int getIntPref(Context ctx, String key, int def){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        int valueInt = def;
        try {
            String valueString = pref.getString(key, "");
            valueInt = Integer.parseInt(valueString);
        } catch (Exception e) {
        }
        return valueInt;
    }

    /**
     * Same fallback rules as getIntPref, but parses a long and returns it boxed; def is only
     * unboxed when parsing fails.
     */
    public static Long getLongPref(Context ctx, String key, Long def){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        long valueLong;
        try {
            String valueString = pref.getString(key, "");
            valueLong = Long.parseLong(valueString);
        } catch (Exception e) {
            valueLong = def;
        }
        return valueLong;
    }

    /**
     * The resource default is resolved before the preference lookup, so the resource is read even
     * when a stored value wins.
     */
    public static int getDeinterlaceMpeg(Context ctx){
        return getIntPref(ctx, deinterlaceMpegKey, getIntResource(ctx, SettingDefaults.enginesetting_codec_deinterlace_mpeg_default));
    }
    public static int getDeinterlaceH(Context ctx){
        return getIntPref(ctx, deinterlaceHKey, getIntResource(ctx, SettingDefaults.enginesetting_codec_deinterlace_h_default));
    }

    public static boolean isRemuxForOpenmax(Context ctx){
        return getBooleanPref(ctx, remuxForOpenmaxKey, getBooleanResource(ctx, SettingDefaults.enginesetting_codec_remuxforopenmax_default));
    }

    public static boolean isSaveScreen(Context ctx){
        return getBooleanPref(ctx, saveScreenKey, getBooleanResource(ctx, SettingDefaults.enginesetting_codec_savescreen_default));
    }

    public static boolean isProcessorEnabled(Context ctx){
        return getBooleanPref(ctx, enableProcessorKey, getBooleanResource(ctx, SettingDefaults.enginesetting_audio_enableprocessor_default));
    }

    public static boolean isAgcEnabled(Context ctx){
        return getBooleanPref(ctx, agcEnableKey, getBooleanResource(ctx, SettingDefaults.enginesetting_audio_agc_enable_default));
    }

    public static boolean isAgcUsePeriod(Context ctx){
        return getBooleanPref(ctx, agcUsePeriodKey, getBooleanResource(ctx, SettingDefaults.enginesetting_audio_agc_useperiod_default));
    }

    public static int getAgcPeriodMs(Context ctx){
        return (getIntPref(ctx, agcPeriodMsKey, getIntResource(ctx, SettingDefaults.enginesetting_audio_agc_periodms_default)));
    }

    public static String getRecordPath(Context ctx){
        return (getStringPref(ctx, recordPathKey, getStringResource(ctx, SettingDefaults.enginesetting_base_pathrecord_default)));
    }

    public static String getTimeshiftPath(Context ctx){
        return (getStringPref(ctx, timeshiftPathKey, getStringResource(ctx, SettingDefaults.enginesetting_base_pathtimeshift_default)));
    }

    /**
     * Uses the long helpers, the only option here stored and returned as a long.
     */
    public static long getTimeshiftMs(Context ctx){
        return (getLongPref(ctx, timeshiftMsKey, getLongResource(ctx, SettingDefaults.enginesetting_base_timeshiftms_default)));
    }

    public static int getHttpBufferMs(Context ctx){
        return (getIntPref(ctx, httpBufferMsKey, getIntResource(ctx, SettingDefaults.enginesetting_base_httpbufferms_default)));
    }
    
    
}
