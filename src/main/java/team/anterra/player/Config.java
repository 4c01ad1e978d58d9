/*
 * Holds this build's fixed switches and defaults as static methods, most of which return
 * constants. Each service list URL is a file name appended to getOperatorBase, so one system
 * property moves all of them at once. resolveUrl turns relative links from those lists into
 * absolute ones against the same base. Only the player and voice-search checks change at runtime,
 * reading the current device limit rules from LimitLiveData.
 */
package team.anterra.player;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;

import app.player.PlayerType;
import team.anterra.player.limits.LimitLiveData;
import team.anterra.player.limits.rules.LimitEntry;
import team.anterra.player.limits.rules.LimitRules;
import team.anterra.player.settings.ChannelSwapSetting;
import team.anterra.player.settings.DpadSetting;
import team.anterra.player.settings.EpgActionSetting;
import team.anterra.player.settings.PlaylistActionSetting;

/**
 * Configuration of this build: feature switches, the operator's service addresses and the defaults
 * of the PlayerPrefs keys. Every operator address lies under one base address, read from the
 * system property "operator.base"; the time server from "ntp.host".
 */
public class Config {

	/**
	 * Fallback base when "operator.base" is not set; the trailing slash keeps appended file names
	 * and URI.resolve results inside the source folder.
	 */
	public static final String OPERATOR_BASE = "http://iptv.provider.example/source/";
	public static final String NTP_HOST = "time.provider.example";

	public static String getOperatorBase() {
		return System.getProperty("operator.base", OPERATOR_BASE);
	}

	/**
	 * Trims the address; a relative path (no scheme, no blanks, a folder or a file name with an
	 * extension) is taken from the operator base. Anything else, as a phone number or a price, is
	 * kept as it is. Null stays null.
	 */
	public static String resolveUrl(String url) {
		if (url == null)
			return null;
		url = url.trim();
		if (url.matches("[^\\s:@]*(/[^\\s:@]*|\\.[A-Za-z]\\w{0,4})")) {
			try {
				return URI.create(getOperatorBase()).resolve(url).toString();
			} catch (Exception e) {
				// If the base or the path is not a valid URI, the trimmed text is returned below
				// unchanged.
				e.printStackTrace();
			}
		}
		return url;
	}

	// Operator lists
	public static boolean isCloudChannelsEnabled() { return true; }
	public static String getCloudChannelsUrl() { return getOperatorBase() + "serv_list_channels.txt"; }
	public static boolean isEpgSourcesUrlEnabled() { return true; }
	public static String getEpgSourcesUrl() { return getOperatorBase() + "serv_list_epg_sources.txt"; }
	public static boolean isCustomEpgSourcesEnabled() { return true; }
	public static boolean isLimitsEnabled() { return true; }
	public static String getLimitsSource() { return getOperatorBase() + "serv_list_limits.txt"; }
	public static boolean isRawLimitsDisabled() { return false; }
	public static boolean isRemoteLimitsDisabled() { return false; }
	public static boolean isAppRecommendationsEnabled() { return true; }
	public static boolean isAppSourcesEnabled() { return true; }
	public static String getAppSourcesUrl() { return getOperatorBase() + "serv_list_apps.txt"; }
	/**
	 * 6 * 60 * 60 = 21600 seconds, six hours.
	 */
	public static long getRefreshIntervalSeconds() { return 6 * 60 * 60; }
	public static boolean isDealsEnabled() { return true; }
	public static boolean isSourcesDealsEnabled() { return true; }
	public static String getSourcesDealsUrl() { return getOperatorBase() + "serv_list_deals.txt"; }
	public static long getSourcesDealsRefreshSeconds() { return 6 * 60 * 60; }
	public static boolean isForceRefresh() { return false; }
	public static boolean isAccountEnabled() { return true; }
	public static String getAccountSourcesUrl() { return getOperatorBase() + "serv_list_account.txt"; }
	/**
	 * The base is joined to a non-empty file name, so this is true whatever the base is.
	 */
	public static boolean hasAccountSourcesUrl() { return !TextUtils.isEmpty(getAccountSourcesUrl()); }
	public static boolean isBundledAccountAllowed() { return true; }
	public static boolean isBaseMessagesEnabled() { return true; }
	public static boolean isMiddlewareMessagesEnabled() { return true; }
	public static boolean isMultibrandingEnabled() { return true; }
	public static String getMultibrandingSourcesUrl() { return getOperatorBase() + "serv_list_contacts.txt"; }
	public static boolean isLinkCheckEnabled() { return true; }
	public static String getCheckSourcesUrl() { return getOperatorBase() + "serv_list_check_sources.txt"; }
	/**
	 * Same system-property override as the operator base, falling back to NTP_HOST.
	 */
	public static String getNtpServerUrl() { return System.getProperty("ntp.host", NTP_HOST); }
	public static boolean isStatusUnknownByDefault() { return true; }

	// Playlist conversion of user ("P") and operator ("PO") playlists
	public static boolean isPEnabled() { return false; }
	public static boolean isPOEnabled() { return false; }

