/*
 * Detects whether a downloadable resource has changed since it was last recorded. The resource's
 * state is a Pair of (content length, last-modified time in milliseconds). That pair comes from an
 * HTTP HEAD request when the string is a valid URL, or from the file system otherwise.
 * getChangedMetadata compares the fresh pair with the row stored under the same submodule and url
 * in PlaylistDatabase's download_checker table. storeMetadata writes a pair back to that table, or
 * deletes the row when the pair holds a zero.
 */
package team.anterra.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.UrlUtils;

public class DownloadChecker {
    /**
     * Locale.US keeps English day and month names parseable whatever the device locale; the
     * pattern matches the Last-Modified header form, ending in a zone name such as GMT.
     */
    private static final SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    public static final String TABLE_NAME = "download_checker";
    public static final String DOWNLOAD_SUBMODULE = "submodule";
    public static final String DOWNLOAD_URL = "url";
    /**
     * The misspelling is the real column name, shared with the sources table; renaming it would no
     * longer match tables already on devices.
     */
    public static final String DOWNLOAD_LAST_MODIFIED = "last_modifed";
    public static final String DOWNLOAD_CONTENT_LENGTH = "content_length";

    public DownloadChecker() {}

    /**
     * A failed remote probe yields (0, 0), while a failed local lookup yields null, so callers
     * must handle both.
     */
    public static Pair<Long, Long> getResourceMetadata(Context context, String url) {
        return UrlUtils.isValidUrl(url) ? fetchRemoteMetadata(context, url) : getLocalFileMetadata(url);
    }

    // Returns null when the stored length and date equal the current ones
    public static Pair<Long, Long> getChangedMetadata(Context context, String submodule, String url) {
        Pair<Long, Long> metadata = getResourceMetadata(context, url);
        // A null or zero-valued pair skips the lookup and is returned as is, so a failed HEAD
        // request's (0, 0) counts as changed.
        if (metadata != null && (metadata.first > 0L) && (metadata.second > 0L)) {
            // Rows are keyed by the pair of submodule and url, not by url alone.
            Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT " + DOWNLOAD_LAST_MODIFIED + ", " + DOWNLOAD_CONTENT_LENGTH + " FROM " + TABLE_NAME + " WHERE " + DOWNLOAD_SUBMODULE + "=? AND " + DOWNLOAD_URL + "=?", new String[]{submodule, url});
            if (cursor.moveToFirst()) {
                Long lastModified = cursor.getLong(0);
                Long contentLength = cursor.getLong(1);
                // Boxed Longs are compared with equals, so values are compared, not references;
                // e.g. a stored length of 1000 and time T against a fetched (1000, T) gives null,
                // meaning unchanged.
                if (contentLength.equals(metadata.first) && metadata.second.equals(lastModified)) {
                    metadata = null;
                }
            }
            // Reached whether or not a row was found; with no row the fresh pair is returned, so a
            // resource seen for the first time counts as changed.
            cursor.close();
        }
        return metadata;
    }

    private static Pair<Long, Long> getLocalFileMetadata(String url) {
        try {
            File file = new File(url);
            if (file.exists()) {
                long lastModified = file.lastModified();
                long contentLength = file.length();
                // File.lastModified and length both give 0 for a missing file, and length gives 0
                // for an empty one, so either case yields null.
                if (lastModified > 0 && contentLength > 0) {
                    return Pair.create(contentLength, lastModified);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Returns true when a row for this submodule and url already existed
    public static boolean storeMetadata(Context context, String submodule, String url, Pair<Long, Long> metadata) {
        // Null leaves the table untouched.
        if (metadata == null) {
            return false;
        }
        SQLiteDatabase db = PlaylistDatabase.getInstance(context).getReadableDatabase();
        String[] args = new String[]{submodule, url};
        // Only a pair with both parts non-zero is saved; a zero pair, such as the (0, 0) from a
        // failed HEAD request, deletes the stored row so the next check reports a change.
        if (!metadata.first.equals(0L) && !metadata.second.equals(0L)) {
            // The table has no unique constraint on submodule and url, so the row is looked up
            // first and updated rather than inserted again as a duplicate.
            Cursor cursor = db.rawQuery("SELECT _id FROM " + TABLE_NAME + " WHERE " + DOWNLOAD_SUBMODULE + "=? AND " + DOWNLOAD_URL + "=?", args);
            boolean exists = cursor.moveToFirst();
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(DOWNLOAD_CONTENT_LENGTH, metadata.first);
            values.put(DOWNLOAD_LAST_MODIFIED, metadata.second);
            if (exists) {
                db.update(TABLE_NAME, values, DOWNLOAD_SUBMODULE + "=? AND " + DOWNLOAD_URL + "=?", args);
            } else {
                // The key columns are set only on insert; an update finds the row through the same
                // WHERE arguments.
                values.put(DOWNLOAD_SUBMODULE, submodule);
                values.put(DOWNLOAD_URL, url);
                db.insert(TABLE_NAME, null, values);
            }
            return exists;
        }
        db.delete(TABLE_NAME, DOWNLOAD_SUBMODULE + "=? AND " + DOWNLOAD_URL + "=?", args);
        return false;
    }

    private static Pair<Long, Long> fetchRemoteMetadata(Context context, String url) {
        // Default result for every failure path, including missing headers or a non-2xx status.
        Pair<Long, Long> result = Pair.create(0L, 0L);
        try {
            Request.Builder requestBuilder = new Request.Builder();
            for (Pair<String, String> header : DeviceUtils.getRequestHeaders(context)) {
                requestBuilder.addHeader(header.first, header.second);
            }
            requestBuilder.url(url);
            // FORCE_NETWORK bypasses OkHttp's cache, so the headers reflect the server's current
            // state.
            requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
            // HEAD fetches headers only, without the body.
            requestBuilder = requestBuilder.head();
            Request request = requestBuilder.build();
            // The response is closed on every path, so its connection goes back to the pool.
            try (Response response = HttpClient.getClient().newCall(request).execute()) {
                if (response.isSuccessful()) {
                    Headers headers = response.headers();
                    String lastModified = headers.get("Last-Modified");
                    String contentLength = headers.get("Content-Length");
                    // Both headers are required; if either is missing, the result stays (0, 0).
                    if (!TextUtils.isEmpty(lastModified) && !TextUtils.isEmpty(contentLength)) {
                        long length = Long.parseLong(contentLength);
                        // A malformed length or date throws here, and the outer catch turns that
                        // into the (0, 0) default.
                        long date = httpDateFormat.parse(lastModified).getTime();
                        if (length > 0L && date > 0L) {
                            return Pair.create(length, date);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
