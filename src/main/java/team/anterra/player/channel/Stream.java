/*
 * Holds one playable URL with its per-stream settings: aspect and crop, audio track, radio flag,
 * catch-up configuration, preferred player, user agent, and flags for feature icons. Channel fills
 * it from the streams table through the setters and writes it back by reading the package-visible
 * fields directly. ChannelCopy asks the first stream of a channel for its catch-up and icon
 * answers.
 */
package team.anterra.player.channel;

import android.text.TextUtils;

import app.player.PlayerType;

import java.io.Serializable;

import team.anterra.player.Config;
import team.anterra.player.epg.CatchupUtils;

public class Stream implements Serializable {
    String url;
    String aspect;
    int audioTrack;
    int cropLeft;
    int cropRight;
    int cropTop;
    int cropBottom;
    boolean isRadio;

    /**
     * catchupType selects the CatchupUtils used by getCatchupUtils and hasCatchup; catchupEnable
     * and catchupSeconds are read separately by ChannelCopy.
     */
    String catchupTemplate;
    String catchupHost;
    String catchupUrl;
    String catchupType;
    int catchupSeconds;
    boolean catchupEnable;

    String channelNick;
    /**
     * Short player name, parsed only when getPlayerType is called.
     */
    String playerType;

    boolean isCatchupIcon;
    boolean isAudioTrackIcon;
    boolean isParentControlIcon;
    boolean isSubtitleIcon;
    boolean isActionIcon;
    boolean isTeletextIcon;
    boolean isAdsIcon;

    String userAgent;

    public Stream(String url) {
        this.url = url;
    }

    public void setAudioTrack(int audioTrack) {
        this.audioTrack = audioTrack;
    }

    public void setAspect(String aspect) {
        this.aspect = aspect;
    }

    public void setActionIcon(boolean actionIcon) {
        isActionIcon = actionIcon;
    }

    public boolean isActionIcon() {
        return isActionIcon;
    }

    public void setCatchupSeconds(int catchupSeconds) {
        this.catchupSeconds = catchupSeconds;
    }

    public void setCatchupHost(String catchupHost) {
        this.catchupHost = catchupHost;
    }

    public void setAdsIcon(boolean adsIcon) {
        isAdsIcon = adsIcon;
    }

    public boolean isAdsIcon() {
        return isAdsIcon;
    }

    public String getAspect() {
        return aspect;
    }

    public void setCropBottom(int cropBottom) {
        this.cropBottom = cropBottom;
    }

    public void setCatchupTemplate(String catchupTemplate) {
        this.catchupTemplate = catchupTemplate;
    }

    public void setAudioTrackIcon(boolean audioTrackIcon) {
        isAudioTrackIcon = audioTrackIcon;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public void setCatchupType(String catchupType) {
        this.catchupType = catchupType;
    }

    public void setCatchupEnable(boolean catchupEnable) {
        this.catchupEnable = catchupEnable;
    }

    public boolean isAudioTrackIcon() {
        return isAudioTrackIcon;
    }

    /**
     * Null becomes an empty string here, as in getCatchupUrl and getChannelNick, while
     * getUserAgent returns null unchanged.
     */
    public String getCatchupHost() {
        return catchupHost == null ? "" : catchupHost;
    }

    public void setCropRight(int cropRight) {
        this.cropRight = cropRight;
    }

    public void setCatchupUrl(String catchupUrl) {
        this.catchupUrl = catchupUrl;
    }

    public void setCatchupIcon(boolean catchupIcon) {
        isCatchupIcon = catchupIcon;
    }

    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    public void setChannelNick(String channelNick) {
        this.channelNick = channelNick;
    }

    public void setRadio(boolean radio) {
        isRadio = radio;
    }

    public boolean isCatchupIcon() {
        return isCatchupIcon;
    }

    /**
     * Formats the raw template with the CatchupUtils chosen by catchupType.
     */
    public String getFormattedCatchupUrl() {
        return getCatchupUtils().formatTemplate(this.catchupTemplate);
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public void setParentControlIcon(boolean parentControlIcon) {
        isParentControlIcon = parentControlIcon;
    }

    public int getCatchupSeconds() {
        return this.catchupSeconds;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSubtitleIcon(boolean subtitleIcon) {
        isSubtitleIcon = subtitleIcon;
    }

    public CatchupUtils getCatchupUtils() {
        // The strategy is chosen from catchupType on every call, so a later setCatchupType changes
        // the result.
        return CatchupUtils.fromCode(this.catchupType);
    }

    public void setTeletextIcon(boolean teletextIcon) {
        isTeletextIcon = teletextIcon;
    }

    public String getCatchupUrl() {
        return catchupUrl == null ? "" : catchupUrl;
    }

    public String getChannelNick() {
        return channelNick == null ? "" : channelNick;
    }

    public boolean isParentControlIcon() {
        return isParentControlIcon;
    }

    public boolean isSubtitleIcon() {
        return isSubtitleIcon;
    }

    public boolean isTeletextIcon() {
        return isTeletextIcon;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Returns null for an empty name, an unrecognised name (parsed with null as the default) or a
     * player that Config does not allow. ChannelCopy then falls back to the default player.
     */
    public PlayerType getPlayerType() {
        if (!TextUtils.isEmpty(playerType)) {
            PlayerType playerType = PlayerType.fromShortNameOrDefault(this.playerType, null);
            if (Config.isPlayerAllowed(playerType))
                return playerType;
        }

        return null;
    }

    /**
     * True when catchupType maps to any strategy other than NO; this is independent of the
     * catchupEnable flag returned by isCatchupEnabled.
     */
    public boolean hasCatchup() {
        return CatchupUtils.fromCode(this.catchupType) != CatchupUtils.NO;
    }

    public boolean isCatchupEnabled() {
        return this.catchupEnable;
    }
}
