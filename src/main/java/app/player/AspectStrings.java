/*
 * Holds only int constants named for texts, grouped by prefix: aspect labels and their
 * descriptions, engine settings as default and title pairs, control descriptions, download and
 * track labels, player names in three forms, track kinds and metadata labels. There are no methods
 * and no state. Every value here starts with 0x7f0f while every AspectIcons value starts with
 * 0x7f08, so a string constant never equals an icon constant. As compile-time constants they are
 * copied into any class that uses them when it is compiled.
 */
package app.player;

/**
 * Final, with only the default constructor; instances hold nothing, so the constants are read
 * through the class name.
 */
public final class AspectStrings {
    public static final int app_name = 0x7f0f0026;

    /**
     * Each of the seven aspect_ labels has an aspect_description_ text with the same suffix. The
     * suffixes include original but not none, the reverse of AspectIcons, so BasePlayer's
     * MODE_NONE has an icon name with no string and MODE_ORIGINAL a string with no icon.
     */
    public static final int aspect_16_10 = 0x7f0f0033;

    public static final int aspect_16_9 = 0x7f0f0034;

    public static final int aspect_4_3 = 0x7f0f0035;

    public static final int aspect_box = 0x7f0f0036;

    /**
     * The values from aspect_16_10 to aspect_zoom run consecutively in the alphabetical order of
     * the full names, which is why the descriptions fall between aspect_box and aspect_full.
     */
    public static final int aspect_description_16_10 = 0x7f0f0037;

    public static final int aspect_description_16_9 = 0x7f0f0038;

    public static final int aspect_description_4_3 = 0x7f0f0039;

    public static final int aspect_description_box = 0x7f0f003a;

    public static final int aspect_description_full = 0x7f0f003b;

    public static final int aspect_description_original = 0x7f0f003c;

    public static final int aspect_description_zoom = 0x7f0f003d;

    public static final int aspect_full = 0x7f0f003e;

    public static final int aspect_original = 0x7f0f003f;

    public static final int aspect_zoom = 0x7f0f0040;

    /**
     * Placed beside the aspect group but far from it in value; this file groups by topic, not by
     * number.
     */
    public static final int status_bar_notification_info_overflow = 0x7f0f053d;

    /**
     * Each engine setting is a _default constant followed by its _title constant with the next
     * value, so each title is its default plus one, for example 0x7f0f010b and 0x7f0f010c for
     * audio_agc_enable. Thirteen pairs run without gaps up to 0x7f0f0124.
     */
    public static final int enginesetting_audio_agc_enable_default = 0x7f0f010b;

    public static final int enginesetting_audio_agc_enable_title = 0x7f0f010c;

    public static final int enginesetting_audio_agc_periodms_default = 0x7f0f010d;

    public static final int enginesetting_audio_agc_periodms_title = 0x7f0f010e;

    public static final int enginesetting_audio_agc_useperiod_default = 0x7f0f010f;

    public static final int enginesetting_audio_agc_useperiod_title = 0x7f0f0110;

    public static final int enginesetting_audio_enableprocessor_default = 0x7f0f0111;

    public static final int enginesetting_audio_enableprocessor_title = 0x7f0f0112;

    /**
     * After the four audio pairs come five base pairs from here, then four codec pairs starting at
     * enginesetting_codec_deinterlace_h.
     */
    public static final int enginesetting_base_httpbufferms_default = 0x7f0f0113;

    public static final int enginesetting_base_httpbufferms_title = 0x7f0f0114;

    public static final int enginesetting_base_pathrecord_default = 0x7f0f0115;

    public static final int enginesetting_base_pathrecord_title = 0x7f0f0116;

    public static final int enginesetting_base_pathtimeshift_default = 0x7f0f0117;

    public static final int enginesetting_base_pathtimeshift_title = 0x7f0f0118;

    public static final int enginesetting_base_timeshift_infile_default = 0x7f0f0119;

    public static final int enginesetting_base_timeshift_infile_title = 0x7f0f011a;

    public static final int enginesetting_base_timeshiftms_default = 0x7f0f011b;

    public static final int enginesetting_base_timeshiftms_title = 0x7f0f011c;

