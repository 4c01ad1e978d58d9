/*
 * Exposes the universal-channels SQLite tables to other components through a ContentProvider,
 * resolving each URI with a shared UriMatcher built in the static block. The database comes from
 * the helper singleton fetched in onCreate and is opened by each operation as it needs it. Five
 * URIs map directly to tables for bulk insert, delete and plain queries. The dictiondatachannel
 * URI only serves a joined query that returns one channel's field values for one language.
 */
package team.anterra.player.universalchannels;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import androidx.annotation.Nullable;

import android.database.sqlite.SQLiteDatabase;

public class UCContentProvider extends ContentProvider {
    // Uri types
    private static final int CHANNELS = 1;
    private static final int LANGUAGE = 3;
    private static final int DICTION = 4;
    private static final int DICTIONDATA = 5;
    private static final int DICTIONDATACHANNEL = 6;
    private static final int MAIN_MULTIDATA = 7;
    /**
     * Maps paths under the helper's authority to the integer codes above; any other URI matches as
     * NO_MATCH (-1) and reaches each method's default branch.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Set in onCreate, which the system runs before any other provider call.
     */
    UniversalChannelsDbHelper dbHelper;

    /**
     * Resolves a URI to a table for bulkInsert; dictiondatachannel has no table of its own and,
     * like an unknown URI, yields null, so bulkInsert writes nothing and returns 0.
     */
    public String getTableName(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case MAIN_MULTIDATA:
                return UniversalChannelsDbHelper.MAIN_MULTIDATA;
            case LANGUAGE:
                return UniversalChannelsDbHelper.LANGUAGE;
            case DICTION:
                return UniversalChannelsDbHelper.DICTION;
            case DICTIONDATA:
                return UniversalChannelsDbHelper.DICTIONDATA;
            case CHANNELS:
                return UniversalChannelsDbHelper.CHANNELS;
            default:
                return null;
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = getTableName(uri);
        int numInserted = 0;
        if (table != null) {
            SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
            // All rows go in one transaction, so they are committed together, and endTransaction
            // in the finally block rolls back every row if an exception escapes before
            // setTransactionSuccessful.
            sqlDB.beginTransaction();
            try {
                for (ContentValues cv : values) {
                    sqlDB.insert(table, null, cv);
                }
                sqlDB.setTransactionSuccessful();
                // Reports the array length rather than a count of stored rows, since
                // SQLiteDatabase.insert returns -1 for a rejected row instead of throwing. An
                // empty array commits nothing and returns 0.
                numInserted = values.length;
            } finally {
                sqlDB.endTransaction();
            }
        }
        return numInserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db;
        // Deletes from the matched table and returns how many rows were removed; a null selection
        // removes every row. An unmatched URI returns 0 without opening the database.
        switch (uriMatcher.match(uri)) {
            case MAIN_MULTIDATA:
                db = dbHelper.getWritableDatabase();
                return db.delete(UniversalChannelsDbHelper.MAIN_MULTIDATA, selection, selectionArgs);
            case LANGUAGE:
                db = dbHelper.getWritableDatabase();
                return db.delete(UniversalChannelsDbHelper.LANGUAGE, selection, selectionArgs);
            case DICTION:
                db = dbHelper.getWritableDatabase();
                return db.delete(UniversalChannelsDbHelper.DICTION, selection, selectionArgs);
            case DICTIONDATA:
                db = dbHelper.getWritableDatabase();
                return db.delete(UniversalChannelsDbHelper.DICTIONDATA, selection, selectionArgs);
            case CHANNELS:
                db = dbHelper.getWritableDatabase();
                return db.delete(UniversalChannelsDbHelper.CHANNELS, selection, selectionArgs);
            default:
                return 0;
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Returns a directory MIME type for each table URI; dictiondatachannel and unknown URIs
        // give null.
        switch (uriMatcher.match(uri)) {
            case MAIN_MULTIDATA:
                return "vnd.android.cursor.dir/vnd.content://ua.telelan.android.stb.tvplayer.release.uchannels/multidata";
            case LANGUAGE:
                return "vnd.android.cursor.dir/vnd.content://ua.telelan.android.stb.tvplayer.release.uchannels/language";
            case DICTION:
                return "vnd.android.cursor.dir/vnd.content://ua.telelan.android.stb.tvplayer.release.uchannels/diction";
            case DICTIONDATA:
                return "vnd.android.cursor.dir/vnd.content://ua.telelan.android.stb.tvplayer.release.uchannels/dictiondata";
            case CHANNELS:
                return "vnd.android.cursor.dir/vnd.content://ua.telelan.android.stb.tvplayer.release.uchannels/channels";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true tells the system the provider loaded; no database file is opened until a
        // query or write asks for one.
        dbHelper = UniversalChannelsDbHelper.getInstance(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        // The readable database is opened before matching, so even a URI that ends in the
        // exception below opens it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Only channels, multidata, dictiondata and dictiondatachannel are queryable; language and
        // diction URIs fall to the default branch and throw IllegalArgumentException.
        switch (uriMatcher.match(uri)) {

            case CHANNELS:
                cursor = db.query(UniversalChannelsDbHelper.CHANNELS, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case MAIN_MULTIDATA:
                cursor = db.query(UniversalChannelsDbHelper.MAIN_MULTIDATA,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;

            case DICTIONDATA:
                cursor = db.query(UniversalChannelsDbHelper.DICTIONDATA,
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;

            // Needs selectionArgs with at least two entries, or indexing it throws; projection,
            // selection and sortOrder are ignored for this URI.
            case DICTIONDATACHANNEL:
                // selectionArgs[0] is the channel id, selectionArgs[1] the language
                String channelId = selectionArgs[0];
                // Rows come out as field_type, diction_id and a text column named value after the
                // first SELECT. The second SELECT covers entries with diction_type 0, whose text
                // is the language name looked up by id rather than a diction value. For example, a
                // dictiondata row with diction_type 0 whose diction_id equals a language row's id
                // yields that language's name whatever language was requested.
                String language = selectionArgs[1];

                // Both SELECTs of the UNION take the requested channel id; UNION also drops
                // duplicate rows.
                String query =
                        "SELECT dd.field_type, dd.diction_id, d.value " +
                                "FROM diction d, dictiondata dd " +
                                "WHERE dd.baseid_channel=? AND d.lang=? AND " +
                                "dd.diction_type=d.diction_type AND dd.diction_id=d.diction_id " +
                                "UNION " +
                                "SELECT dd.field_type, dd.diction_id, l.name " +
                                "FROM dictiondata dd, language l " +
                                "WHERE dd.baseid_channel=? AND dd.diction_type=0 AND dd.diction_id=l.id";


                // The placeholders are bound in order: channel id, language, channel id.
                cursor = db.rawQuery(query, new String[]{channelId, language, channelId});
                break;


            default:
                throw new IllegalArgumentException("Wrong URI: " + uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    static {
        Uri.parse("content://ua.telelan.android.stb.tvplayer.release.uchannels" + "/channels");
        Uri.parse("content://ua.telelan.android.stb.tvplayer.release.uchannels" + "/language");
        Uri.parse("content://ua.telelan.android.stb.tvplayer.release.uchannels" + "/diction");
        Uri.parse("content://ua.telelan.android.stb.tvplayer.release.uchannels" + "/dictiondata");
        Uri.parse("content://ua.telelan.android.stb.tvplayer.release.uchannels" + "/dictiondatachannel");
        Uri.parse("content://ua.telelan.android.stb.tvplayer.release.uchannels" + "/multidata");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Paths match exactly with no wildcards registered, so a URI with an extra segment such as
        // a row id does not match.
        uriMatcher.addURI(UniversalChannelsDbHelper.UC_AUTHORITY, "channels", CHANNELS);
        uriMatcher.addURI(UniversalChannelsDbHelper.UC_AUTHORITY, "language", LANGUAGE);
        uriMatcher.addURI(UniversalChannelsDbHelper.UC_AUTHORITY, "diction", DICTION);
        uriMatcher.addURI(UniversalChannelsDbHelper.UC_AUTHORITY, "dictiondata", DICTIONDATA);
        uriMatcher.addURI(UniversalChannelsDbHelper.UC_AUTHORITY, "dictiondatachannel", DICTIONDATACHANNEL);
        uriMatcher.addURI(UniversalChannelsDbHelper.UC_AUTHORITY, "multidata", MAIN_MULTIDATA);
    }
}
