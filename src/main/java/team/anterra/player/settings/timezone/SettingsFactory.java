/*
 * Describes each settings screen as a list of Setting objects built from small getter and setter
 * lambdas, then turns that list into guided actions whose ids are list positions. A click on a
 * choice setting opens an ActionListFragment with its titles and current index; the pick is stored
 * through the setting and the row redrawn. A text setting is edited in the row itself, and the
 * time-zone setting opens TimezoneFragment. The list is rebuilt from the mode in the arguments
 * whenever the actions are created, so its positions and the action ids line up.
 */
package team.anterra.player.settings.timezone;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import app.player.PlayerType;
import team.anterra.player.BackgroundUtils;
import team.anterra.player.Config;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.guidance.ActionListFragment;
import team.anterra.player.settings.ChannelSwapSetting;
import team.anterra.player.settings.DpadSetting;
import team.anterra.player.settings.EpgActionSetting;
import team.anterra.player.settings.PlaylistActionSetting;
import team.anterra.player.ui.AgeLimit;
import team.anterra.virtualmediaplayer.aspect.AspectMode;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Root step of each settings category, by the action id of the settings row: 100 remote control
 * (also any unknown mode), 101 interface, 102 player, 103 guide and updates, 104 region, 107 system.
 * Each action shows its stored value; a click opens a choice step that stores the new value.
 */
public class SettingsFactory {

    /**
     * The mode is kept in the arguments, so a recreated step builds the same screen.
     */
    public static BaseGuidedStep create(int mode) {
        SettingsStep step = new SettingsStep();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        step.setArguments(args);
        return step;
    }

    /**
     * Functional shapes for the lambdas below. Each takes a Context because the values come from
     * PlayerPrefs or resources.
     */
    interface Titles { String[] get(Context context); }
    interface IntGet { int get(Context context); }
    interface IntSet { void set(Context context, int value); }
    interface BoolGet { boolean get(Context context); }
    interface BoolSet { void set(Context context, boolean value); }
    interface StrGet { String get(Context context); }
    interface StrSet { void set(Context context, String value); }

    /**
     * One setting: its choice titles, the index of the stored value (-1 if none matches) and how a
     * chosen index is stored. A text setting (label != null) is edited in place instead.
     */
    static class Setting {
        int title;
        Titles titles;
        IntGet index;
        /**
         * Receives the index picked in the choice list. The factories below map that index to the
         * value that is stored.
         */
        IntSet choose;
        /**
         * Set only for text settings. When present, describe returns it instead of a title.
         */
        StrGet label;
        /**
         * Gives the raw text placed in the edit field. It is null for the time zone, which
         * therefore is neither edited in place nor given titles.
         */
        StrGet text;
        StrSet setText;

        /**
         * With titles {A, B, C} and a stored index of 2, this gives C. Any index out of range,
         * including -1, gives the not-defined text.
         */
        String describe(Context context) {
            if (label != null)
                return label.get(context);
            int i = index.get(context);
            String[] t = titles.get(context);
            return (i >= 0 && i < t.length) ? t[i] : context.getString(R.string.not_define);
        }
    }

    /**
     * Base of every non-text setting; label, text and setText stay null.
     */
    static Setting choice(int title, Titles titles, IntGet index, IntSet choose) {
        Setting s = new Setting();
        s.title = title;
        s.titles = titles;
        s.index = index;
        s.choose = choose;
        return s;
    }

    static Setting bool(int title, BoolGet get, BoolSet set) {
        // Maps true to index 0 and false to 1, so the boolean titles are read in that order.
        // Picking index 0 stores true.
        return choice(title, c -> BackgroundUtils.getBooleanTitles(), c -> get.get(c) ? 0 : 1, (c, i) -> set.set(c, i == 0));
    }

