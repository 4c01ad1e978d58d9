// Stand-in for the engine SDK's SettingDefaults (outside code that can't be had): the ids of the string
// resources that hold the engine settings' defaults.
package com.norbeno.engine;

public final class SettingDefaults {
    public static final int enginesetting_codec_deinterlace_mpeg_default = R.string.enginesetting_codec_deinterlace_mpeg_default;
    public static final int enginesetting_codec_deinterlace_h_default = R.string.enginesetting_codec_deinterlace_h_default;
    public static final int enginesetting_codec_remuxforopenmax_default = R.string.enginesetting_codec_remuxforopenmax_default;
    public static final int enginesetting_codec_savescreen_default = R.string.enginesetting_codec_savescreen_default;
    public static final int enginesetting_audio_enableprocessor_default = R.string.enginesetting_audio_enableprocessor_default;
    public static final int enginesetting_audio_agc_enable_default = R.string.enginesetting_audio_agc_enable_default;
    public static final int enginesetting_audio_agc_useperiod_default = R.string.enginesetting_audio_agc_useperiod_default;
    public static final int enginesetting_audio_agc_periodms_default = R.string.enginesetting_audio_agc_periodms_default;
    public static final int enginesetting_base_pathrecord_default = R.string.enginesetting_base_pathrecord_default;
    public static final int enginesetting_base_pathtimeshift_default = R.string.enginesetting_base_pathtimeshift_default;
    public static final int enginesetting_base_timeshiftms_default = R.string.enginesetting_base_timeshiftms_default;
    public static final int enginesetting_base_httpbufferms_default = R.string.enginesetting_base_httpbufferms_default;
}