    public static final int enginesetting_codec_deinterlace_h_default = 0x7f0f011d;

    public static final int enginesetting_codec_deinterlace_h_title = 0x7f0f011e;

    public static final int enginesetting_codec_deinterlace_mpeg_default = 0x7f0f011f;

    public static final int enginesetting_codec_deinterlace_mpeg_title = 0x7f0f0120;

    public static final int enginesetting_codec_remuxforopenmax_default = 0x7f0f0121;

    public static final int enginesetting_codec_remuxforopenmax_title = 0x7f0f0122;

    public static final int enginesetting_codec_savescreen_default = 0x7f0f0123;

    public static final int enginesetting_codec_savescreen_title = 0x7f0f0124;

    /**
     * These twelve descriptions don't map one to one onto the twelve exo_controls_ icons in
     * AspectIcons: fullscreen has one description for the two icons fullscreen_enter and
     * fullscreen_exit, and stop has a description here but no exo_controls_ icon, only
     * exo_icon_stop and exo_notification_stop.
     */
    public static final int exo_controls_fastforward_description = 0x7f0f012b;

    public static final int exo_controls_fullscreen_description = 0x7f0f012c;

    public static final int exo_controls_next_description = 0x7f0f012d;

    public static final int exo_controls_pause_description = 0x7f0f012e;

    public static final int exo_controls_play_description = 0x7f0f012f;

    public static final int exo_controls_previous_description = 0x7f0f0130;

    public static final int exo_controls_repeat_all_description = 0x7f0f0131;

    public static final int exo_controls_repeat_off_description = 0x7f0f0132;

    public static final int exo_controls_repeat_one_description = 0x7f0f0133;

    public static final int exo_controls_rewind_description = 0x7f0f0134;

    public static final int exo_controls_shuffle_description = 0x7f0f0135;

    public static final int exo_controls_stop_description = 0x7f0f0136;

    public static final int exo_download_completed = 0x7f0f0137;

    public static final int exo_download_description = 0x7f0f0138;

    public static final int exo_download_downloading = 0x7f0f0139;

    public static final int exo_download_failed = 0x7f0f013a;

    public static final int exo_download_notification_channel_name = 0x7f0f013b;

    public static final int exo_download_removing = 0x7f0f013c;

    public static final int exo_item_list = 0x7f0f013d;

    /**
     * The exo_track_ labels cover bitrate, resolution, mono, stereo, three surround names and
     * unknown, and the selection entries give auto, none and titles for audio, text and video.
     */
    public static final int exo_track_bitrate = 0x7f0f013e;

    public static final int exo_track_mono = 0x7f0f013f;

    public static final int exo_track_resolution = 0x7f0f0140;

    public static final int exo_track_selection_auto = 0x7f0f0141;

    public static final int exo_track_selection_none = 0x7f0f0142;

    public static final int exo_track_selection_title_audio = 0x7f0f0143;

    public static final int exo_track_selection_title_text = 0x7f0f0144;

    public static final int exo_track_selection_title_video = 0x7f0f0145;

    public static final int exo_track_stereo = 0x7f0f0146;

    public static final int exo_track_surround = 0x7f0f0147;

    public static final int exo_track_surround_5_point_1 = 0x7f0f0148;

    public static final int exo_track_surround_7_point_1 = 0x7f0f0149;

    public static final int exo_track_unknown = 0x7f0f014a;

    public static final int hz = 0x7f0f0156;

    public static final int mbitsec = 0x7f0f0199;

    /**
     * Player names come in a plain form, a desc_ form and a short_ form with shared suffixes. The
     * five engine_ suffixes, amcodec, ffmpeg, mediacodec, mediaplayerplus and openmax, share their
     * names with the five ENGINE_ cases PlayerController builds as NorbeNoEngine, and appear in
     * all three forms.
     */
    public static final int player_virtual_android = 0x7f0f01f7;

    public static final int player_virtual_desc_android = 0x7f0f01f8;

    public static final int player_virtual_desc_engine_amcodec = 0x7f0f01f9;

    public static final int player_virtual_desc_engine_ffmpeg = 0x7f0f01fa;