	// Player screen: the EPG list and EPG details settings
	public static boolean isEpgListEnabled(Context context) { return PlayerPrefs.isEpgList(context); }
	public static boolean isEpgDetailsEnabled(Context context) { return PlayerPrefs.isEpgDetails(context); }
	public static boolean isDecoderSwitchEnabled() { return true; }
	public static boolean isExtraRowsEnabled() { return true; }

	/**
	 * Null until LimitLiveData holds an entry, and the entry's rules may also be null; both cases
	 * mean no limits apply.
	 */
	private static LimitRules currentRules() {
		LimitEntry entry = LimitLiveData.getInstance().getValue();
		return entry != null ? entry.rules : null;
	}

	/**
	 * A player is allowed unless it is null or the device limits disable it.
	 */
	public static boolean isPlayerAllowed(PlayerType player) {
		LimitRules rules = currentRules();
		// rules.decoders is a deny list: a listed player is refused, and missing rules or a
		// missing list allow every non-null player.
		return player != null && (rules == null || rules.decoders == null || !rules.decoders.contains(player));
	}

	public static PlayerType getPreferredPlayer() {
		// ExoPlayer wins when allowed; otherwise MediaPlayer is returned without being checked
		// against the limits, so a caller still gets a player when both are listed.
		return isPlayerAllowed(PlayerType.EXOPLAYER) ? PlayerType.EXOPLAYER : PlayerType.MEDIAPLAYER;
	}

	/**
	 * Voice search is preferred unless the device limits disable it.
	 */
	public static boolean isVoiceSearchAllowed(Context context) {
		LimitRules rules = currentRules();
		// The context is unused; the answer depends only on the voiceSearch rule's disabled flag.
		return rules == null || rules.voiceSearch == null || !rules.voiceSearch.disabled;
	}

	// Defaults of the PlayerPrefs keys
	public static String getAmpTag() { return "AMP"; }
	public static int getDelayMs() { return 0; }
	public static String getWebBrowserUserAgentDefault() { return ""; }
	public static String getPlayerUserAgentDefault() { return ""; }
	public static boolean isDescWideTextDefault() { return false; }
	public static boolean isUpperCaseDefault() { return false; }
	public static boolean isDescUpperCaseDefault() { return false; }
	/**
	 * 3 picks the semi-transparent menu background in BackgroundUtils.getMenuColor.
	 */
	public static int getMenuTransparentDefault() { return 3; }
	public static int getHttpTimeoutDefault() { return 15; }
	public static boolean isSplitPlaylistDefault() { return false; }
	public static boolean isFocusFullListDefault() { return false; }
	public static boolean isEnableAc3Default() { return true; }
	public static boolean isPlayLastChannelDefault() { return true; }
	public static boolean isHideNavigationBarDefault() { return true; }
	public static boolean isWideTextDefault() { return false; }
	public static String getAgeLimitSystemDefault() { return ""; }
	public static String getLanguageDefault() { return ""; }
	public static int getEpgRefreshHoursDefault() { return 24; }
	public static int getPlaylistsRefreshHoursDefault() { return 12; }
	public static String getTimeZoneIdDefault() { return ""; }
	public static boolean isIgnoreEpgErrorDefault() { return false; }
	public static boolean isShowAdsIconDefault() { return true; }
	public static boolean isShowSubtitleIconDefault() { return true; }
	public static boolean isShowActionIconDefault() { return true; }
	public static boolean isShowAudiotrackIconDefault() { return true; }
	public static boolean isShowCatchupIconDefault() { return true; }
	public static boolean isShowExtendedTimeDefault() { return false; }
	public static boolean isLibraryFlagDefault() { return false; }
	public static boolean isShowParentControlIconDefault() { return true; }
	public static boolean isShowAppDefault() { return true; }
	public static boolean isShowTeletextIconDefault() { return true; }
	public static boolean isShowPlayerDefault() { return true; }
	public static boolean isEpgListDefault() { return true; }
	public static boolean isEpgDetailsDefault() { return true; }
	public static boolean isLocalEpgDefault() { return false; }
	public static boolean isExternalBrowserDefault() { return true; }
	public static int getDefaultAspectDefault() { return 0; }
	/**
	 * The four navigation defaults take the stored string of each setting type's own default
	 * entry, so they follow those types rather than a literal here.
	 */
	public static String getNavigationBackDefault() { return ChannelSwapSetting.getDefault().getValue(); }
	public static String getNavigationMenuDefault() { return EpgActionSetting.getDefault().getValue(); }
	public static String getNavigationLeftRightDefault() { return DpadSetting.getDefault().getValue(); }
	public static String getNavigationOkDefault() { return PlaylistActionSetting.getDefault().getValue(); }
	public static boolean isStartOnBootDefault() { return false; }
	/**
	 * Seconds: 3 * 24 * 60 * 60 = 259200, three days back; the future depth uses the same span
	 * forward.
	 */
	public static long getEpgDepthPastDefault() { return 3 * 24 * 60 * 60; }
	public static long getEpgDepthFutureDefault() { return 3 * 24 * 60 * 60; }

}
