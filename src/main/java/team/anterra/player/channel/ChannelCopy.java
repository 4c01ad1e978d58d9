/*
 * Holds a serializable snapshot of a channel for playback: it copies a Series' fields, episodes,
 * images and badges plus the source id, and can merge further channels into itself. Player choice,
 * catch-up checks and the feature icons are answered from the first episode. A stored per-channel
 * player preference wins over the stream's own player type, and the default player comes last.
 */
package team.anterra.player.channel;

import android.content.Context;
import android.text.TextUtils;

import app.player.PlayerType;

import java.io.Serializable;
import java.util.ArrayList;

import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.epg.CatchupUtils;
import team.anterra.player.ui.Badge;

public class ChannelCopy extends Series implements Serializable {
    /**
     * Boxed so getKey can omit it when null; copyFromChannel sets it to 0.
     */
    private Long sourceId;

    public ChannelCopy(Channel channel) {
        copyFromSeries(channel);
        sourceId = channel.sourceId;
    }

    /**
     * Tries the stored preference for this channel first, then the first stream's player type when
     * it is set and allowed, then the default player.
     */
    public PlayerType getPlayerType(Context context) {
        if (PlayerPrefs.hasPlayerPref(context, this))
            return PlayerPrefs.getPlayer(context, this);

        Stream firstEpisode = this.getFirstEpisode();
        if (firstEpisode != null) {
            PlayerType type = firstEpisode.getPlayerType();
            if (type != null)
                return type;
        }

        return PlayerPrefs.getDefaultPlayer(context);
    }

    public String getCatchupUrl(Long from, Long to) {
        // Requires at least one episode; the URL is built by the CatchupUtils chosen from the
        // first stream's catchup type.
        Stream firstEpisode = this.getFirstEpisode();
        return firstEpisode.getCatchupUtils().buildCatchupUrl(firstEpisode, from, to);
    }

    /**
     * Compares ids only and returns false when the other channel or its id is null; this.id must
     * be non-null.
     */
    public boolean isSameChannel(ChannelCopy channel) {
        if (channel == null || channel.id == null)
            return false;

        return this.id.equals(channel.id);
    }

    /**
     * Lists are cleared before adding, so repeated calls replace the content rather than
     * accumulate it. Streams and badges are added by reference and stay shared with the source
     * Series.
     */
    public void copyFromSeries(Series series) {
        this.id = series.id;
        this.subtitle = series.subtitle;
        this.hasArchive = series.hasArchive;
        this.archivePastDuration = series.archivePastDuration;
        this.archiveFutureDuration = series.archiveFutureDuration;
        this.archivePeriodDuration = series.archivePeriodDuration;
        this.title = series.title;
        this.description = series.description;
        this.orderPos = series.orderPos;

        if (this.episodes != null) this.episodes.clear();
        this.addEpisodes(series.episodes);

        if (this.images != null) this.images.clear();
        this.addImages(series.images);

        if (this.badges != null) this.badges.clear();
        this.addBadges(series.badges);
    }

    public void copyFromChannel(Channel channel) {
        // Merges in another channel. The names are joined with a bullet, so "Sport" and "Sport HD"
        // become "Sport • Sport HD", and its streams and images are appended. sourceId becomes 0
        // because the merged copy no longer belongs to one source. Badges are not merged.
        this.subtitle = this.subtitle.concat(" \u2022 ").concat(channel.subtitle);
        this.addEpisodes(channel.episodes);
        this.addImages(channel.images);
        this.sourceId = 0L;
    }

    /**
     * Null or empty input leaves this.badges unchanged, possibly still null.
     */
    public void addBadges(ArrayList<Badge> badges) {
        if (badges != null && badges.size() > 0) {
            if (this.badges == null) {
                this.badges = new ArrayList<>();
            }

            this.badges.addAll(badges);
        }
    }

    public void addImages(ArrayList<String> images) {
        if (images != null && images.size() > 0) {
            if (this.images == null) {
                this.images = new ArrayList<>();
            }

            for (String image : images) {
                this.addImage(image);
            }
        }
    }

