/*
 * Models one playlist source as stored in the sources table, and loads, fetches and saves its
 * channels. loadById copies a row read through the content provider into a new object, resetting
 * the catchup fields when the stored catchup type is unset. updatePlaylist and downloadPlaylist
 * get the playlist text, over HTTP with login and password when url is a valid URL and otherwise
 * through StringUtils.readContent, and pass it to saveChannels. saveChannels picks a parser by
 * sourceType and, in one database transaction, replaces the source's channel, stream and multidata
 * rows and updates its sources row. A zero timestamp marks the source as new, which decides which
 * sources columns a save writes.
 */
package team.anterra.player.sources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.ArrayList;

import team.anterra.player.BaseContentProvider;
import team.anterra.player.Config;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.PlaylistDatabase;
import team.anterra.player.channel.Channel;
import team.anterra.player.channel.TvgIdMode;
import team.anterra.player.epg.CatchupUtils;
import team.anterra.player.data.model.BaseModel;
import team.anterra.player.sources.parser.M3uSourceParser;
import team.anterra.player.sources.parser.SourceParser;
import team.anterra.player.settings.timezone.CacheCleaner;
import team.anterra.player.ui.ErrorInfo;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastHelper;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Public fields mirror columns of the sources table; id, title, url, enabled, visible and
 * timestamp are inherited.
 */
public class DbSource extends BaseModel implements Serializable {

    public String login;
    public String password;
    public String logo;
    public String badge;
    public int refresh;
    public String type;
    public int priority;
    public String useragentItems;
    public String useragentItemsFromSource;
    public Integer reserved1;
    public Integer reserved2;
    public Integer reserved3;
    public Integer reserved4;
    public Integer reserved5;
    public Integer reserved6;
    public Integer reserved7;
    /**
     * Parsed from the name given to the constructor; getSourceParser switches on it.
     */
    SourceType sourceType;
    public Boolean catchupEnabled;
    public Boolean sourceCatchupEnable;
    public String catchupHost;
    public String catchupType;
    /**
     * Null means no catchup time was set; getCatchupTime reports that as 0 and hasCatchupTime as
     * false.
     */
    private Integer catchupTime;
    public String catchupTemplate;
    public TvgIdMode tvgIdMode;


    /**
     * The argument goes to BaseModel and is also parsed into sourceType, so a name matching no
     * SourceType constant leaves sourceType as unknow. Catchup starts enabled at both levels with
     * empty strings and no time.
     */
    public DbSource(String sourceType) {
        super(sourceType);

        setSourceTypeByName(sourceType);

        sourceCatchupEnable = true;
        catchupEnabled = true;
        catchupHost = "";
        catchupType = "";
        catchupTime = null;
        catchupTemplate = "";
        reserved1 = 0;
        reserved2 = 0;
        reserved3 = 0;
        reserved4 = 0;
        reserved5 = 0;
        reserved6 = 0;
        reserved7 = 0;
        useragentItemsFromSource = "";
        useragentItems = "";
        tvgIdMode = TvgIdMode.defaultMode();
    }

    /**
     * Returns null when no row has the given id; only the first matching row is read. The typeapi
     * column becomes the SourceType name and last_modifed becomes timestamp, so a row whose
     * last_modifed is 0 loads as a new source.
     */
    public static DbSource loadById(Context context, Long sourceUid) {
        Cursor cursor = context.getContentResolver().query(BaseContentProvider.SOURCES_URI,
                null, "id_source=" + sourceUid, null, null);

        DbSource source = null;

        if (cursor.moveToFirst()) {
            String type = cursor.getString(cursor.getColumnIndex("typeapi"));

            source = new DbSource(type);
            source.id = cursor.getLong(cursor.getColumnIndex("id_source"));
            source.enabled = cursor.getInt(cursor.getColumnIndex("enable")) == 1;
            source.visible = cursor.getInt(cursor.getColumnIndex("visible")) == 1;
            source.title = cursor.getString(cursor.getColumnIndex("name"));
            source.url = cursor.getString(cursor.getColumnIndex("url"));
            source.login = cursor.getString(cursor.getColumnIndex("login"));
            source.password = cursor.getString(cursor.getColumnIndex("password"));
            source.logo = cursor.getString(cursor.getColumnIndex("logo"));
            source.badge = cursor.getString(cursor.getColumnIndex("badge"));
            source.refresh = cursor.getInt(cursor.getColumnIndex("refresh"));
            source.type = cursor.getString(cursor.getColumnIndex("type"));
            source.priority = cursor.getInt(cursor.getColumnIndex("priority"));
            source.timestamp = cursor.getLong(cursor.getColumnIndex("last_modifed"));
            source.tvgIdMode = TvgIdMode.fromCode(cursor.getString(cursor.getColumnIndex("mode_tvgid")));
            source.useragentItems = StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("useragent_items")));
            source.useragentItemsFromSource = StringUtils.nullToEmpty(cursor.getString(cursor.getColumnIndex("useragent_items_fromsource")));

