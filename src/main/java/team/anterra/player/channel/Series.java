/*
 * Holds one series for the player: titles, description, ordering and archive settings, plus lists
 * of episodes, tags, links, images and badges. Each add method ignores null or empty input and
 * creates its list on first use, so each list and its getter stay null until something is added.
 * Positional getters check bounds and return null rather than throw. The duration getters derive
 * their result by scanning the episodes for the longest enabled catchup window.
 */
package team.anterra.player.channel;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

import team.anterra.player.ui.Badge;
import team.anterra.player.util.StringUtils;

/**
 * Java serialization also writes the list fields, so once they are populated, Stream and Badge
 * must be serializable as well.
 */
public class Series implements Serializable {

    Long id;
    String title = "";
    String subtitle;
    Integer orderPos = 0;
    String description = "";
    boolean hasArchive;
    int archivePastDuration;
    long archiveFutureDuration;
    long archivePeriodDuration;

    ArrayList<Stream> episodes = null;
    ArrayList<String> tags = null;
    ArrayList<String> links = null;
    ArrayList<String> images = null;
    ArrayList<Badge> badges = null;

    /**
     * Used only by addImage to reject duplicates; it exists from construction even while images is
     * still null.
     */
    HashSet<String> uniqueImages = new HashSet<>();

    /**
     * Milliseconds of the longest enabled catchup window. For example, episodes of 3600 s
     * (enabled) and 7200 s (disabled) give 3600 * 1000L = 3,600,000; the long literal keeps the
     * product from overflowing int.
     */
    public long getDuration() {
        return getMaxCatchupSeconds() * 1000L;
    }

    /**
     * Out-of-range or negative positions, or no badges yet, return null instead of throwing.
     */
    public Badge getBadge(int pos) {
        if (badges != null && pos >= 0 && pos < badges.size()) {
            return badges.get(pos);
        }
        return null;
    }

    public void setArchiveFutureDuration(long duration) {
        archiveFutureDuration = duration;
    }

    public void addLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            if (this.links == null) {
                this.links = new ArrayList<>();
            }
            this.links.add(link);
        }
    }

    public void addBadge(Badge badge) {
        if (badge != null) {
            if (this.badges == null) {
                this.badges = new ArrayList<>();
            }
            badges.add(badge);
        }
    }

    public void addEpisode(Stream stream) {
        if (stream != null) {
            if (this.episodes == null) {
                this.episodes = new ArrayList<>();
            }
            this.episodes.add(stream);
        }
    }

    public void setHasArchive(boolean hasArchive) {
        this.hasArchive = hasArchive;
    }

    public Badge getFirstBadge(){
        return getBadge(0);
    }

    public String getImage(int pos) {
        if (images != null && pos >= 0 && pos < images.size()) {
            return images.get(pos);

        }
        return null;
    }

    public void setArchivePeriodDuration(long duration) {
        archivePeriodDuration = duration;
    }

    public void addTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            if (this.tags == null) {
                this.tags = new ArrayList<>();
            }
            this.tags.add(tag);
        }
    }

    /**
     * Returns the live list rather than a copy, and null if no link was ever added.
     */
    public ArrayList<String> getLinks() {
        return links;
    }


    /**
     * Reads the url field of the Stream at pos directly, with the same null-on-bad-position rule
     * as getBadge.
     */
    public String getEpisodeUrl(int pos) {
        if (episodes != null && pos >= 0 && pos < episodes.size()) {
            return episodes.get(pos).url;
        }
        return null;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void addImage(String image) {
        if (!TextUtils.isEmpty(image)) {
            if (this.images == null) {
                this.images = new ArrayList<>();
            }
            // Duplicates are dropped and first-seen order is kept, so adding a, then b, then a
            // leaves [a, b].
            if (!uniqueImages.contains(image)) {
                images.add(image);
                uniqueImages.add(image);
            }
        }
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setArchivePastDuration(int duration) {
        this.archivePastDuration = duration;
    }

    public void setSubtitle(String text) {
        this.subtitle = text;

    }

    public String getFirstImage() {
        return getImage(0);
    }

    public void setOrderPos(int orderPos) {
        this.orderPos = orderPos;
    }

    public void setTitle(String text) {
        this.title = text;
    }

    /**
     * Only episodes with catchup enabled count; with no episodes, or none enabled, the result is
     * 0.
     */
    public int getMaxCatchupSeconds() {
        int longest = 0;
        if (episodes != null) {
            for (Stream episode : episodes) {
                int duration = episode.catchupSeconds;
                if (episode.isCatchupEnabled() && duration > longest) {
                    longest = duration;
                }
            }

        }
        return longest;
    }

    public void setDescription(String text) {
        this.description = text;
    }


    public String getSubtitle() {
        return subtitle;
    }

    public String getFullTitle() {
        return StringUtils.join(". ", new String[]{title, subtitle});
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Stream getFirstEpisode() {
        // Returns null both when no episode was ever added and when the list is empty.
        return episodes != null && episodes.size() > 0 ?
                episodes.get(0)
                : null;
    }

    public String getFirstEpisodeUrl() {
        return getEpisodeUrl(0);
    }


    public Long getId() {
        return id;
    }
}