    public static final int player_virtual_desc_engine_mediacodec = 0x7f0f01fb;

    public static final int player_virtual_desc_engine_mediaplayerplus = 0x7f0f01fc;

    public static final int player_virtual_desc_engine_openmax = 0x7f0f01fd;

    public static final int player_virtual_desc_exoplayer = 0x7f0f01fe;

    /**
     * vlc has plain and desc_ forms but no short_ one, while player_virtual_engine and
     * player_virtual_standart exist only in the plain form.
     */
    public static final int player_virtual_desc_vlc = 0x7f0f01ff;

    public static final int player_virtual_engine = 0x7f0f0200;

    public static final int player_virtual_engine_amcodec = 0x7f0f0201;

    public static final int player_virtual_engine_ffmpeg = 0x7f0f0202;

    public static final int player_virtual_engine_mediacodec = 0x7f0f0203;

    public static final int player_virtual_engine_mediaplayerplus = 0x7f0f0204;

    public static final int player_virtual_engine_openmax = 0x7f0f0205;

    public static final int player_virtual_exoplayer = 0x7f0f0206;

    /**
     * Seven short_ names, android, exoplayer and the five engines, equal in count to the
     * PlayerType cases handled by PlayerController.createPlayer.
     */
    public static final int player_virtual_short_android = 0x7f0f0207;

    public static final int player_virtual_short_engine_amcodec = 0x7f0f0208;

    public static final int player_virtual_short_engine_ffmpeg = 0x7f0f0209;

    public static final int player_virtual_short_engine_mediacodec = 0x7f0f020a;

    public static final int player_virtual_short_engine_mediaplayerplus = 0x7f0f020b;

    public static final int player_virtual_short_engine_openmax = 0x7f0f020c;

    public static final int player_virtual_short_exoplayer = 0x7f0f020d;

    public static final int player_virtual_standart = 0x7f0f020e;

    public static final int player_virtual_vlc = 0x7f0f020f;

    /**
     * These track_ names are separate from the int type BasePlayer keys its track map with, which
     * comes from TrackInfo.getType.
     */
    public static final int track_audio = 0x7f0f05c6;

    public static final int track_default = 0x7f0f05c7;

    public static final int track_disable = 0x7f0f05c8;

    public static final int track_metadata = 0x7f0f05c9;

    public static final int track_subtitle = 0x7f0f05ca;

    public static final int track_timedtext = 0x7f0f05cb;

    public static final int track_unknow = 0x7f0f05cc;

    public static final int track_video = 0x7f0f05cd;

    /**
     * Eighteen virtualmetada_ labels, in alphabetical order of name with consecutive values from
     * 0x7f0f05f6 to 0x7f0f0607.
     */
    public static final int virtualmetada_audiobitrade = 0x7f0f05f6;

    public static final int virtualmetada_audioformat = 0x7f0f05f7;

    public static final int virtualmetada_ispresent3d = 0x7f0f05f8;

    public static final int virtualmetada_ispresentsubtitle = 0x7f0f05f9;

    public static final int virtualmetada_ispresentteletext = 0x7f0f05fa;

    public static final int virtualmetada_isrecording = 0x7f0f05fb;

    public static final int virtualmetada_language = 0x7f0f05fc;

    public static final int virtualmetada_networkbuffer = 0x7f0f05fd;

    public static final int virtualmetada_playbackmode = 0x7f0f05fe;

    public static final int virtualmetada_player = 0x7f0f05ff;

    public static final int virtualmetada_url = 0x7f0f0600;

    public static final int virtualmetada_videobitrade = 0x7f0f0601;

    public static final int virtualmetada_videoformat = 0x7f0f0602;

    public static final int virtualmetada_videoframerate = 0x7f0f0603;

    public static final int virtualmetada_videoframeskipped = 0x7f0f0604;

    public static final int virtualmetada_videosamplerate = 0x7f0f0605;

    public static final int virtualmetada_videosize = 0x7f0f0606;

    public static final int virtualmetada_videostreamratio = 0x7f0f0607;

    public static final int yes = 0x7f0f0646;
}