    /**
     * Titles are looked up from string resources each time, with the context given.
     */
    static Setting labels(int title, int[] labelIds, IntGet index, IntSet choose) {
        return choice(title, c -> {
            String[] t = new String[labelIds.length];
            for (int i = 0; i < t.length; i++)
                t[i] = c.getString(labelIds[i]);
            return t;
        }, index, choose);
    }

    /**
     * A number picked from values, shown with a unit; set gets the value, not the index.
     */
    static Setting numbers(int title, int[] values, int unit, IntGet get, IntSet set) {
        // For values {5, 10, 15} and a stored 10, the index is 1. A stored value not in the list,
        // say 7, gives -1, and the row shows not-defined.
        return choice(title, c -> {
            String[] t = new String[values.length];
            for (int i = 0; i < t.length; i++)
                t[i] = values[i] + " " + c.getString(unit);
            return t;
        }, c -> indexOf(values, get.get(c)), (c, i) -> set.set(c, values[i]));
    }

    /**
     * titles and values are parallel arrays. The position of the stored string among values
     * selects the title, and a pick stores values[i]. When nothing matches, the index is -1.
     */
    static Setting strings(int title, Titles titles, Titles values, StrGet get, StrSet set) {
        return choice(title, titles, c -> {
            String[] v = values.get(c);
            for (int i = 0; i < v.length; i++)
                if (v[i].equals(get.get(c)))
                    return i;
            return -1;
        }, (c, i) -> set.set(c, values.get(c)[i]));
    }

    /**
     * label gives the row text, get the text to edit, and set stores the edit; titles stays null.
     */
    static Setting text(int title, StrGet label, StrGet get, StrSet set) {
        Setting s = new Setting();
        s.title = title;
        s.label = label;
        s.text = get;
        s.setText = set;
        return s;
    }

