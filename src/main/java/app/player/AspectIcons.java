/*
 * Holds only int constants named for icons, grouped by prefix, with no methods or state. Each is a
 * compile-time constant, so a class that uses one has the number copied in when it is compiled and
 * sees a changed value only after it is recompiled as well.
 */
package app.player;

/**
 * Final, so it can't be subclassed; with no constructor declared the default public one remains,
 * but an instance carries no fields of its own.
 */
public final class AspectIcons {
    /**
     * The exo_controls_, exo_icon_ and exo_notification_ groups form one run of values stepping by
     * one up to exo_notification_stop; every value in this class differs, so any of them can serve
     * together as case labels in one switch.
     */
    public static final int exo_controls_fastforward = 0x7f080063;

    public static final int exo_controls_fullscreen_enter = 0x7f080064;

    public static final int exo_controls_fullscreen_exit = 0x7f080065;

    public static final int exo_controls_next = 0x7f080066;

    public static final int exo_controls_pause = 0x7f080067;

    public static final int exo_controls_play = 0x7f080068;

    public static final int exo_controls_previous = 0x7f080069;

    public static final int exo_controls_repeat_all = 0x7f08006a;

    public static final int exo_controls_repeat_off = 0x7f08006b;

    public static final int exo_controls_repeat_one = 0x7f08006c;

    public static final int exo_controls_rewind = 0x7f08006d;

    public static final int exo_controls_shuffle = 0x7f08006e;

    public static final int exo_edit_mode_logo = 0x7f08006f;

    public static final int exo_icon_fastforward = 0x7f080070;

    public static final int exo_icon_next = 0x7f080071;

    public static final int exo_icon_pause = 0x7f080072;

    public static final int exo_icon_play = 0x7f080073;

    public static final int exo_icon_previous = 0x7f080074;

    public static final int exo_icon_rewind = 0x7f080075;

    public static final int exo_icon_stop = 0x7f080076;

    public static final int exo_notification_fastforward = 0x7f080077;

    public static final int exo_notification_next = 0x7f080078;

    public static final int exo_notification_pause = 0x7f080079;

    public static final int exo_notification_play = 0x7f08007a;

    public static final int exo_notification_previous = 0x7f08007b;

    public static final int exo_notification_rewind = 0x7f08007c;

    public static final int exo_notification_small_icon = 0x7f08007d;

    public static final int exo_notification_stop = 0x7f08007e;

    /**
     * The notification_ group is its own consecutive run, listed right after the exo_ groups but
     * far from them in value.
     */
    public static final int notification_action_background = 0x7f080229;

    public static final int notification_bg = 0x7f08022a;

    public static final int notification_bg_low = 0x7f08022b;

    public static final int notification_bg_low_normal = 0x7f08022c;

    public static final int notification_bg_low_pressed = 0x7f08022d;

    public static final int notification_bg_normal = 0x7f08022e;

    public static final int notification_bg_normal_pressed = 0x7f08022f;

    public static final int notification_icon_background = 0x7f080230;

    public static final int notification_template_icon_bg = 0x7f080231;

    public static final int notification_template_icon_low_bg = 0x7f080232;

    public static final int notification_tile_bg = 0x7f080233;

    public static final int notify_panel_notification_icon_bg = 0x7f080234;

    /**
     * Listed after the notification_ group yet lower in value, so the order in this file follows
     * the names, not the numbers; look constants up by name rather than by position or spacing.
     */
    public static final int ic_typeplayer_aml = 0x7f0801ee;

    public static final int ic_typeplayer_amp = 0x7f0801ef;

    public static final int ic_typeplayer_exo = 0x7f0801f0;

    public static final int ic_typeplayer_ffm = 0x7f0801f1;

    public static final int ic_typeplayer_mcp = 0x7f0801f2;

    public static final int ic_typeplayer_mpp = 0x7f0801f3;

    public static final int ic_typeplayer_onm = 0x7f0801f4;

    /**
     * These icons share suffixes with the AspectMode cases used in BasePlayer (16_10, 16_9, 4_3,
     * box, zoom, none). No icon is named for original.
     */
    public static final int ic_player_aspect_16_10 = 0x7f0801a9;

    public static final int ic_player_aspect_16_9 = 0x7f0801aa;

    public static final int ic_player_aspect_4_3 = 0x7f0801ab;

    public static final int ic_player_aspect_box = 0x7f0801ac;

    /**
     * No case in BasePlayer.applyAspectMode's switch is named full; that switch reaches
     * setFullScreen only through MODE_ZOOM.
     */
    public static final int ic_player_aspect_full = 0x7f0801ae;

    public static final int ic_player_aspect_none = 0x7f0801af;

    public static final int ic_player_aspect_zoom = 0x7f0801b0;
}
