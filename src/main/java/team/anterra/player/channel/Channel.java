/*
 * Models a playlist channel and maps it to and from three SQLite tables. The tables are the
 * channels row (joined with its sources row for the logo, tvg-id mode and internal-source flags),
 * typed rows in channels_multidata for name aliases, IP addresses, tags and links, and one streams
 * row per Stream held as an episode. loadChannel rebuilds a Channel from all three tables.
 * toContentValues, toMultidataRows and toStreamRows produce the rows to write back. The one-letter
 * field_type codes and the column names must match on both sides, or values are lost on a
 * save-and-load round trip.
 */
package team.anterra.player.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import team.anterra.player.PlaylistDatabase;
import team.anterra.player.ui.Badge;

public class Channel extends Series {
    /**
     * Row id of the owning playlist source; package-visible so ChannelCopy can copy it into its
     * own sourceId.
     */
    long sourceId;
    /**
     * Created lazily on the first alias, so null means no aliases; entries are lowercased on
     * insert.
     */
    private ArrayList<String> nameAliases;
    private ArrayList<String> ipAddresses;
    /**
     * Zero until setEpgSourceId or loadChannel sets it from id_epgsource.
     */
    long epgSourceId;
    /**
     * Set only by loadChannel from the joined source row, so it stays null on a Channel built with
     * the constructor; toContentValues never writes it.
     */
    private TvgIdMode tvgMode;
    /**
     * Like tvgMode, it is filled only from the joined source row and is not saved by
     * toContentValues.
     */
    private boolean hasInternalSources;

    /**
     * The playlist's number is kept as the description and is stored under show_number_playlist.
     */
    public Channel(long sourceId, String playlistNumber) {
        this.sourceId = sourceId;
        this.epgSourceId = 0L;
        setDescription(playlistNumber);
    }

