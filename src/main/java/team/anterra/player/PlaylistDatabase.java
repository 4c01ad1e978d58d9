/*
 * Opens the app's SQLite database through a single SQLiteOpenHelper and defines its schema. The
 * schema has tables for playlist sources, channels, their streams, per-channel multi-value data,
 * EPG channel names, virtual playlist links, and the download_checker table used by
 * DownloadChecker. createSchema creates tables with IF NOT EXISTS and runs both on first creation
 * and on every upgrade. onUpgrade then adds later columns one by one, and failures are ignored
 * when a column already exists. Triggers delete a channel's streams and multidata rows before the
 * channel row itself. The static helpers obtain the shared instance and run small queries, mostly
 * against sources.
 */
package team.anterra.player;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Pair;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PlaylistDatabase extends SQLiteOpenHelper implements BaseColumns {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PlaylistDatabase instance;

    public PlaylistDatabase(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade on existing databases
        // at their next open.
        super(context, "base.db", null, 14);
    }

    public static void noOp(Context context) {}

    /**
     * Synchronized so that concurrent first calls build one helper; holding the application
     * context avoids keeping an Activity alive.
     */
    public static synchronized PlaylistDatabase getInstance(Context context) {
        if(instance == null) {
            instance = new PlaylistDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Any exception from a statement is printed and swallowed, so one failing statement, such as a
     * duplicate index or an already present column, does not stop the statements after it.
     */
    public void execSafely(SQLiteDatabase db, String query) {
        try {
            db.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from both onCreate and onUpgrade; IF NOT EXISTS keeps existing tables and their data.
     */
    public void createSchema(SQLiteDatabase db) {
        // Column types follow the names by position. For example, the 14th name, last_modifed,
        // takes the 14th type, INTEGER DEFAULT 0, and isuse through catchup_enable default to 1.
        // The number of %s must match the 27 arguments: the table name plus 26 columns.
        execSafely(db, String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "%s INTEGER DEFAULT 0, %s TEXT DEFAULT '',%s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, " +
                        "%s INTEGER DEFAULT 0, %s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0," +
                        "%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 1,%s INTEGER DEFAULT 1,%s INTEGER DEFAULT 1,%s INTEGER DEFAULT 1," +
                        "%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '')",
                "sources",
                "id_source",
                "type",
                "priority",
                "visible",
                "enable",
                "name",
                "url",
                "login",
                "password",
                "typeapi",
                "refresh",
                "logo",
                "badge",
                "last_modifed",
                "isuse",
                "isuse_logo",
                "source_catchup_enable",
                "catchup_enable",
                "catchup_host",
                "catchup_type",
                "catchup_template",
                "catchup_time",
                "mode_tvgid",
                "internal_sources",
                "useragent_items",
                "useragent_items_fromsource"
        ));
        // Unlike the channel indexes below, this one uses IF NOT EXISTS.
        execSafely(db, "CREATE INDEX IF NOT EXISTS idx_sources_idsource ON sources(id_source)");

        execSafely(db, String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0," +
                        "%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0," +
                        "%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0" +
                        ")",
                "channels",
                "id_source",
                "name",
                "name_low",
                "logo_url",
                "have_archive",
                "archive_past_duration",
                "archive_future_duration",
                "archive_period_duration",
                "id_epgsource",
                "show_number_playlist",
                "show_number",
                "order_pos",
                "badge_text",
                "badge_color",
                "badge_background"
        ));
        // Without IF NOT EXISTS, this index, the triggers and the other bare CREATE INDEX
        // statements fail on every upgrade of an existing database; execSafely absorbs that.
        execSafely(db, "CREATE INDEX idx_channels_idsource ON channels(id_source)");
        execSafely(db, "CREATE INDEX idx_channels_namelow ON channels(name_low)");
        // Before a channels row is deleted, the streams and channels_multidata rows whose
        // uid_channel equals its _id are deleted; e.g. deleting channel _id 7 also removes streams
        // with uid_channel 7.
        execSafely(db, "CREATE TRIGGER delete_channels_streams BEFORE DELETE ON channels FOR EACH ROW BEGIN DELETE FROM streams WHERE uid_channel=OLD._id; END");
        execSafely(db, "CREATE TRIGGER delete_channels_multidata BEFORE DELETE ON channels FOR EACH ROW BEGIN DELETE FROM channels_multidata WHERE uid_channel=OLD._id; END");

        // uid_channel holds the owning channels._id, which the triggers above rely on.
        execSafely(db, String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT DEFAULT ''," +
                        "%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s TEXT DEFAULT ''" +
                        ")",
                "streams",
                "uid_channel",
                "channel_nick",
                "url",
                "is_radio",
                "aspect",
                "audiotrack",
                "crop_left",
                "crop_top",
                "crop_right",
                "crop_bottom",
                "catchup_host",
                "catchup_url",
                "catchup_enable",
                "catchup_type",
                "catchup_template",
                "catchup_seconds",
                "player_type",
                "catchup_icon",
                "audiotrack_icon",
                "parentcontrol_icon",
                "subtitle_icon",
                "action_icon",
                "teletext_icon",
                "ads_icon",
                "useragent"
        ));
        // Despite its name, this indexes streams.uid_channel, the column the delete trigger
        // filters on.
        execSafely(db,"CREATE INDEX idx_diction_type ON streams (uid_channel)");

        execSafely(db, String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s INTEGER DEFAULT 0" +
                        ")",
                "channels_multidata",
                "uid_channel",
                "field_type",
                "value"
        ));
        execSafely(db,"CREATE INDEX idx_multidata_baseid_channel ON channels_multidata (uid_channel)");
        execSafely(db,"CREATE INDEX idx_multidata_field_type ON channels_multidata (field_type)");

        // This statement runs through db.execSQL directly, so an error here propagates out of
        // createSchema, and the statements after it do not run.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0,%s TEXT DEFAULT '',%s TEXT DEFAULT ''" +
                        ")",
                "epg_channels",
                "id_epgsource",
                "id_epgchannel",
                "name"
        ));
        execSafely(db,"CREATE INDEX idx_epgchannels_tvgid ON epg_channels (id_epgchannel)");
        execSafely(db,"CREATE INDEX idx_epgchannels_name ON epg_channels (name)");

        execSafely(db, String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0" +
                        ")",
                "virtual_playlist",
                "uid_channel",
                "splitid_channel",
                "baseid_channel"
        ));

        // Names come from DownloadChecker's constants, so both classes agree on the table layout.
        // No unique constraint exists on submodule and url, so DownloadChecker.storeMetadata
        // checks for an existing row before inserting.
        execSafely(db, String.format("CREATE TABLE IF NOT EXISTS %s (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "%s TEXT DEFAULT 0,%s TEXT DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0" +
                        ")",
                DownloadChecker.TABLE_NAME,
                DownloadChecker.DOWNLOAD_SUBMODULE,
                DownloadChecker.DOWNLOAD_URL,
                DownloadChecker.DOWNLOAD_LAST_MODIFIED,
                DownloadChecker.DOWNLOAD_CONTENT_LENGTH
        ));
    }

    /**
     * onConfigure runs on each open, before onCreate or onUpgrade.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.execSQL("PRAGMA temp_store = MEMORY;");
        db.execSQL("PRAGMA foreign_keys=ON;");
        // A positive cache_size is a page count, so this allows up to 100000 pages in memory.
        db.execSQL("PRAGMA cache_size = 100000;");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSchema(db);
    }

    /**
     * The version numbers are ignored. Missing tables are created first, so the ALTERs that follow
     * have a table to act on. A freshly created table already has all of these columns, so each
     * ALTER then fails and is swallowed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createSchema(db);
        // Added without a default, so rows from an older database read NULL here rather than the 0
        // that createSchema declares.
        execSafely(db, "ALTER TABLE streams ADD COLUMN catchup_enable INTEGER");
        // Upgraded databases get 'n' as this column's default, while createSchema declares ''.
        execSafely(db, "ALTER TABLE sources ADD COLUMN mode_tvgid TEXT DEFAULT 'n'");
        execSafely(db, "ALTER TABLE sources ADD COLUMN internal_sources INTEGER DEFAULT 0");
        execSafely(db, "ALTER TABLE streams ADD COLUMN catchup_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN audiotrack_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN parentcontrol_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN subtitle_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN action_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN teletext_icon INTEGER");
        execSafely(db, "ALTER TABLE streams ADD COLUMN ads_icon INTEGER");
        execSafely(db, "ALTER TABLE sources ADD COLUMN catchup_host TEXT default ''");
        execSafely(db, "ALTER TABLE sources ADD COLUMN catchup_enable INTEGER default 1");
        execSafely(db, "ALTER TABLE sources ADD COLUMN source_catchup_enable INTEGER default 1");
        execSafely(db, "ALTER TABLE streams ADD COLUMN channel_nick TEXT default ''");
        execSafely(db, "ALTER TABLE streams ADD COLUMN catchup_host TEXT default ''");
        execSafely(db, "ALTER TABLE streams ADD COLUMN catchup_url TEXT default ''");
        execSafely(db, "ALTER TABLE streams ADD COLUMN useragent TEXT");
        execSafely(db, "ALTER TABLE sources ADD COLUMN useragent_items_fromsource TEXT");
        execSafely(db, "ALTER TABLE sources ADD COLUMN useragent_items TEXT");
    }

    /**
     * True when at least one enabled source has type 'A' or 'AO', or when PlayerPrefs.isShowApp is
     * true. The selected columns and the ORDER BY do not affect this existence check.
     */
    public static boolean hasEnabledAggregateSources(Context context) {
        boolean isExists = false;
        Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT name, url FROM sources WHERE enable=1 AND (type='A' OR type='AO') ORDER BY priority", null);
        if (cursor.moveToFirst()) {
            isExists = true;
        }
        cursor.close();

        return isExists || PlayerPrefs.isShowApp(context);
    }

    /**
     * Same existence check for types 'D' and 'DO', without the preference fallback.
     */
    public static boolean hasEnabledDirectSources(Context context) {
        boolean isExists = false;
        Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT name, url FROM sources WHERE enable=1 AND (type='D' OR type='DO') ORDER BY priority", null);
        if (cursor.moveToFirst()) {
            isExists = true;
        }
        cursor.close();

        return isExists;
    }

    /**
     * Counts distinct id_source values in channels. For example, channels from sources 3 and 5
     * give 2, so the result is false, while 0 or 1 gives true.
     */
    public static boolean needsMoreChannelSources(Context context) {
        boolean needsMoreSource = false;
        Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT count(*) FROM (SELECT id_source FROM channels GROUP BY id_source)", null, null);
        if (cursor.moveToFirst()) {
            needsMoreSource = (cursor.getInt(0) < 2);
        } else {
            needsMoreSource = true;
        }
        cursor.close();

        return needsMoreSource;
    }

    public static long getNextSourceId(Context context) {
        return computeNextSourceId(PlaylistDatabase.getInstance(context).getReadableDatabase());
    }

    /**
     * True only when a matching row exists and its last_modifed is 0; with no match the result is
     * false. With several matches, only the first is checked.
     */
    public static boolean hasNoLastModified(Context context, String type1, String type2, String url) {
        boolean noModified = false;
        Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT last_modifed FROM sources WHERE (type=? OR type=?) AND url=?", new String[]{type1, type2, url});
        if (cursor.moveToFirst()) {
            noModified = cursor.getLong(0) == 0;
        }
        cursor.close();

        return noModified;
    }

    /**
     * Failures while switching to write-ahead logging are printed, not thrown.
     */
    public static void enableWalMode(Context context) {
        SQLiteDatabase db = PlaylistDatabase.getInstance(context).getWritableDatabase();
        try {
            if (!db.isWriteAheadLoggingEnabled()) {
                db.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * endTransaction without a preceding setTransactionSuccessful rolls back any open transaction.
     * The method then leaves WAL mode and closes the EpgDatabase helper. Any error is printed, and
     * the later steps are skipped.
     */
    public static void resetDatabase(Context context) {
        SQLiteDatabase db = PlaylistDatabase.getInstance(context).getWritableDatabase();
        try {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.disableWriteAheadLogging();
            team.anterra.player.epg.EpgDatabase.getInstance(context).close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest id_source plus one; e.g. a maximum of 4 gives 5. On an empty table, max
     * returns NULL, which Android's SQLite cursor reads as 0, so the result is 1.
     */
    public static long computeNextSourceId(SQLiteDatabase db) {
        long nextSourceId = 1;
        Cursor cursor = db.rawQuery("SELECT max(id_source) FROM sources", null);
        if (cursor.moveToFirst()) {
            nextSourceId = cursor.getLong(0) + 1;
        }
        cursor.close();

        return nextSourceId;
    }

    /**
     * Returns null when no source has this url and type; with several, the first row's id is used.
     */
    public static Long findSourceId(Context context, String url, String type) {
        Long sourceId = null;
        Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT id_source FROM sources WHERE url=? and type=?", new String[]{url, type});
        if (cursor.moveToFirst()) {
            sourceId = cursor.getLong(0);
        }
        cursor.close();

        return sourceId;
    }

    // Type codes with the "O" suffix
    public static boolean isOperatorTypeCode(String code) {
        // Matches exactly and case-sensitively against these four codes; a null code throws.
        return code.equals("PO") || code.equals("EO") || code.equals("AO") || code.equals("DO");
    }

    public static ArrayList<Pair<Long, String>> getSourceIdNamePairs(Context context, String type) {
        ArrayList<Pair<Long, String>> sources = new ArrayList<Pair<Long, String>>();
        Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT id_source, name FROM sources WHERE type=? ORDER BY priority", new String[]{type});
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            sources.add(Pair.create(cursor.getLong(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();

        return sources;
    }

    public static ArrayList<Pair<String, String>> getSourceNameUrlPairs(Context context, String type) {
        ArrayList<Pair<String, String>> sources = new ArrayList<Pair<String, String>>();
        // Rows come in priority order, and an empty result gives an empty list.
        Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT name, url FROM sources WHERE type=? ORDER BY priority", new String[]{type});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            sources.add(Pair.create(cursor.getString(0), cursor.getString(1)));
            cursor.moveToNext();
        }
        cursor.close();

        return sources;
    }

    public static Cursor queryEnabledSources(SQLiteDatabase db, boolean includeFree, boolean includeOtt, String selectFreeType, String selectOttType) {
        // A disabled slot binds "", which matches only rows whose type is the empty string. For
        // example, includeFree true with "P" and includeOtt false gives type='P' OR type=''.
        return db.rawQuery("SELECT * FROM sources WHERE enable=1 AND (type=? OR type=?)", new String[]{(includeFree ? selectFreeType : ""), (includeOtt ? selectOttType : "")});
    }

    public static boolean hasMultipleSources(SQLiteDatabase db, boolean useFree, boolean useOtt, boolean includeFree, boolean withProvider, String first, String second) {
        // The first slot gets first only when includeFree and useFree are both true, and the
        // second slot gets second only when withProvider and useOtt are both true. Otherwise the
        // slot becomes "".
        Cursor cursor = queryEnabledSources(db, includeFree, withProvider, includeFree ? (useFree ? first : "") : "", withProvider ? (useOtt ? second : "") : "");
        cursor.moveToLast();
        // True for two or more matching enabled rows; e.g. two enabled 'P' sources with only the
        // first slot active gives true.
        boolean hasMultiple = cursor.getCount() > 1;
        cursor.close();

        return hasMultiple;
    }
}
