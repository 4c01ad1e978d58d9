/*
 * Keeps the player's user settings in the app's default SharedPreferences: each setting has a
 * getter and a setter built on shared put, get, has and remove helpers. Getters read a fixed key
 * and fall back to a default from Config, or another helper, when nothing is stored. Setters write
 * with commit, so the value is on disk when the call returns. Per-channel values (player, aspect,
 * audio track) use keys built from the channel's key. Some setters also raise the static UI
 * refresh flag with a toast, or reschedule the EPG or playlist checker work.
 */
package team.anterra.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.norbeno.engine.beta.l;

import java.util.Calendar;
import java.util.TimeZone;

import app.player.PlayerType;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.settings.ChannelSwapSetting;
import team.anterra.player.settings.DpadSetting;
import team.anterra.player.settings.EpgActionSetting;
import team.anterra.player.settings.PlaylistActionSetting;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.TimeFormatter;
import team.anterra.player.util.ToastHelper;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.EpgCheckerWork;
import team.anterra.player.works.PlaylistCheckerWork;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Every member is static and each call fetches the default SharedPreferences again, so the class
 * holds no per-instance state and needs no setup before use.
 */
public class PlayerPrefs {

	/**
	 * Process-wide flag shared by markUiRefreshPending, isUiRefreshPending and
	 * clearUiRefreshPending. It stays true until clearUiRefreshPending runs, so several setting
	 * changes in a row still need only one refresh.
	 */
	private static boolean uiRefreshPending;

	/**
	 * Key names for the two EPG depth values, used by both the getters and the setters below. The
	 * stored numbers are seconds, not milliseconds.
	 */
	public static String depthEpgPastKey = "depth_epg_past";
	public static String depthEpgFutureKey = "depth_epg_future";

	public static int getBlackScreen(Context context) {
		return PlayerPrefs.getIntPref(context, "blackscreen", Config.getDelayMs());
	}

	public static void setBlackScreen(Context context, int value) {
		putIntPref(context, "blackscreen", value);
	}

	public static String getCrashReportSummary(Context context) {
		// A stored time of 0, or no key at all, counts as "no crash report yet".
		long lastTime = getLongPref(context, "crashreport", Long.valueOf(0));
		String reportId = getStringPref(context, "crashreport_id", "");
		// With a time and id "42" the result is the formatted date and time followed by " / #42".
		// Otherwise it is the localized "never" text, and the id is not read for the label.
		return (lastTime == 0) ? context.getResources().getString(R.string.never)
				: TimeFormatter.formatDateTime(lastTime) + " / #" + reportId;
	}

	public static void setCrashReport(Context context, long time, String id) {
		// Time and id are written in two separate commits, so a reader running between them can
		// see the new time with the old id.
		putLongPref(context, "crashreport", time);
		putStringPref(context, "crashreport_id", id);
	}

	// Default player
	public static void setDefaultPlayer(Context context, PlayerType player) {
		putStringPref(context, "def_player", player.getShortCode());
	}

	public static PlayerType getDefaultPlayer(Context context) {
		// The stored short code falls back to Config.getAmpTag() when the key is absent. The
		// allowed check below then runs on the stored and the fallback value alike.
		PlayerType player = PlayerType.fromShortName(getStringPref(context, "def_player", Config.getAmpTag()));

		// A player that the configuration does not allow is replaced by
		// Config.getPreferredPlayer(), so a stored choice that the build no longer permits is
		// never returned.
		if (Config.isPlayerAllowed(player)) {
			return player;
		} else {
			return Config.getPreferredPlayer();
		}
	}

	public static String playerKey(ChannelCopy channel) {
		// Every null channel maps to the empty key "", so per-channel calls made with null all
		// read and write the same entry.
		return (channel == null) ? "" : "player_" + channel.getKey();
	}