    /**
     * Loads the channel whose _id equals channelId, together with its multidata and stream rows,
     * from one readable database, and returns null when no channel row matches. On the found path
     * all three cursors are closed before returning; when nothing is found, the outer cursor is
     * closed and null is returned.
     */
    public static Channel loadChannel(Context context, long channelId) {
        PlaylistDatabase database = PlaylistDatabase.getInstance(context);
        SQLiteDatabase db = database.getReadableDatabase();
        // The LEFT OUTER JOIN keeps the channel even when it has no matching source row, in which
        // case the source columns are NULL. flag comes first so it can be read at index 0, while
        // the c.* columns are looked up by name.
        String sql = "SELECT s.enable*s.isuse_logo flag, s.mode_tvgid, s.internal_sources, c.* FROM channels c LEFT OUTER JOIN sources s ON s.id_source=c.id_source WHERE c._id=" + channelId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // The constructor stores show_number_playlist as the description; below, name goes to
            // subtitle and show_number to title, the same pairing toContentValues writes.
            Channel channel = new Channel(cursor.getLong(cursor.getColumnIndex("id_source")), cursor.getString(cursor.getColumnIndex("show_number_playlist")));
            channel.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            channel.setSubtitle(cursor.getString(cursor.getColumnIndex("name")));
            // column 0 is the "flag" column: source enabled and uses logos
            if (cursor.getInt(0) == 1) {
                // The logo becomes an image only when the flag product is exactly 1, for example
                // enable 1 times isuse_logo 1; a factor of 0 leaves the channel without an image.
                channel.addImage(cursor.getString(cursor.getColumnIndex("logo_url")));
            }
            channel.setEpgSourceId(cursor.getLong(cursor.getColumnIndex("id_epgsource")));
            // The column-to-field pairing here must match toContentValues, or a save followed by a
            // load swaps values.
            channel.setHasArchive(cursor.getInt(cursor.getColumnIndex("have_archive")) == 1);
            channel.setArchivePeriodDuration(cursor.getInt(cursor.getColumnIndex("archive_period_duration")));
            channel.setArchivePastDuration(cursor.getInt(cursor.getColumnIndex("archive_past_duration")));
            channel.setArchiveFutureDuration(cursor.getInt(cursor.getColumnIndex("archive_future_duration")));
            channel.setTitle(cursor.getString(cursor.getColumnIndex("show_number")));
            channel.setOrderPos(cursor.getInt(cursor.getColumnIndex("order_pos")));
            // A badge is built only for non-empty text, so loading yields at most one badge, and
            // toContentValues saves back only the first one.
            String badgeText = cursor.getString(cursor.getColumnIndex("badge_text"));
            if (TextUtils.isEmpty(badgeText) == false) {
                Badge streamBadge = new Badge(badgeText);
                streamBadge.setTextColor(cursor.getInt(cursor.getColumnIndex("badge_color")));
                streamBadge.setBackgroundColor(cursor.getInt(cursor.getColumnIndex("badge_background")));
                channel.addBadge(streamBadge);
            }

            // fromCode turns a null or unknown code, for example from a missing source row, into
            // TvgIdMode.no.
            channel.tvgMode = TvgIdMode.fromCode(cursor.getString(cursor.getColumnIndex("mode_tvgid")));
            channel.hasInternalSources = (cursor.getInt(cursor.getColumnIndex("internal_sources")) == 1);

            // Each multidata row carries one value tagged with a one-letter field_type. Rows with
            // an empty type or value are skipped, and unrecognised types are ignored. The letters
            // must match those written by toMultidataRows.
            Cursor multidataCursor = db.query("channels_multidata", null, "uid_channel=" + channelId, null, null, null, null);
            for (multidataCursor.moveToFirst(); !multidataCursor.isAfterLast();
                 multidataCursor.moveToNext()) {
                String fieldType = multidataCursor.getString(multidataCursor.getColumnIndex("field_type"));
                String value = multidataCursor.getString(multidataCursor.getColumnIndex("value"));
                if (!TextUtils.isEmpty(fieldType) && !TextUtils.isEmpty(value)) {
                    if (fieldType.equals("N")) {
                        channel.addNameAlias(value);
                    } else if (fieldType.equals("I")) {
                        channel.addIpAddress(value);
                    } else if (fieldType.equals("G")) {
                        channel.addTag(value);
                    } else if (fieldType.equals("C")) {
                        channel.addLink(value);
                    }
                }
            }
            multidataCursor.close();

            // There is no ORDER BY, so streams are added in whatever order the database returns
            // them. The first of them is the one ChannelCopy consults for player type, catch-up
            // and icons.
            Cursor streamsCursor = db.query("streams", null, "uid_channel=" + channelId, null, null, null, null);

            // Column indexes are resolved once before the loop instead of once per row.
            int urlIndex = streamsCursor.getColumnIndex("url");

            final int aspectIndex = streamsCursor.getColumnIndex("aspect");
            final int audioTrackIndex = streamsCursor.getColumnIndex("audiotrack");
            final int isRadioIndex = streamsCursor.getColumnIndex("is_radio");
            final int cropLeftIndex = streamsCursor.getColumnIndex("crop_left");
            final int cropTopIndex = streamsCursor.getColumnIndex("crop_top");
            final int cropRightIndex = streamsCursor.getColumnIndex("crop_right");
            final int cropBottomIndex = streamsCursor.getColumnIndex("crop_bottom");
            final int catchupEnableIndex = streamsCursor.getColumnIndex("catchup_enable");
            final int catchupTemplateIndex = streamsCursor.getColumnIndex("catchup_template");
            final int catchupHostIndex = streamsCursor.getColumnIndex("catchup_host");
            final int catchupUrlIndex = streamsCursor.getColumnIndex("catchup_url");
            final int catchupTypeIndex = streamsCursor.getColumnIndex("catchup_type");
            final int catchupSecondsIndex = streamsCursor.getColumnIndex("catchup_seconds");
            final int playerTypeIndex = streamsCursor.getColumnIndex("player_type");

            final int catchupIconIndex = streamsCursor.getColumnIndex("catchup_icon");
            final int audiotrackIconIndex = streamsCursor.getColumnIndex("audiotrack_icon");
            final int parentControlIconIndex = streamsCursor.getColumnIndex("parentcontrol_icon");
            final int subtitleIconIndex = streamsCursor.getColumnIndex("subtitle_icon");
            final int actionIconIndex = streamsCursor.getColumnIndex("action_icon");
            final int teletextIconIndex = streamsCursor.getColumnIndex("teletext_icon");
            final int adsIconIndex = streamsCursor.getColumnIndex("ads_icon");

            final int channelNickIndex = streamsCursor.getColumnIndex("channel_nick");
            final int userAgentIndex = streamsCursor.getColumnIndex("useragent");

            for (streamsCursor.moveToFirst(); !streamsCursor.isAfterLast();
                 streamsCursor.moveToNext()) {
                Stream stream = new Stream(streamsCursor.getString(urlIndex));

                stream.setAspect(streamsCursor.getString(aspectIndex));
                stream.setAudioTrack(streamsCursor.getInt(audioTrackIndex));
                stream.setRadio(streamsCursor.getInt(isRadioIndex) == 1);
                stream.setCropLeft(streamsCursor.getInt(cropLeftIndex));
                stream.setCropTop(streamsCursor.getInt(cropTopIndex));
                stream.setCropRight(streamsCursor.getInt(cropRightIndex));
                stream.setCropBottom(streamsCursor.getInt(cropBottomIndex));
                // catchup_enable and the icon columns count any positive value as true, while
                // is_radio must be exactly 1.
                stream.setCatchupEnable(streamsCursor.getInt(catchupEnableIndex) > 0);
                stream.setCatchupTemplate(streamsCursor.getString(catchupTemplateIndex));
                stream.setCatchupHost(streamsCursor.getString(catchupHostIndex));
                stream.setCatchupUrl(streamsCursor.getString(catchupUrlIndex));
                stream.setCatchupType(streamsCursor.getString(catchupTypeIndex));
                stream.setCatchupSeconds(streamsCursor.getInt(catchupSecondsIndex));
                stream.setPlayerType(streamsCursor.getString(playerTypeIndex));

                stream.setCatchupIcon(streamsCursor.getInt(catchupIconIndex) > 0);
                stream.setAudioTrackIcon(streamsCursor.getInt(audiotrackIconIndex) > 0);
                stream.setParentControlIcon(streamsCursor.getInt(parentControlIconIndex) > 0);
                stream.setSubtitleIcon(streamsCursor.getInt(subtitleIconIndex) > 0);
                stream.setActionIcon(streamsCursor.getInt(actionIconIndex) > 0);
                stream.setTeletextIcon(streamsCursor.getInt(teletextIconIndex) > 0);
                stream.setAdsIcon(streamsCursor.getInt(adsIconIndex) > 0);

                stream.setChannelNick(streamsCursor.getString(channelNickIndex));
                stream.setUserAgent(streamsCursor.getString(userAgentIndex));


                channel.addEpisode(stream);
            }
            streamsCursor.close();

            cursor.close();
            return channel;
        }
        cursor.close();
        return null;
    }

    public void setEpgSourceId(long epgSourceId) {
        this.epgSourceId = epgSourceId;
    }

    public void addIpAddress(String ipAddress) {
        if (this.ipAddresses == null) {
            this.ipAddresses = new ArrayList();
        }
        this.ipAddresses.add(ipAddress);
    }

    /**
     * Lowercases on insert, so getFirstNameAlias returns lowercase text; a null alias throws
     * NullPointerException from toLowerCase.
     */
    public void addNameAlias(String nameAlias) {
        if (this.nameAliases == null) {
            this.nameAliases = new ArrayList();
        }
        this.nameAliases.add(nameAlias.toLowerCase());
    }

    /**
     * Builds only the channels row; aliases, tags, links and streams go through toMultidataRows
     * and toStreamRows. subtitle must be non-null because name_low is its lowercase copy, for
     * example name "News 24" gives name_low "news 24".
     */
    public ContentValues toContentValues() {
        ContentValues channelRow = new ContentValues();
        channelRow.put("id_source", this.sourceId);
        channelRow.put("name", this.subtitle);
        channelRow.put("name_low", this.subtitle.toLowerCase());
        channelRow.put("logo_url", getFirstImage());
        channelRow.put("have_archive", this.hasArchive);
        channelRow.put("archive_future_duration", this.archiveFutureDuration);
        channelRow.put("archive_past_duration", archivePastDuration);
        channelRow.put("archive_period_duration", this.archivePeriodDuration);
        channelRow.put("id_epgsource", Long.valueOf(this.epgSourceId));
        channelRow.put("show_number", this.title);
        channelRow.put("show_number_playlist", this.description);
        channelRow.put("order_pos", orderPos);
        // Only the first badge is stored. Without a badge, the three badge columns are left out of
        // the row rather than written as null.
        Badge streamBadge = this.getFirstBadge();
        if (streamBadge != null) {
            channelRow.put("badge_text", streamBadge.getText());
            channelRow.put("badge_color", streamBadge.getTextColor());
            channelRow.put("badge_background", streamBadge.getBackgroundColor());
        }
        return channelRow;
    }

    public boolean hasInternalSources() {
        return hasInternalSources;
    }

    public long getEpgSourceId() {
        return epgSourceId;
    }

    public TvgIdMode getTvgMode() {
        return tvgMode;
    }

    /**
     * Flattens the four lists into channels_multidata rows in the order aliases N, IP addresses I,
     * tags G, links C; a null list adds nothing. uid_channel is taken from id, so call this only
     * once id holds the channel's row id, because loadChannel finds the rows back by that key.
     */
    public ArrayList<ContentValues> toMultidataRows() {
        ArrayList<ContentValues> rows = new ArrayList();
        if (this.nameAliases != null) {
            Iterator<String> iterator = this.nameAliases.iterator();

            while (iterator.hasNext()) {
                String aliasName = iterator.next();
                ContentValues row = new ContentValues();
                row.put("uid_channel", id);
                row.put("field_type", "N");
                row.put("value", aliasName.toLowerCase());
                rows.add(row);
            }
        }

        if (this.ipAddresses != null) {
            Iterator<String> iterator = this.ipAddresses.iterator();

            while (iterator.hasNext()) {
                String ipAddress = iterator.next();
                ContentValues row = new ContentValues();
                row.put("uid_channel", id);
                row.put("field_type", "I");
                row.put("value", ipAddress);
                rows.add(row);
            }
        }
        if (this.tags != null) {
            Iterator<String> iterator = this.tags.iterator();

            while (iterator.hasNext()) {
                String tag = iterator.next();
                ContentValues row = new ContentValues();
                row.put("uid_channel", id);
                row.put("field_type", "G");
                row.put("value", tag);
                rows.add(row);
            }
        }
        if (this.links != null) {
            Iterator<String> iterator = this.links.iterator();

            while (iterator.hasNext()) {
                String link = iterator.next();
                ContentValues row = new ContentValues();
                row.put("uid_channel", id);
                row.put("field_type", "C");
                row.put("value", link);
                rows.add(row);
            }
        }

        return rows;
    }

    /**
     * Produces one streams row per episode, keyed by id as in toMultidataRows, or an empty list
     * when episodes is null. It reads Stream's package-visible fields directly, so the getters'
     * null-to-empty substitutions do not apply.
     */
    public ArrayList<ContentValues> toStreamRows() {
        ArrayList<ContentValues> contentValuesArrayList = new ArrayList<>();

        if (this.episodes != null) {
            for (Stream stream : episodes) {
                ContentValues streamRow = new ContentValues();
                streamRow.put("uid_channel", id);
                streamRow.put("url", stream.url);
                // is_radio is put as a boolean, while the catch-up and icon flags are written as
                // explicit 1 or 0; loadChannel reads is_radio back by comparing it with 1.
                streamRow.put("is_radio", stream.isRadio);
                streamRow.put("aspect", stream.aspect);
                streamRow.put("audiotrack", stream.audioTrack);

                streamRow.put("crop_left", stream.cropLeft);
                streamRow.put("crop_right", stream.cropRight);
                streamRow.put("crop_top", stream.cropTop);
                streamRow.put("crop_bottom", stream.cropBottom);

                streamRow.put("catchup_enable", (stream.catchupEnable) ? 1 : 0);
                streamRow.put("catchup_template", stream.catchupTemplate);
                streamRow.put("catchup_host", stream.catchupHost);
                streamRow.put("catchup_url", stream.catchupUrl);
                streamRow.put("catchup_type", stream.catchupType);
                streamRow.put("catchup_seconds", stream.catchupSeconds);

                streamRow.put("player_type", stream.playerType);

                streamRow.put("catchup_icon", (stream.isCatchupIcon) ? 1 : 0);
                streamRow.put("audiotrack_icon", (stream.isAudioTrackIcon) ? 1 : 0);
                streamRow.put("parentcontrol_icon", (stream.isParentControlIcon) ? 1 : 0);
                streamRow.put("subtitle_icon", (stream.isSubtitleIcon) ? 1 : 0);
                streamRow.put("action_icon", (stream.isActionIcon) ? 1 : 0);
                streamRow.put("teletext_icon", (stream.isTeletextIcon) ? 1 : 0);
                streamRow.put("ads_icon", (stream.isAdsIcon) ? 1 : 0);

                streamRow.put("channel_nick", stream.channelNick);
                streamRow.put("useragent", stream.userAgent);

                contentValuesArrayList.add(streamRow);
            }
        }
        return contentValuesArrayList;
    }

    /**
     * Returns null both when the list was never created and when it is empty.
     */
    public String getFirstIpAddress() {
        if (this.ipAddresses != null && this.ipAddresses.size() > 0) {
            return this.ipAddresses.get(0);
        }
        return null;
    }

    public String getFirstNameAlias() {
        if (this.nameAliases != null && this.nameAliases.size() > 0) {
            return this.nameAliases.get(0);
        }
        return null;
    }

    /**
     * Requires a non-empty subtitle, whereas toContentValues only needs it to be non-null.
     */
    public boolean hasName() {
        return TextUtils.isEmpty(this.subtitle) == false;
    }
}