    public void addEpisodes(ArrayList<Stream> episodes) {
        if (episodes != null && episodes.size() > 0) {
            if (this.episodes == null) {
                this.episodes = new ArrayList<>();
            }

            this.episodes.addAll(episodes);
        }
    }

    /**
     * A start in the future is never available. For example, now 10,000,000 ms and start 6,400,000
     * ms gives 3,600 seconds, which passes when the first stream has catchupSeconds of at least
     * 3,600 and its type supports timeshift.
     */
    public boolean isCatchupAvailableAt(long startTime) {
        if (!this.isCatchupEnabled())
            return false;

        long now = ApplicationBase.getCurrentTimeMillis();
        if (startTime > now)
            return false;

        return this.isCatchupAvailable((now - startTime) / 1000L);

    }

    /**
     * Needs all of the following: the first stream's catch-up flag, a first stream, timeshift
     * support from that stream's CatchupUtils, and a catch-up window no shorter than
     * catchupReqSeconds.
     */
    public boolean isCatchupAvailable(long catchupReqSeconds) {
        if (!this.isCatchupEnabled())
            return false;

        Stream firstEpisode = this.getFirstEpisode();
        if (firstEpisode == null)
            return false;

        int catchupAvailableSeconds = firstEpisode.getCatchupSeconds();
        CatchupUtils catchupUtils = firstEpisode.getCatchupUtils();

        return catchupUtils.supportsTimeshift() && catchupAvailableSeconds >= catchupReqSeconds;
    }

    /**
     * Joins the source id and name with no separator, so sourceId 5 and subtitle "News" give
     * "5News"; after copyFromChannel the key starts with 0.
     */
    public String getKey() {
        StringBuilder retVal = new StringBuilder();

        if (this.sourceId != null)
            retVal.append(sourceId.toString());

        if (!TextUtils.isEmpty(this.subtitle))
            retVal.append(this.subtitle);

        return retVal.toString();
    }

    public ArrayList<String> getImages() {
        return this.images;
    }

    /**
     * Returns a badge only when there is at most one stream, so a merged copy with several streams
     * shows none.
     */
    public Badge getSingleBadge() {
        return !this.hasMultipleEpisodes() ? this.getFirstBadge() : null;
    }

    public boolean isActionIcon() {
        Stream firstEpisode = this.getFirstEpisode();
        return firstEpisode != null ? firstEpisode.isActionIcon() : false;
    }

    public boolean isAdsIcon() {
        Stream firstEpisode = this.getFirstEpisode();
        return firstEpisode != null ? firstEpisode.isAdsIcon() : false;
    }

    public boolean isAudioTrackIcon() {
        Stream firstEpisode = this.getFirstEpisode();
        return firstEpisode != null ? firstEpisode.isAudioTrackIcon() : false;
    }

    public boolean isParentControlIcon() {
        Stream firstEpisode = this.getFirstEpisode();
        return firstEpisode != null ? firstEpisode.isParentControlIcon() : false;
    }

    public boolean isSubtitleIcon() {
        Stream firstEpisode = this.getFirstEpisode();
        return firstEpisode != null ? firstEpisode.isSubtitleIcon() : false;
    }

    public boolean isTeletextIcon() {
        Stream firstEpisode = this.getFirstEpisode();
        return firstEpisode != null ? firstEpisode.isTeletextIcon() : false;
    }

    public boolean isCatchupIcon() {
        Stream firstEpisode = this.getFirstEpisode();
        return firstEpisode != null ? firstEpisode.isCatchupIcon() : false;
    }

    public boolean hasMultipleEpisodes() {
        return this.episodes != null && this.episodes.size() > 1;
    }

    public boolean isCatchupEnabled() {
        Stream firstEpisode = this.getFirstEpisode();
        return firstEpisode != null ? firstEpisode.isCatchupEnabled() : false;
    }
}
