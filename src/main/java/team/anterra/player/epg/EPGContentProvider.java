/*
 * Exposes the EPG SQLite tables (epgsources, channels, programs, multidata, crosschannels) through
 * a content provider. A static UriMatcher turns each path into an int code, and every operation
 * switches on that code. The write methods (bulkInsert, insert, delete, update) each accept only a
 * few list codes; for any other URI they return 0 or an id of 0. query serves plain table reads,
 * max-id lookups and the joined EPG queries that EpgBuilder reads. All database access goes
 * through dbHelper, which onCreate sets, so the provider must be created before any call reaches
 * it.
 */
package team.anterra.player.epg;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import androidx.annotation.Nullable;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class EPGContentProvider extends ContentProvider {
    /**
     * Public content URIs for callers. Each path matches a pattern registered in the static block.
     * The numeric forms, such as epg/<time>/<limit>, are built from these by appending segments,
     * as EpgBuilder does with epgUri.
     */
    public static final Uri sourcesUri = Uri.parse("content://ua.telelan.android.stb.tvplayer.release.epg/epgsources");
    public static final Uri channelsUri = Uri.parse("content://ua.telelan.android.stb.tvplayer.release.epg/channels");
    public static final Uri programsUri = Uri.parse("content://ua.telelan.android.stb.tvplayer.release.epg/programs");
    public static final Uri multidataUri = Uri.parse("content://ua.telelan.android.stb.tvplayer.release.epg/multidata");
    public static final Uri crossChannelsUri = Uri.parse("content://ua.telelan.android.stb.tvplayer.release.epg/crosschannels");
    public static final Uri epgUri = Uri.parse("content://ua.telelan.android.stb.tvplayer.release.epg/epg");
    public static final Uri epgChannelUri = Uri.parse("content://ua.telelan.android.stb.tvplayer.release.epg/epgchannel");
    public static final Uri multidataMaxIdUri = Uri.parse("content://ua.telelan.android.stb.tvplayer.release.epg/multidatamaxid");
    public static final Uri epgSourceMaxIdUri = Uri.parse("content://ua.telelan.android.stb.tvplayer.release.epg/epgsourcemaxid");
    public static final Uri programsPeriodUri = Uri.parse("content://ua.telelan.android.stb.tvplayer.release.epg/programsperiod");
    /**
     * Codes returned by uriMatcher.match. They only need to differ from one another and from
     * UriMatcher.NO_MATCH (-1), because the switches below compare against them.
     */
    private static final int URI_CATALOG_LIST = 1;
    private static final int URI_CATALOG_ID = 2;
    private static final int URI_CHANNELS_LIST = 3;
    private static final int URI_CHANNELS_ID = 4;
    private static final int URI_PROGRAMS_LIST = 5;
    private static final int URI_PROGRAMS_ID = 6;
    private static final int URI_MULTIDATA = 7;
    private static final int URI_MULTIDATA_MAX_ID = 100;
    private static final int URI_CROSSCHANNELS = 9;
    private static final int URI_EPG_REQUEST = 102;
    private static final int URI_EPG_CHANNEL_REQUEST = 103;
    private static final int URI_EPG_SOURCE_MAX_ID = 101;
    private static final int URI_PROGRAMS_PERIOD = 104;
    private static final UriMatcher uriMatcher;

    static {
        // With a NO_MATCH root, an unregistered path matches -1 and falls into each switch's
        // default branch. A '#' segment matches digits only, so "epg/#/#" needs both a time and a
        // limit that are numeric.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "epgsources", URI_CATALOG_LIST);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "epgsources/#", URI_CATALOG_ID);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "channels", URI_CHANNELS_LIST);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "channels/#", URI_CHANNELS_ID);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "programs", URI_PROGRAMS_LIST);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "programs/#", URI_PROGRAMS_ID);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "multidata", URI_MULTIDATA);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "multidatamaxid", URI_MULTIDATA_MAX_ID);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "crosschannels", URI_CROSSCHANNELS);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "multidatamaxid", URI_MULTIDATA_MAX_ID);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "epgsourcemaxid", URI_EPG_SOURCE_MAX_ID);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "epg/#/#", URI_EPG_REQUEST);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "epgchannel", URI_EPG_CHANNEL_REQUEST);
        uriMatcher.addURI("ua.telelan.android.stb.tvplayer.release.epg", "programsperiod/#", URI_PROGRAMS_PERIOD);
    }

    /**
     * Set in onCreate. Each read or write opens its database from this helper.
     */
    EpgDatabase dbHelper;

    public EPGContentProvider() {
    }

    /**
     * Maps only the four list codes to a table and returns null for everything else. bulkInsert
     * treats a null as "insert nothing".
     */
    public String getTableName(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case URI_CHANNELS_LIST:
                return "channels";
            case URI_PROGRAMS_LIST:
                return "programs";
            case URI_MULTIDATA:
                return "multidata";
            case URI_CROSSCHANNELS:
                return "crosschannels";
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] initialValues) {
        int numInserted = 0;
        String table = getTableName(uri);
        if (table != null) {
            SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
            // A non-exclusive transaction still takes the write lock, but it lets readers keep
            // querying while the batch runs.
            sqlDB.beginTransactionNonExclusive();
            try {
                for (ContentValues cv : initialValues) {
                    sqlDB.insert(table, null, cv);
                }
                sqlDB.setTransactionSuccessful();
                // The reported count is the array length, set only after the whole loop has
                // finished without throwing.
                numInserted = initialValues.length;
            } finally {
                // endTransaction commits if setTransactionSuccessful was reached and rolls back
                // otherwise, so an exception mid-loop leaves no partial batch.
                sqlDB.endTransaction();
            }
        }
        return numInserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        String table;
        switch (uriMatcher.match(uri)) {
            case URI_CATALOG_LIST:
                table = "epgsources";
                db = dbHelper.getWritableDatabase();
                break;

            case URI_CHANNELS_LIST:
                table = "channels";
                db = dbHelper.getWritableDatabase();
                break;

            case URI_PROGRAMS_LIST:
                table = "programs";
                db = dbHelper.getWritableDatabase();
                break;

            case URI_CROSSCHANNELS:
                table = "crosschannels";
                db = dbHelper.getWritableDatabase();
                break;

            default:
                return 0;
        }
        return db.delete(table, selection, selectionArgs);
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Returns a MIME type built by appending the full content URI to the dir or item prefix.
        // The single-value max-id and EPG request codes are reported as item.
        // URI_EPG_SOURCE_MAX_ID is not listed, so it gets null.
        switch (uriMatcher.match(uri)) {
            case URI_CATALOG_LIST:
                return "vnd.android.cursor.dir/vnd." + sourcesUri;
            case URI_CATALOG_ID:
                return "vnd.android.cursor.item/vnd." + sourcesUri;
            case URI_CHANNELS_LIST:
                return "vnd.android.cursor.dir/vnd." + channelsUri;
            case URI_CHANNELS_ID:
                return "vnd.android.cursor.item/vnd." + channelsUri;
            case URI_PROGRAMS_LIST:
            case URI_PROGRAMS_PERIOD:
                return "vnd.android.cursor.dir/vnd." + programsUri;
            case URI_PROGRAMS_ID:
                return "vnd.android.cursor.item/vnd." + programsUri;
            case URI_MULTIDATA:
                return "vnd.android.cursor.item/vnd." + multidataUri;
            case URI_MULTIDATA_MAX_ID:
                return "vnd.android.cursor.item/vnd." + multidataUri;
            case URI_CROSSCHANNELS:
                return "vnd.android.cursor.dir/vnd." + crossChannelsUri;
            case URI_EPG_REQUEST:
                return "vnd.android.cursor.item/vnd." + epgUri;
            case URI_EPG_CHANNEL_REQUEST:
                return "vnd.android.cursor.item/vnd." + epgChannelUri;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Only the epgsources list URI inserts. For any other URI, id stays 0 and the result ends
        // in "/0". For example, a new epgsources row with id 7 gives ".../epgsources/7", and
        // SQLiteDatabase.insert returning -1 on failure gives ".../epgsources/-1".
        Long id = 0L;
        switch (uriMatcher.match(uri)) {
            case URI_CATALOG_LIST:
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                id = db.insert("epgsources", null, contentValues);
                break;
        }
        return Uri.parse(uri + "/" + id);
    }

    @Override
    public boolean onCreate() {
        // Must run before any data call, because every query and write reads dbHelper.
        dbHelper = EpgDatabase.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c;
        // The readable database is opened before matching, even for URIs that end up throwing.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // For ".../epg/1700000000000/2" the segments are ["epg", "1700000000000", "2"], so index 1
        // holds the first number after the path name.
        List<String> segments = uri.getPathSegments();
        switch (uriMatcher.match(uri)) {
            case URI_CATALOG_LIST:
                c = db.query("epgsources", projection, selection, selectionArgs, null, null, sortOrder);
                return c;

            // These registered codes, and unmatched URIs, are rejected for reading.
            case URI_CHANNELS_LIST:
            case URI_PROGRAMS_ID:
            case URI_MULTIDATA:
            case URI_CHANNELS_ID:
            case URI_PROGRAMS_LIST:
            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);

            case URI_CROSSCHANNELS:
                c = db.query("crosschannels", projection, selection, selectionArgs, null, null, sortOrder);
                return c;

            case URI_MULTIDATA_MAX_ID:
                // Returns one row with one column. SQL max yields NULL there when the table is
                // empty.
                c = db.rawQuery("SELECT max(id_multidata) FROM multidata", null);
                break;

            case URI_EPG_SOURCE_MAX_ID:
                // The row whose id is 2147483647 is left out of the maximum.
                c = db.rawQuery("SELECT max(id_epgsource) FROM epgsources WHERE id_epgsource<>2147483647", null);
                break;

            case URI_CATALOG_ID:
                // The id is concatenated rather than bound. The '#' pattern guarantees it is
                // digits only.
                c = db.rawQuery("SELECT * FROM epgsources WHERE id_epgsource=" + segments.get(1), null);
                break;

            case URI_PROGRAMS_PERIOD:
                // Returns, for each source channel of one EPG source, the earliest program start
                // and the latest program end.
                c = db.rawQuery("SELECT id_epgchannel, min(time_start) min_time, max(time_end) max_time FROM programs WHERE id_epgsource=" + segments.get(1) + " GROUP BY id_epgchannel", null);
                break;

            case URI_EPG_REQUEST:
                String timeMs = segments.get(1);
                String limit = segments.get(2);
                // crosschannels maps a player uid_channel to source channel ids: rows with
                // field_type '*' whose value equals id_epgchannel. Only programs not yet ended at
                // timeMs are returned. The subquery caps them at "limit" rows per source channel,
                // and both '?' time parameters receive timeMs. Rows are ordered by channel, then
                // program start, then source priority. EpgBuilder relies on this order to detect
                // where a channel or a program ends.
                c = db.rawQuery("SELECT cr.uid_channel, cr.id_epgsource, s.priority, p.time_start, p.time_end, mp.field_type, mp.language, mp.value\n" + "FROM epgsources s, crosschannels cr, channels c, programs p, multidata mp\n" + "WHERE s.id_epgsource = cr.id_epgsource AND cr.uid_channel in (" + toIdList(selection) + ") AND cr.id_epgsource=c.id_epgsource AND cr.field_type='*' AND cr.value=c.id_epgchannel\n" + "AND c.id_epgchannel = p.id_epgchannel AND c.id_epgsource=p.id_epgsource AND p.id_multidata=mp.id_multidata\n" + "AND p.time_end>=?\n" + "AND p._id IN (SELECT p1._id FROM programs p1 WHERE p1.time_end>=? AND p1.id_epgsource=cr.id_epgsource AND p1.id_epgchannel=cr.value LIMIT ?)\n" + "ORDER BY cr.uid_channel, p.time_start, s.priority", new String[]{timeMs, timeMs, limit});
                break;

            case URI_EPG_CHANNEL_REQUEST:
                // Expects selectionArgs of exactly two values: the channel uid, then the time in
                // ms that programs must not have ended before.
                c = db.rawQuery("SELECT cr.uid_channel, s.priority, p.time_start, p.time_end, mp.field_type, mp.language, mp.value, cr.id_epgsource FROM epgsources s, crosschannels cr, channels c, programs p, multidata mp WHERE s.id_epgsource = cr.id_epgsource AND cr.uid_channel=? AND cr.id_epgsource=c.id_epgsource AND cr.field_type='*' AND cr.value=c.id_epgchannel AND c.id_epgchannel = p.id_epgchannel AND c.id_epgsource=p.id_epgsource AND p.id_multidata=mp.id_multidata AND p.time_end>=? ORDER BY p.time_start, s.priority", selectionArgs);
                break;
        }
        return c;
    }

    /**
     * Rebuilds the comma-separated channel list for the IN clause. A null selection becomes
     * "NULL", which matches no uid. A blank selection becomes an empty string.
     */
    private static String toIdList(String selection) {
        if (selection == null)
            return "NULL";
        if (selection.trim().isEmpty())
            return "";
        StringBuilder sb = new StringBuilder();
        for (String part : selection.split(",")) {
            long value;
            try {
                // Each part is parsed to a long and re-appended, so only numbers reach the SQL
                // text. For example, " 5, 12" gives "5,12", while "5,,7" throws because the empty
                // middle part does not parse.
                value = Long.parseLong(part.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Wrong channel list: " + selection);
            }
            if (sb.length() > 0)
                sb.append(',');
            sb.append(value);
        }
        return sb.toString();
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        switch (uriMatcher.match(uri)) {
            case URI_CATALOG_LIST:
                db = dbHelper.getWritableDatabase();
                return db.update("epgsources", contentValues, selection, selectionArgs);
        }
        return 0;
    }

}