            String catchupType = cursor.getString(cursor.getColumnIndex("catchup_type"));

            // With an unset stored type the other catchup columns are not read: source-level
            // catchup is off, catchup stays enabled and the time becomes 0, so hasCatchupTime
            // returns false.
            if (CatchupUtils.isUnset(catchupType)) {
                source.sourceCatchupEnable = false;
                source.catchupEnabled = true;
                source.catchupHost = "";
                source.catchupType = "";
                source.catchupTime = 0;
                source.catchupTemplate = "";
            } else {
                // Any positive stored value counts as enabled, not only 1.
                source.sourceCatchupEnable = cursor.getInt(cursor.getColumnIndex("source_catchup_enable")) > 0;
                source.catchupEnabled = cursor.getInt(cursor.getColumnIndex("catchup_enable")) > 0;
                source.catchupHost = cursor.getString(cursor.getColumnIndex("catchup_host"));
                source.catchupType = catchupType;
                source.catchupTemplate = cursor.getString(cursor.getColumnIndex("catchup_template"));
                source.catchupTime = cursor.getInt(cursor.getColumnIndex("catchup_time"));
            }

        }
        cursor.close();
        return source;
    }

    /**
     * Returns true only when at least one named channel was inserted; a null parser or empty text
     * writes nothing and returns false. Needs id to match an existing sources row, which is
     * reloaded to read its stored catchup type and then updated.
     */
    private boolean saveChannels(Context context, String data, Integer sourcePosition) {
        SourceParser parser = getSourceParser(context);

        if (parser != null && !TextUtils.isEmpty(data)) {
            ArrayList<Channel> channels = parser.parse(context, data, sourcePosition, isNew());
            SQLiteDatabase sqDb = PlaylistDatabase.getInstance(context).getWritableDatabase();
            boolean updated = false;
            sqDb.beginTransaction();
            try {
                for (Channel ch : channels) {
                    // Unnamed channels are skipped, so text that yields only unnamed channels
                    // keeps the old rows.
                    if (ch.hasName()) {
                        // The source's earlier channels go (with their streams and multidata, by
                        // trigger) once the new text gives a valid channel.
                        if (!updated) sqDb.delete("channels", "id_source=?", new String[]{String.valueOf(id)});
                        ch.setId(sqDb.insert("channels", null, ch.toContentValues()));

                        ArrayList<ContentValues> arrayList = ch.toStreamRows();
                        if (arrayList != null) {
                            for (ContentValues streamCV : arrayList) {
                                sqDb.insert("streams", null, streamCV);
                            }
                        }

                        arrayList = ch.toMultidataRows();
                        if (arrayList != null) {
                            for (ContentValues multidataCV : arrayList) {
                                sqDb.insert("channels_multidata", null, multidataCV);
                            }
                        }
                        updated = true;
                    }
                }

                ContentValues cv = new ContentValues();

                DbSource byId = loadById(context, this.id);

                // Catchup columns are overwritten only for a new source or when the stored type
                // maps to CatchupUtils.DEFAULT; any other stored type keeps its stored catchup
                // columns. For a new source byId is never dereferenced, as the check stops at
                // isNew().
                if (isNew() || CatchupUtils.fromType(byId.catchupType) == CatchupUtils.DEFAULT) {
                    cv.put("catchup_enable", catchupEnabled ? 1 : 0);
                    cv.put("catchup_host", catchupHost);
                    cv.put("catchup_type", catchupType);
                    cv.put("catchup_template", catchupTemplate);
                    cv.put("catchup_time", getCatchupTime());
                }

                // Writing last_modifed gives the row a nonzero timestamp, so a later loadById
                // returns an object whose isNew() is false and these columns are not written
                // again.
                if (isNew()) {
                    cv.put("last_modifed", System.currentTimeMillis());

                    if (parser.isInternal())
                        cv.put("mode_tvgid", TvgIdMode.internal.getCode());

                    if (!TextUtils.isEmpty(parser.getName()))
                        cv.put("name", parser.getName());

                    if (parser.getRefresh() != null)
                        cv.put("refresh", parser.getRefresh());

                    if (!TextUtils.isEmpty(useragentItems))
                        cv.put("useragent_items", useragentItems);
                }

                // These three columns are written on every save, and whatever logo the parser
                // reports replaces the stored one.
                cv.put("useragent_items_fromsource", useragentItemsFromSource);
                cv.put("internal_sources", parser.isInternal() ? 1 : 0);

                cv.put("logo", parser.getLogo());

                sqDb.update("sources", cv, "id_source=" + id, null);

                // Without this call endTransaction rolls everything back, so an exception from any
                // insert or update leaves the old channels and source row unchanged, and the
                // exception still propagates.
                sqDb.setTransactionSuccessful();

            } finally {
                sqDb.endTransaction();
            }

            return updated;
        }
        return false;
    }

    /**
     * Only m3u has a parser; xspf and unknow return null, which makes saveChannels return false.
     * Conversion is on when type is "P" with Config.isPEnabled() or "PO" with
     * Config.isPOEnabled(), and off for any other type.
     */
    public SourceParser getSourceParser(Context context) {

        SourceParser parser = null;

        switch (sourceType) {
            case m3u:
                parser = new M3uSourceParser(this);
                break;
        }

        boolean shouldConvert = (type.equals("P") && Config.isPEnabled())
                || (type.equals("PO") && Config.isPOEnabled());

        if (parser != null)
            parser.setConvert(shouldConvert);

        return parser;
    }

    public void setCatchupTime(int catchupTime) {
        this.catchupTime = catchupTime;
    }

    /**
     * Fetches and saves with no toast, log or cache clearing, and ignores whether channels were
     * replaced; for a valid URL the fetch result's message is used as the playlist text.
     */
    public void downloadPlaylist(Context context, Integer sourcePosition)
    {
        String data = null;

        if (UrlUtils.isValidUrl(url)) {
            data = HttpClient.fetch(url, Pair.create(login, password)).message;
        } else {
            data = StringUtils.readContent(url);
        }
        if (!TextUtils.isEmpty(data)) {
            saveChannels(context, data, sourcePosition);
        }
    }

    /**
     * Same fetch as downloadPlaylist with outcome reporting: an empty result and an error each end
     * in the error toast at the bottom, while success parses, saves and returns early. Debug
     * toasts appear only when PlayerPrefs.isDebugMessages is on.
     */
    public void updatePlaylist(Context context, int sourcePosition)
    {
        boolean debugMode = PlayerPrefs.isDebugMessages(context);

        if (debugMode)
            ToastHelper.show
                    (context,
                            ToastHelper.format(
                                    context.getString(R.string.toast_debug_start_loading_playlist),
                                    title,
                                    url
                            ));

        ErrorInfo errorInfo = new ErrorInfo();

        if (UrlUtils.isValidUrl(url)) {
            errorInfo = HttpClient.fetch(url, Pair.create(login, password));
        } else {
            errorInfo.message = StringUtils.readContent(url);
        }

        String toastMessage = "";

        // The blank check comes first, so a result with no text shows the empty-playlist message
        // even if it is also an error.
        if (errorInfo.isMessageBlank()) {
            toastMessage = ToastHelper.format(
                    context.getString(R.string.toast_debug_empty_loading_playlist),
                    "",
                    url);
        } else if (errorInfo.isError()) {
            UrlUtils.log("ANT:DbSource", "Error loading playlist: " + url);
            toastMessage =
                    ToastHelper.format(
                            errorInfo.describe()
                                    + context.getString(R.string.toast_debug_error_loading_playlist),
                            title, url);
        } else {
            UrlUtils.log("ANT:DbSource", "Playlist loaded: " + url);

            if (debugMode) {
                ToastHelper.show
                        (context,
                                ToastHelper.format(
                                        context.getString(R.string.toast_debug_end_loading_playlist),
                                        title,
                                        url));

                ToastHelper.show
                        (context,
                                ToastHelper.format(
                                        context.getString(R.string.toast_debug_start_parsing_playlist),
                                        title,
                                        url));
            }

            // Caches are cleared only when saveChannels replaced channels.
            if (saveChannels(context, errorInfo.message, sourcePosition)) {
                CacheCleaner.clean(context);
            }

            UrlUtils.log("ANT:DbSource", "End parsing playlist: " + url);

            if (debugMode)
                ToastHelper.show
                        (context,
                                ToastHelper.format(
                                        context.getString(R.string.toast_debug_end_parsing_playlist),
                                        title,
                                        url));

            return;
        }

        ToastHelper.showError(context, toastMessage);
    }

    /**
     * valueOf matches constant names exactly and throws for any other name or for null; both are
     * caught and fall back to unknow, so "M3U" gives unknow while "m3u" gives m3u.
     */
    public void setSourceTypeByName(String sourceType) {
        try {
            this.sourceType = SourceType.valueOf(sourceType);
        } catch (Exception e) {
            e.printStackTrace();
            this.sourceType = SourceType.unknow;
        }
    }

    // Returns the catchup time, or 0 when none is set.
    public int getCatchupTime() {
        int time = 0;

        if (this.catchupTime != null)
            time = this.catchupTime;

        return time;
    }

    /**
     * False for null, 0 or a negative value, whereas getCatchupTime cannot tell null from 0.
     */
    public boolean hasCatchupTime() {
        return catchupTime != null && catchupTime > 0;
    }

    public boolean isNew() {
        return timestamp == 0;
    }

    /**
     * Constant names must match the typeapi strings stored for sources, since setSourceTypeByName
     * resolves them with valueOf.
     */
    public enum SourceType {
        unknow,
        m3u,
        xspf
    }
}
