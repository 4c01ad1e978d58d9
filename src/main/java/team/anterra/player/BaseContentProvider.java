/*
 * Serves reads and row deletion for two base.db tables by content URI, through PlaylistDatabase's
 * shared helper. UriMatcher maps each path to a code, table turns that code into a table name, and
 * both query and delete go through table before touching the database.
 */
package team.anterra.player;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Content provider over base.db (PlaylistDatabase's shared helper, so it sees the rows of an open
 * write transaction on the same connection): the playlist sources and the EPG channel names. The
 * cache tables are not part of base.db, so clearing them removes nothing.
 */
public class BaseContentProvider extends ContentProvider {
    private static final String AUTHORITY = "ua.telelan.android.stb.tvplayer.release.base";
    public static final Uri SOURCES_URI = Uri.parse("content://" + AUTHORITY + "/sources");
    public static final Uri epgChannelsUri = Uri.parse("content://" + AUTHORITY + "/epg_channels");
    public static final Uri cacheUri = Uri.parse("content://" + AUTHORITY + "/cache");
    public static final Uri extraCacheUri = Uri.parse("content://" + AUTHORITY + "/extracache");
    /**
     * Only sources and epg_channels are registered here; the cache and extracache URIs match
     * nothing, so query throws and delete returns 0 for them.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "sources", 1);
        uriMatcher.addURI(AUTHORITY, "epg_channels", 2);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private String table(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1: return "sources";
            case 2: return "epg_channels";
            default: return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unmatched URI fails here instead of handing a null table name to
        // SQLiteDatabase.query.
        if (table(uri) == null) throw new IllegalArgumentException("Unknown URI " + uri);
        return PlaylistDatabase.getInstance(getContext()).getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Neither table declares a MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows cannot be inserted through the provider; callers can only read or delete.
        throw new UnsupportedOperationException("Not supported: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting through an unknown URI quietly reports zero rows, unlike query, which throws.
        if (table(uri) == null) return 0;
        return PlaylistDatabase.getInstance(getContext()).getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported: " + uri);
    }
}