	public static PlayerType getPlayer(Context context, ChannelCopy channel) {
		// The channel's own entry wins. Only when it is missing is getDefaultPlayer's
		// allowed-checked value used. getDefaultPlayer is still evaluated on every call, because
		// it is the argument.
		return PlayerType.fromShortName(getStringPref(context, playerKey(channel), getDefaultPlayer(context).getShortCode()));
	}

	public static void setPlayerFor(Context context, ChannelCopy channel, PlayerType value) {
		putStringPref(context, playerKey(channel), value.getShortCode());
	}

	public static boolean removePlayerPref(Context context, ChannelCopy channel) {
		// Returns commit's result, so false means the removal was not written to storage.
		return removePref(context, playerKey(channel));
	}

	public static boolean hasPlayerPref(Context context, ChannelCopy channel) {
		return hasPref(context, playerKey(channel));
	}

	public static boolean removePref(Context context, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously and reports success. Removing a key that is absent still
		// commits.
		return settings.edit().remove(key).commit();
	}

	public static boolean hasPref(Context context, String key) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.contains(key);
	}

	// Put preferences
	public static void putStringPref(Context context, String key, String value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Each put helper opens its own editor and commits at once. Its boolean result is dropped,
		// so callers cannot tell whether the write succeeded.
		settings.edit().putString(key, value).commit();
	}

	public static void putBoolPref(Context context, String key, boolean value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		settings.edit().putBoolean(key, value).commit();
	}

	public static void putIntPref(Context context, String key, int value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		settings.edit().putInt(key, value).commit();
	}

	public static void putLongPref(Context context, String key, Long value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		settings.edit().putLong(key, value).commit();
	}

	// Get preferences
	public static String getStringPref(Context context, String key, String def) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getString(key, def);
	}

	public static boolean getBoolPref(Context context, String key, boolean def) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		return settings.getBoolean(key, def);
	}

	public static int getIntPref(Context context, String key, int def) {
		int result = def;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			// SharedPreferences.getInt throws ClassCastException when the key holds another type.
			// The catch then returns def instead of failing.
			result = settings.getInt(key, def);
		} catch (Exception ignored) {
		}
		return result;
	}

	public static Long getLongPref(Context context, String key, Long def) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike getIntPref, a type clash here is not caught and reaches the caller.
		return settings.getLong(key, def);
	}

	// User Agent web
	public static String getWebBrowserUserAgent(Context context) {
		return getStringPref(context, "webbrowser_useragent", Config.getWebBrowserUserAgentDefault());
	}

	public static void setWebBrowserUserAgent(Context context, String value) {
		putStringPref(context, "webbrowser_useragent", value);
	}

	public static String getWebBrowserUserAgentLabel(Context context) {
		String value = getWebBrowserUserAgent(context);
		// Empty or null both show the localized "default" label. The stored value itself stays
		// empty, so the Config default keeps applying.
		return TextUtils.isEmpty(value) ? context.getString(R.string.def) : value;
	}

	public static String getWebBrowserUserAgentOrDefault(Context context) {
		String value = getWebBrowserUserAgent(context);
		if (!TextUtils.isEmpty(value)) {
			return value;
		}
		// The literal "TVPlayer" is used only when both the stored value and Config's default are
		// empty or null.
		return "TVPlayer";
	}

	// User Agent player
	public static void setPlayerUserAgent(Context context, String value) {
		putStringPref(context, "base_useragent", value);
	}

	public static String getPlayerUserAgent(Context context) {
		return getStringPref(context, "base_useragent", Config.getPlayerUserAgentDefault());
	}

	public static String getPlayerUserAgentLabel(Context context) {
		String value = getPlayerUserAgent(context);
		// Same pattern as the web browser label, but the empty case reads as "by build" instead of
		// "default".
		return TextUtils.isEmpty(value) ? context.getString(R.string.by_build) : value;
	}

	public static String getPlayerUserAgentOrDefault(Context context) {
		String value = getPlayerUserAgent(context);
		if (!TextUtils.isEmpty(value)) {
			return value;
		}
		return "TVPlayer";
	}

	// Wide text in descriptions
	public static void setDescWideText(Context context, boolean value) {
		putBoolPref(context, "desc_wide_text", value);
	}

	public static boolean isDescWideText(Context context) {
		return getBoolPref(context, "desc_wide_text", Config.isDescWideTextDefault());
	}

	// Text to upcase
	public static void setUpperCase(Context context, boolean value) {
		putBoolPref(context, "upper_case", value);
		// The refresh flag is raised after the commit, so a screen that rebuilds on the flag reads
		// the new value.
		markUiRefreshPending();
	}

	public static boolean isUpperCase(Context context) {
		return getBoolPref(context, "upper_case", Config.isUpperCaseDefault());
	}

	// Descriptiopn uppercase
	public static void setDescUpperCase(Context context, boolean value) {
		putBoolPref(context, "desc_upper_case", value);
	}

	public static boolean isDescUpperCase(Context context) {
		return getBoolPref(context, "desc_upper_case", Config.isDescUpperCaseDefault());
	}

	// Menu transparension
	public static void setMenuTransparent(Context context, int value) {
		putIntPref(context, "menu_transparent", value);
		markUiRefreshPending();
	}

	public static int getMenuTransparent(Context context) {
		return PlayerPrefs.getIntPref(context, "menu_transparent", Config.getMenuTransparentDefault());
	}

	public static String getMenuTransparentLabel(Context context) {
		try {
			int value = getMenuTransparent(context);
			// The stored values 1, 2 and 3 line up with off, on and semi. For example, a stored 3
			// gives the semi-transparent label.
			int[] keys = { 1, 2, 3 };
			final int[] labels = { R.string.setting_action_menu_transparent_off, R.string.setting_action_menu_transparent_on,
					R.string.setting_action_menu_transparent_semi, };
			// If the value is not among the keys and the index comes back as -1, labels[-1]
			// throws. The catch below turns that into the "not defined" label.
			int index = UrlUtils.findIndex(keys, value, -1);
			return context.getString(labels[index]);
		} catch (Exception e) {
			e.printStackTrace();
			return context.getString(R.string.not_define);
		}
	}

	// HTTP timeout
	public static void setHttpTimeout(Context context, Integer value) {
		// The Integer is unboxed by putIntPref's int parameter.
		putIntPref(context, "http_timeout", value);
	}

	/**
	 * The default comes from Config.getHttpTimeoutDefault().
	 */
	public static Integer getHttpTimeout(Context context) {
		return PlayerPrefs.getIntPref(context, "http_timeout", Config.getHttpTimeoutDefault());
	}

	// Split playlist
	public static void setSplitPlaylist(Context context, boolean value) {
		putBoolPref(context, "split_playlist", value);
		markUiRefreshPending();
	}

	public static boolean isSplitPlaylist(Context context) {
		return getBoolPref(context, "split_playlist", Config.isSplitPlaylistDefault());
	}

	// Focus on full list of channels instead of categories
	public static void setFocusFullList(Context context, boolean value) {
		putBoolPref(context, "focus_fulllist", value);
	}

	public static boolean isFocusFullList(Context context) {
		return getBoolPref(context, "focus_fulllist", Config.isFocusFullListDefault());
	}

	// ac3 audiocodec
	public static void setEnableAc3(Context context, boolean isEnable) {
		putBoolPref(context, "enable_ac3", isEnable);
	}

	public static boolean isEnableAc3(Context context) {
		return getBoolPref(context, "enable_ac3", Config.isEnableAc3Default());
	}
	// Voice player
	public static void setVoicePreferred(Context context, boolean value) {
		putBoolPref(context, "voice_preffer", value);
	}

	/**
	 * The default depends on the Context through Config.isVoiceSearchAllowed.
	 */
	public static boolean isVoicePreferred(Context context) {
		// The default is computed on every call, so with no stored value the result can change
		// with the device state that Config reads.
		return getBoolPref(context, "voice_preffer", Config.isVoiceSearchAllowed(context));
	}

	// Last channel
	public static void setLastChannel(Context context, ChannelCopy channel, boolean isPlaying) {
		// A null channel leaves the stored last channel unchanged. The isPlaying argument is not
		// stored.
		if (channel != null) {
			putStringPref(context, "last_channel", channel.getKey());
		}
	}

	public static String getLastChannel(Context context) {
		// The empty string means "no last channel". hasLastChannel instead checks whether the key
		// exists at all.
		return getStringPref(context, "last_channel", "");
	}

	public static boolean hasLastChannel(Context context) {
		return hasPref(context, "last_channel");
	}

	// Select last toggled channel
	public static void setPlayLastChannel(Context context, boolean isEnable) {
		putBoolPref(context, "play_last_channel", isEnable);
	}

	public static boolean isPlayLastChannel(Context context) {
		return getBoolPref(context, "play_last_channel", Config.isPlayLastChannelDefault());
	}

	// Hide navigation bar
	public static void setHideNavigationBar(Context context, boolean isEnable) {
		putBoolPref(context, "hide_navigation_bar", isEnable);
	}

	public static boolean isHideNavigationBar(Context context) {
		return getBoolPref(context, "hide_navigation_bar", Config.isHideNavigationBarDefault());
	}

	// Prev channel
	public static void setPrevChannel(Context context, String value) {
		putStringPref(context, "prev_channel", value);
	}

	public static String getPrevChannel(Context context) {
		return getStringPref(context, "prev_channel", "");
	}

	public static boolean hasPrevChannel(Context context) {
		return hasPref(context, "prev_channel");
	}

	// Stores the last channel as previous unless it is the given channel, then clears the last channel
	public static void restorePrevChannel(Context context, ChannelCopy channel) {
		String last = getLastChannel(context);
		String prev = getPrevChannel(context);
		// Trace: last "A", prev "B", channel key "C" makes prev "A". With channel key "A", or prev
		// already "A", or last empty, prev stays as it was.
		if (channel != null && !TextUtils.isEmpty(last) && !last.equals(prev) && !channel.getKey().equals(last)) {
			setPrevChannel(context, last);
		}
		// The last channel is removed in every case, including a null channel. After this call,
		// hasLastChannel is false until setLastChannel runs again.
		removePref(context, "last_channel");
	}

	// Wide text
	public static void setWideText(Context context, boolean value) {
		putBoolPref(context, "wide_text", value);
		markUiRefreshPending();
	}

	public static boolean isWideText(Context context) {
		return getBoolPref(context, "wide_text", Config.isWideTextDefault());
	}

	// Age limit
	public static String getAgeLimitSystem(Context context) {
		return getStringPref(context, "agelimit_system", Config.getAgeLimitSystemDefault());
	}

	public static void setAgeLimitSystem(Context context, String val) {
		putStringPref(context, "agelimit_system", val);
	}

	// Language
	public static String getLanguage(Context context) {
		return getStringPref(context, "lang", Config.getLanguageDefault());
	}

	public static String getLanguageName(Context context) {
		try {
			// The values and labels arrays must be parallel and equally long, because one index is
			// used for both.
			final String[] values = context.getResources().getStringArray(R.array.set_language_values);
			final String[] labels = context.getResources().getStringArray(R.array.set_language);
			// The fallback index 0 makes an unknown language code show the first label. Other
			// failures show the "not defined" label.
			int index = UrlUtils.findIndex(values, getLanguage(context), 0);
			return labels[index];
		} catch (Exception e) {
			e.printStackTrace();
			return context.getString(R.string.not_define);
		}
	}

	public static void setLanguage(Context context, String language) {
		putStringPref(context, "lang", language);
	}

	// Refresh interval for epg
	public static int getEpgRefreshHours(Context context) {
		return PlayerPrefs.getIntPref(context, "epgs_refresh", Config.getEpgRefreshHoursDefault());
	}

	public static void setEpgRefreshHours(Context context, int value) {
		putIntPref(context, "epgs_refresh", value);
		// The interval is committed before the work is requested, so anything the request reads
		// sees the new number of hours.
		EpgCheckerWork.requestDelayedWork();
	}

	// Refresh interval for playlists
	public static int getPlaylistsRefreshHours(Context context) {
		return PlayerPrefs.getIntPref(context, "playlists_refresh", Config.getPlaylistsRefreshHoursDefault());
	}

	public static void setPlaylistsRefreshHours(Context context, int value) {
		putIntPref(context, "playlists_refresh", value);
		// Changing the playlist interval reschedules the playlist checker straight away, in the
		// same way as the EPG interval above.
		PlaylistCheckerWork.schedulePlaylistCheck();
	}

	// TimeZone
	public static void setTimeZone(Context context, String value) {
		// The time manager is reset before the new id is written.
		ApplicationBase.getTimeManager().reset();
		putStringPref(context, "time_timezone", value);
	}

	public static String getTimeZoneLabel(Context context) {
		String tzId = getTimeZoneId(context);
		if (!TextUtils.isEmpty(tzId)) {
			// TimeZone.getTimeZone returns GMT for an id it does not know, so an unknown stored id
			// is labeled as GMT, not left blank.
			TimeZone tz = TimeZone.getTimeZone(tzId);
			// The offset is taken at the current instant, so it includes daylight saving when that
			// is in effect. The display name uses the default locale.
			return tz.getDisplayName().concat(" ").concat(TimeFormatter.formatGmtOffset(tz.getOffset(Calendar.getInstance().getTimeInMillis())));
		} else {
			return context.getString(R.string.def);
		}
	}

	public static String getTimeZoneId(Context context) {
		return getStringPref(context, "time_timezone", Config.getTimeZoneIdDefault());
	}

	// Ignore errors in epg
	public static void setIgnoreEpgError(Context context, boolean chk) {
		putBoolPref(context, "ignore_epgerror", chk);
	}

	public static boolean isIgnoreEpgError(Context context) {
		return getBoolPref(context, "ignore_epgerror", Config.isIgnoreEpgErrorDefault());
	}

	// Show ads icon
	public static void setShowAdsIcon(Context context, boolean isShow) {
		putBoolPref(context, "show_ads_icon", isShow);
	}

	public static boolean isShowAdsIcon(Context context) {
		return getBoolPref(context, "show_ads_icon", Config.isShowAdsIconDefault());
	}

	public static boolean isAdsIconFor(Context context, ChannelCopy channel) {
		// The icon shows only when the channel is non-null, the channel carries the flag, and the
		// global switch is on. The other icon checks below follow the same three-part rule.
		return channel != null && channel.isAdsIcon() && isShowAdsIcon(context);
	}

	// Show subtitle menu icon
	public static void setShowSubtitleIcon(Context context, boolean isShow) {
		putBoolPref(context, "show_subtitle_icon", isShow);
	}

	public static boolean isShowSubtitleIcon(Context context) {
		return getBoolPref(context, "show_subtitle_icon", Config.isShowSubtitleIconDefault());
	}

	public static boolean isSubtitleIconFor(Context context, ChannelCopy channel) {
		return channel != null && channel.isSubtitleIcon() && PlayerPrefs.isShowSubtitleIcon(context);
	}

	// Show action icon
	public static void setShowActionIcon(Context context, boolean isShow) {
		putBoolPref(context, "show_action_icon", isShow);
	}

	public static boolean isShowActionIcon(Context context) {
		return getBoolPref(context, "show_action_icon", Config.isShowActionIconDefault());
	}

	public static boolean isActionIconFor(Context context, ChannelCopy channel) {
		return channel != null && channel.isActionIcon() && PlayerPrefs.isShowActionIcon(context);
	}

	// Show audiotrack menu icon
	public static void setShowAudiotrackIcon(Context context, boolean isShow) {
		putBoolPref(context, "show_audiotrack_icon", isShow);
	}

	public static boolean isShowAudiotrackIcon(Context context) {
		return getBoolPref(context, "show_audiotrack_icon", Config.isShowAudiotrackIconDefault());
	}

	public static boolean isAudiotrackIconFor(Context context, ChannelCopy channel) {
		return channel != null && channel.isAudioTrackIcon() && PlayerPrefs.isShowAudiotrackIcon(context);
	}

	// Show catchup menu icon
	public static void setShowCatchupIcon(Context context, boolean isShow) {
		putBoolPref(context, "show_catchup_icon", isShow);
	}

	public static boolean isShowCatchupIcon(Context context) {
		return getBoolPref(context, "show_catchup_icon", Config.isShowCatchupIconDefault());
	}

	public static boolean isCatchupIconFor(Context context, ChannelCopy channel) {
		return channel != null && channel.isCatchupIcon() && PlayerPrefs.isShowCatchupIcon(context);
	}

	// Show extended time
	public static void setShowExtendedTime(Context context, boolean isShow) {
		putBoolPref(context, "show_extended_time", isShow);
	}

	public static boolean isShowExtendedTime(Context context) {
		return getBoolPref(context, "show_extended_time", Config.isShowExtendedTimeDefault());
	}

	// Flag stored under the engine library's key
	public static void setLibraryFlag(Context context, boolean isShow) {
		// The key is the constant l.c from the engine library, so this flag shares its storage
		// entry with whatever else reads that key.
		putBoolPref(context, l.c, isShow);
		markUiRefreshPending();
	}

	public static boolean isLibraryFlagEnabled(Context context) {
		return getBoolPref(context, l.c, Config.isLibraryFlagDefault());
	}

	// Show Parent control menu icon
	public static void setShowParentControlIcon(Context context, boolean isShow) {
		putBoolPref(context, "show_parentcontrol_icon", isShow);
	}

	public static boolean isShowParentControlIcon(Context context) {
		return getBoolPref(context, "show_parentcontrol_icon", Config.isShowParentControlIconDefault());
	}

	public static boolean isParentControlIconFor(Context context, ChannelCopy channel) {
		return channel != null && channel.isParentControlIcon() && PlayerPrefs.isShowParentControlIcon(context);
	}

	// Show app
	public static void setShowApp(Context context, boolean isShow) {
		putBoolPref(context, "show_app", isShow);
		markUiRefreshPending();
	}

	public static boolean isShowApp(Context context) {
		return getBoolPref(context, "show_app", Config.isShowAppDefault());
	}

	// Show Teletext menu icon
	public static void setShowTeletextIcon(Context context, boolean isShow) {
		putBoolPref(context, "show_teletext_icon", isShow);
	}

	public static boolean isShowTeletextIcon(Context context) {
		return getBoolPref(context, "show_teletext_icon", Config.isShowTeletextIconDefault());
	}

	public static boolean isTeletextIconFor(Context context, ChannelCopy channel) {
		return channel != null && channel.isTeletextIcon() && PlayerPrefs.isShowTeletextIcon(context);
	}

	// Show player
	public static void setShowPlayer(Context context, boolean isShow) {
		putBoolPref(context, "show_player", isShow);
	}

	public static boolean isShowPlayer(Context context) {
		return getBoolPref(context, "show_player", Config.isShowPlayerDefault());
	}

	// Logging
	public static void setLogging(Context context, boolean isChecked) {
		putBoolPref(context, "is_logging", isChecked);
	}

	public static boolean isLogging(Context context) {
		// The default is a literal false here, not a value from Config, so logging stays off until
		// it is turned on.
		return getBoolPref(context, "is_logging", false);
	}

	// Epg list
	public static void setEpgList(Context context, boolean isChecked) {
		putBoolPref(context, "epg_list", isChecked);
	}

	public static boolean isEpgList(Context context) {
		return getBoolPref(context, "epg_list", Config.isEpgListDefault());
	}

	// Details block for event
	public static void setEpgDetails(Context context, boolean isChecked) {
		putBoolPref(context, "epg_details", isChecked);
	}

	public static boolean isEpgDetails(Context context) {
		return getBoolPref(context, "epg_details", Config.isEpgDetailsDefault());
	}

	// Debug messages
	public static void setDebugMessages(Context context, boolean value) {
		putBoolPref(context, "debug_messages", value);
	}

	public static boolean isDebugMessages(Context context) {
		// The default comes from DeviceUtils instead of Config.
		return getBoolPref(context, "debug_messages", DeviceUtils.isDebugDefault());
	}

	// Local Epg
	public static void setLocalEpg(Context context, boolean isChecked) {
		putBoolPref(context, "local_epg", isChecked);
	}

	public static boolean isLocalEpg(Context context) {
		return getBoolPref(context, "local_epg", Config.isLocalEpgDefault());
	}

	// Open links in external browser
	public static void setExternalBrowser(Context context, boolean isChecked) {
		putBoolPref(context, "external_browser", isChecked);
	}

	public static boolean isExternalBrowser(Context context) {
		return getBoolPref(context, "external_browser", Config.isExternalBrowserDefault());
	}

	// Aspect
	public static void setDefaultAspect(Context context, int newValue) {
		putIntPref(context, "default_aspect", newValue);
	}

	public static int getDefaultAspect(Context context) {
		// This is the global aspect. getAspect below holds the per-channel override.
		return PlayerPrefs.getIntPref(context, "default_aspect", Config.getDefaultAspectDefault());
	}

	public static boolean hasAspect(Context context, ChannelCopy channel) {
		return hasPref(context, aspectKey(channel));
	}

	/**
	 * channel must be non-null here, unlike playerKey and audioTrackKey. Like them the key uses
	 * getKey (source and name), which stays the same when a reload gives the channel a new row id.
	 */
	public static String aspectKey(ChannelCopy channel) {
		return "aspect_" + channel.getKey();
	}

	public static void setAspect(Context context, ChannelCopy channel, int newValue) {
		putIntPref(context, aspectKey(channel), newValue);
	}

	public static boolean removeAspect(Context context, ChannelCopy channel) {
		return removePref(context, aspectKey(channel));
	}

	public static int getAspect(Context context, ChannelCopy channel) {
		// -1 is returned when the channel has no aspect of its own. hasAspect answers the same
		// question without reading the value.
		return PlayerPrefs.getIntPref(context, aspectKey(channel), -1);
	}

	// AudioTrack
	public static boolean hasAudioTrack(Context context, ChannelCopy channel, String player) {
		return hasPref(context, audioTrackKey(channel, player));
	}

	/**
	 * The key contains the player name, so the same channel keeps a separate track per player, for
	 * example "audiotrack_" + player + "_" + key. A null channel or player collapses to the empty
	 * key.
	 */
	public static String audioTrackKey(ChannelCopy channel, String player) {
		return (channel == null || player == null) ? "" : "audiotrack_".concat(player).concat("_").concat(channel.getKey());
	}

	public static void setAudioTrack(Context context, ChannelCopy channel, String player, int newValue) {
		putIntPref(context, audioTrackKey(channel, player), newValue);
	}

	public static int getAudioTrackIndex(Context context, ChannelCopy channel, String player) {
		// -1 means no track is stored for this channel and player pair, or the key collapsed to ""
		// and nothing was ever written there.
		return PlayerPrefs.getIntPref(context, audioTrackKey(channel, player), -1);
	}

	// NavigationBack
	public static void setNavigationBack(Context context, ChannelSwapSetting value) {
		// Enum-like settings are stored as their getValue string and rebuilt with fromName. The
		// four navigation settings use the same pattern.
		putStringPref(context, "navigation_back", value.getValue());
	}

	public static ChannelSwapSetting getNavigationBack(Context context) {
		// When nothing is stored, the Config default name goes through the same fromName lookup as
		// a stored name.
		return ChannelSwapSetting.fromName(getStringPref(context, "navigation_back", Config.getNavigationBackDefault()));
	}

	// NavigationMenu
	public static void setNavigationMenu(Context context, EpgActionSetting value) {
		putStringPref(context, "navigation_menu", value.getValue());
	}

	public static EpgActionSetting getNavigationMenu(Context context) {
		return EpgActionSetting.fromName(getStringPref(context, "navigation_menu", Config.getNavigationMenuDefault()));
	}

	// NavigationLeftRight
	public static void setNavigationLeftRight(Context context, DpadSetting value) {
		putStringPref(context, "navigation_leftright", value.getValue());
	}

	public static DpadSetting getNavigationLeftRight(Context context) {
		return DpadSetting.fromName(getStringPref(context, "navigation_leftright", Config.getNavigationLeftRightDefault()));
	}

	// NavigationOk
	public static void setNavigationOk(Context context, PlaylistActionSetting value) {
		putStringPref(context, "navigation_ok", value.getValue());
	}

	public static PlaylistActionSetting getNavigationOk(Context context) {
		return PlaylistActionSetting.fromName(getStringPref(context, "navigation_ok", Config.getNavigationOkDefault()));
	}

	// Start on boot
	public static void setStartBoot(Context context, boolean newValue) {
		putBoolPref(context, "start_boot", newValue);
	}

	public static boolean isStartOnBoot(Context context) {
		return getBoolPref(context, "start_boot", Config.isStartOnBootDefault());
	}

	// Timestamp on start app
	public static void setAppStartTime(Context context, long timeStamp) {
		putLongPref(context, "time_app_start", timeStamp);
		// Recording the start time also reschedules the playlist check.
		PlaylistCheckerWork.schedulePlaylistCheck();
	}

	// Epg depth, stored in seconds
	public static long getEpgDepthPastMillis(Context context) {
		// The Config default is also treated as seconds. For example, 86400 becomes 86,400,000 ms
		// after the multiply below.
		long result = getLongPref(context, depthEpgPastKey, Long.valueOf(Config.getEpgDepthPastDefault()));
		// The multiply is done in long, so large second counts do not overflow int.
		return result * 1000L;
	}

	public static void setEpgDepthPast(Context context, long valueInSeconds) {
		// Callers must pass seconds. Passing milliseconds would be multiplied by 1000 again when
		// read.
		putLongPref(context, depthEpgPastKey, Long.valueOf(valueInSeconds));
	}

	public static long getEpgDepthFutureMillis(Context context) {
		long result = getLongPref(context, depthEpgFutureKey, Long.valueOf(Config.getEpgDepthFutureDefault()));
		// Same seconds-to-milliseconds conversion as the past depth, read from its own key and
		// default.
		return result * 1000L;
	}

	public static void setEpgDepthFuture(Context context, long valueInSeconds) {
		putLongPref(context, depthEpgFutureKey, Long.valueOf(valueInSeconds));
	}

	public static void markUiRefreshPending() {
		uiRefreshPending = true;
		// The toast uses the application context, so it can be shown from any setter without an
		// Activity. It appears on every call, even when the flag was already set.
		ToastHelper.show(ApplicationBase.getAppContext(), R.string.toast_need_refresh_UI);
	}

	public static boolean isUiRefreshPending() {
		return uiRefreshPending;
	}

	public static void clearUiRefreshPending() {
		// Only this call resets the flag. It should run once the UI has been rebuilt, or later
		// changes would show no new need to refresh.
		uiRefreshPending = false;
	}

	public static long getRefreshIntervalMillis() {
		// 30 minutes
		return 1000 * 60 * 30;
	}

	// The larger of the past epg depth and the given depth
	public static long getMaxDepthMillis(Context context, long futureCacheDepth) {
		// Example: a past depth of 86,400,000 ms and futureCacheDepth of 3,600,000 gives
		// 86,400,000. The argument must already be in milliseconds to compare correctly.
		return Math.max(getEpgDepthPastMillis(context), futureCacheDepth);
	}

}