    /**
     * The first match wins, and -1 is returned when the value is absent.
     */
    static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++)
            if (values[i] == value)
                return i;
        return -1;
    }

    /**
     * Seconds in a day: 86400.
     */
    static final int DAY = 24 * 60 * 60;

    /**
     * Recomputed on each call by the player setting's title, index and setter lambdas.
     */
    static PlayerType[] players() {
        return PlayerType.filterAvailable(Config::isPlayerAllowed);
    }

    /**
     * Any mode not listed, 100 included, gets the remote-control title.
     */
    static int titleOf(int mode) {
        switch (mode) {
            case 101: return R.string.menu_settings_interface;
            case 102: return R.string.menu_settings_player;
            case 103: return R.string.menu_settings_epg;
            case 104: return R.string.menu_settings_region;
            case 107: return R.string.menu_settings_system;
            default: return R.string.menu_settings_navigation;
        }
    }

    /**
     * The order of the adds sets both the row order and the action ids. Unknown modes get the
     * remote-control list.
     */
    static List<Setting> settingsOf(int mode) {
        List<Setting> s = new ArrayList<>();
        switch (mode) {
            case 101:
                s.add(bool(R.string.setting_upper_case, PlayerPrefs::isUpperCase, PlayerPrefs::setUpperCase));
                s.add(bool(R.string.setting_desc_upper_case, PlayerPrefs::isDescUpperCase, PlayerPrefs::setDescUpperCase));
                s.add(bool(R.string.setting_wide_text, PlayerPrefs::isWideText, PlayerPrefs::setWideText));
                s.add(bool(R.string.setting_desc_wide_text, PlayerPrefs::isDescWideText, PlayerPrefs::setDescWideText));
                // The stored transparency counts from 1 and the list from 0. A stored 3 shows the
                // third title, and picking index 0 stores 1.
                s.add(labels(R.string.setting_menu_transparent, new int[]{R.string.setting_action_menu_transparent_off,
                                R.string.setting_action_menu_transparent_on, R.string.setting_action_menu_transparent_semi},
                        c -> PlayerPrefs.getMenuTransparent(c) - 1, (c, i) -> PlayerPrefs.setMenuTransparent(c, i + 1)));
                s.add(bool(R.string.setting_show_extended_time, PlayerPrefs::isShowExtendedTime, PlayerPrefs::setShowExtendedTime));
                s.add(bool(R.string.setting_show_catchup_icon, PlayerPrefs::isShowCatchupIcon, PlayerPrefs::setShowCatchupIcon));
                s.add(bool(R.string.setting_show_audiotrack_icon, PlayerPrefs::isShowAudiotrackIcon, PlayerPrefs::setShowAudiotrackIcon));
                s.add(bool(R.string.setting_show_parentcontrol_icon, PlayerPrefs::isShowParentControlIcon, PlayerPrefs::setShowParentControlIcon));
                s.add(bool(R.string.setting_show_subtitle_icon, PlayerPrefs::isShowSubtitleIcon, PlayerPrefs::setShowSubtitleIcon));
                s.add(bool(R.string.setting_show_action_icon, PlayerPrefs::isShowActionIcon, PlayerPrefs::setShowActionIcon));
                s.add(bool(R.string.setting_show_teletext_icon, PlayerPrefs::isShowTeletextIcon, PlayerPrefs::setShowTeletextIcon));
                s.add(bool(R.string.setting_show_ads_icon, PlayerPrefs::isShowAdsIcon, PlayerPrefs::setShowAdsIcon));
                s.add(bool(R.string.setting_show_app, PlayerPrefs::isShowApp, PlayerPrefs::setShowApp));
                s.add(bool(R.string.setting_show_player, PlayerPrefs::isShowPlayer, PlayerPrefs::setShowPlayer));
                s.add(bool(R.string.setting_hide_navigation_bar, PlayerPrefs::isHideNavigationBar, PlayerPrefs::setHideNavigationBar));
                s.add(bool(R.string.setting_split_playlist, PlayerPrefs::isSplitPlaylist, PlayerPrefs::setSplitPlaylist));
                s.add(bool(R.string.setting_focus_fulllist, PlayerPrefs::isFocusFullList, PlayerPrefs::setFocusFullList));
                break;
            case 102:
                // Titles are the local names of the allowed players. The index is the stored
                // player's position in that array, or -1 if it is no longer among them.
                s.add(choice(R.string.setting_def_player, c -> {
                    PlayerType[] p = players();
                    String[] t = new String[p.length];
                    for (int i = 0; i < t.length; i++)
                        t[i] = p[i].getLocalName(c);
                    return t;
                }, c -> java.util.Arrays.asList(players()).indexOf(PlayerPrefs.getDefaultPlayer(c)),
                        (c, i) -> PlayerPrefs.setDefaultPlayer(c, players()[i])));
                // The aspect index is stored as is; its titles are taken by position from
                // AspectMode.
                s.add(choice(R.string.setting_default_aspect, c -> {
                    String[] t = new String[AspectMode.values().length];
                    for (int i = 0; i < t.length; i++)
                        t[i] = AspectMode.titleAt(c, i);
                    return t;
                }, PlayerPrefs::getDefaultAspect, PlayerPrefs::setDefaultAspect));
                s.add(bool(R.string.setting_enable_ac3, PlayerPrefs::isEnableAc3, PlayerPrefs::setEnableAc3));
                s.add(numbers(R.string.setting_blackscreen, new int[]{0, 500, 1000, 2000, 3000}, R.string.ms,
                        PlayerPrefs::getBlackScreen, PlayerPrefs::setBlackScreen));
                s.add(numbers(R.string.setting_http_timeout, new int[]{5, 10, 15, 30, 60}, R.string.sec,
                        PlayerPrefs::getHttpTimeout, PlayerPrefs::setHttpTimeout));
                s.add(text(R.string.setting_player_useragent, PlayerPrefs::getPlayerUserAgentLabel,
                        PlayerPrefs::getPlayerUserAgent, PlayerPrefs::setPlayerUserAgent));
                break;
            case 103:
                // hours and days are each shared by two rows, and the picked value is passed on as
                // is.
                int[] hours = {1, 3, 6, 12, 24, 48};
                int[] days = {1, 2, 3, 5, 7, 14};
                s.add(numbers(R.string.setting_epgs_refresh, hours, R.string.hours,
                        PlayerPrefs::getEpgRefreshHours, PlayerPrefs::setEpgRefreshHours));
                s.add(numbers(R.string.setting_playlists_refresh, hours, R.string.hours,
                        PlayerPrefs::getPlaylistsRefreshHours, PlayerPrefs::setPlaylistsRefreshHours));
                s.add(bool(R.string.setting_ignore_epgerror, PlayerPrefs::isIgnoreEpgError, PlayerPrefs::setIgnoreEpgError));
                s.add(bool(R.string.setting_epg_list, PlayerPrefs::isEpgList, PlayerPrefs::setEpgList));
                s.add(bool(R.string.setting_epg_details, PlayerPrefs::isEpgDetails, PlayerPrefs::setEpgDetails));
                s.add(bool(R.string.setting_local_epg, PlayerPrefs::isLocalEpg, PlayerPrefs::setLocalEpg));
                // The depth is read in milliseconds and shown in whole days: 172800000 / 1000 /
                // 86400 = 2. Picking 3 passes 3 * 86400 = 259200, a count of seconds.
                s.add(numbers(R.string.setting_depth_epg_past, days, R.string.days,
                        c -> (int) (PlayerPrefs.getEpgDepthPastMillis(c) / 1000 / DAY), (c, v) -> PlayerPrefs.setEpgDepthPast(c, v * DAY)));
                s.add(numbers(R.string.setting_depth_epg_future, days, R.string.days,
                        c -> (int) (PlayerPrefs.getEpgDepthFutureMillis(c) / 1000 / DAY), (c, v) -> PlayerPrefs.setEpgDepthFuture(c, v * DAY)));
                break;
            case 104:
                // Language titles and stored values come from two parallel resource arrays.
                s.add(strings(R.string.setting_lang, c -> c.getResources().getStringArray(R.array.set_language),
                        c -> c.getResources().getStringArray(R.array.set_language_values), PlayerPrefs::getLanguage, PlayerPrefs::setLanguage));
                // The time zone has its own step (see SettingsStep); only its label is used here.
                s.add(text(R.string.setting_region_timezone_title, PlayerPrefs::getTimeZoneLabel, null, PlayerPrefs::setTimeZone));
                // AgeLimit gives a pair: first holds the stored values and second the titles.
                s.add(strings(R.string.setting_agelimit_system, c -> AgeLimit.getLabelOptions(c).second,
                        c -> AgeLimit.getLabelOptions(c).first, PlayerPrefs::getAgeLimitSystem, PlayerPrefs::setAgeLimitSystem));
                break;
            case 107:
                s.add(bool(R.string.setting_start_boot, PlayerPrefs::isStartOnBoot, PlayerPrefs::setStartBoot));
                s.add(bool(R.string.setting_play_last_channel, PlayerPrefs::isPlayLastChannel, PlayerPrefs::setPlayLastChannel));
                s.add(bool(R.string.setting_external_browser, PlayerPrefs::isExternalBrowser, PlayerPrefs::setExternalBrowser));
                s.add(text(R.string.setting_webbrowser_useragent, PlayerPrefs::getWebBrowserUserAgentLabel,
                        PlayerPrefs::getWebBrowserUserAgent, PlayerPrefs::setWebBrowserUserAgent));
                break;
            default:
                // Each navigation enum is stored by its position in its label list. The current
                // value's ordinal is the index, and fromOrdinal turns a pick back into the enum.
                s.add(labels(R.string.setting_navigation_back, ChannelSwapSetting.getLabelIds(),
                        c -> PlayerPrefs.getNavigationBack(c).ordinal(), (c, i) -> PlayerPrefs.setNavigationBack(c, ChannelSwapSetting.fromOrdinal(i))));
                s.add(labels(R.string.setting_navigation_menu, EpgActionSetting.getLabelIds(),
                        c -> PlayerPrefs.getNavigationMenu(c).ordinal(), (c, i) -> PlayerPrefs.setNavigationMenu(c, EpgActionSetting.fromOrdinal(i))));
                s.add(labels(R.string.setting_navigation_leftright, DpadSetting.getLabelIds(),
                        c -> PlayerPrefs.getNavigationLeftRight(c).ordinal(), (c, i) -> PlayerPrefs.setNavigationLeftRight(c, DpadSetting.fromOrdinal(i))));
                s.add(labels(R.string.setting_navigation_ok, PlaylistActionSetting.getLabelIds(),
                        c -> PlayerPrefs.getNavigationOk(c).ordinal(), (c, i) -> PlayerPrefs.setNavigationOk(c, PlaylistActionSetting.fromOrdinal(i))));
                s.add(bool(R.string.setting_voice_preffer, PlayerPrefs::isVoicePreferred, PlayerPrefs::setVoicePreferred));
                break;
        }
        return s;
    }

    /**
     * Guided step for one mode; row i stands for settings.get(i).
     */
    public static class SettingsStep extends BaseGuidedStep {
        /**
         * Rebuilt in onCreateActions. The click and edit handlers index it by action id.
         */
        List<Setting> settings;

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            Context context = getActivity();
            settings = settingsOf(getArguments().getInt("mode"));
            for (int i = 0; i < settings.size(); i++) {
                Setting s = settings.get(i);
                GuidedAction.Builder b = new GuidedAction.Builder(context)
                        .id(i)
                        .title(getString(s.title))
                        .description(s.describe(context));
                // Text rows are editable in place and open with the raw text while showing the
                // label. Every other row gets the next arrow, the time zone included, since its
                // text getter is null.
                if (s.text != null)
                    b.descriptionEditable(true).editDescription(s.text.get(context));
                else
                    b.hasNext(true);
                actions.add(b.build());
            }
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getString(titleOf(getArguments().getInt("mode"))), null,
                    getString(R.string.menu_settings), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_settings));
        }

        /**
         * Re-reads the stored value through describe, so the row shows what was saved rather than
         * what was picked.
         */
        void refresh(int id) {
            GuidedAction action = findActionById(id);
            action.setDescription(settings.get(id).describe(getActivity()));
            notifyActionChanged(findActionPositionById(id));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final int id = (int) action.getId();
            final Setting s = settings.get(id);
            // Text rows change only through editing, so a click does nothing here.
            if (s.text != null)
                return;
            // Only the time zone has neither titles nor a text getter. It opens the zone step and
            // stores the chosen zone id through setText.
            if (s.titles == null) {
                TimezoneFragment step = TimezoneFragment.newInstance();
                step.setListener(zoneId -> {
                    s.setText.set(getActivity(), zoneId);
                    refresh(id);
                });
                GuidedStepSupportFragment.add(getFragmentManager(), step);
                return;
            }
            // The list opens on the current index, which is -1 when the stored value matches no
            // title.
            ActionListFragment step = ActionListFragment.newInstanceWithTitles(getString(titleOf(getArguments().getInt("mode"))),
                    getString(s.title), null, null, null, null, s.titles.get(getActivity()), s.index.get(getActivity()), null);
            // The list step reports the picked index; choose maps it to the stored value before
            // the row is refreshed.
            step.setActionListener((index, arguments) -> {
                s.choose.set(getActivity(), index);
                refresh(id);
            });
            GuidedStepSupportFragment.add(getFragmentManager(), step);
        }

        @Override
        public long onGuidedActionEditedAndProceed(GuidedAction action) {
            int id = (int) action.getId();
            Setting s = settings.get(id);
            CharSequence value = action.getEditDescription();
            s.setText.set(getActivity(), value == null ? "" : value.toString().trim());
            action.setDescription(s.describe(getActivity()));
            return GuidedAction.ACTION_ID_CURRENT;
        }
    }
}
