/*
 * Helpers over the playlist database's sources table. forEachSource walks enabled sources of two
 * types in priority order and hands each one, loaded as a DbSource, to a visitor. updateSources
 * syncs the rows of one type with a list of URLs downloaded from a given URL, reporting progress
 * through UpdateCallback. It does all its writes in one transaction: it marks rows unused, reuses
 * or inserts the listed ones, then deletes the rows still unused. Both run their queries on the
 * calling thread.
 */
package team.anterra.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import android.database.sqlite.SQLiteDatabase;

import team.anterra.player.sources.DbSource;
import team.anterra.player.ui.ErrorInfo;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.UrlUtils;

public class SourceUtils
{
    /**
     * The offset counts rows across both types together from 1, and custom is true for rows of
     * type2. For example, a type1 row followed by a type2 row gets (1, false) and then (2, true).
     */
    public static void forEachSource(Context context, String type1, String type2, SourceVisitor visitor)
    {
        Cursor cursor = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT * FROM sources WHERE enable=1 AND (type=? OR type=?) ORDER BY priority", new String[] { type1, type2 });
        int offset = 1;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext(), offset++)
        {
            long sourceId = cursor.getLong(cursor.getColumnIndex("id_source"));
            boolean isCustom = cursor.getString(cursor.getColumnIndex("type")).equals(type2);
            DbSource src = DbSource.loadById(context, sourceId);
            visitor.visit(src, offset, isCustom);
        }
        cursor.close();
    }

    /**
     * Reload sources of the given type from the list at the given URL.
     */
    public static void updateSources(Context context, String url, boolean enable, String type, String typeApi, String namePrefix, UpdateCallback callback)
    {
        // If enable is false, the download is skipped and every row of this type is deleted once
        // the transaction commits.
        SQLiteDatabase db = PlaylistDatabase.getInstance(context).getWritableDatabase();
        db.beginTransactionNonExclusive();

        try
        {
            db.execSQL("UPDATE sources SET isuse=0 WHERE type=?", new String[] {type});

            if (enable)
            {
                boolean needShowMessages = PlayerPrefs.isDebugMessages(context);
                callback.onStarted(needShowMessages, url);

                ErrorInfo result = HttpClient.fetch(url);
                if (result.isError())
                {
                    callback.onError(needShowMessages, result, url);
                }
                else if (result.isMessageBlank())
                {
                    callback.onEmpty(needShowMessages, url);
                }
                // onFinished fires after onError or onEmpty too, and before the early return.
                callback.onFinished(needShowMessages, url);
                // A failed or empty download keeps the stored sources: the transaction ends unsuccessful.
                if (result.isMessageBlank()) return;

                if(!result.isMessageBlank())
                {
                    String[] lines = result.message.split("\n");
                    if (lines != null)
                    {
                        // index numbers only newly inserted rows. Priorities start at -777 and
                        // grow by one, so new rows sort ahead of rows with larger priority values.
                        // With prefix "Cloud", the first two new URLs become "Cloud #1" at -777
                        // and "Cloud #2" at -776.
                        Integer index = 1;
                        // New ids start at the value getNextSourceId returns and grow by one per
                        // insert.
                        long nextId = PlaylistDatabase.getNextSourceId(context);
                        int priority = -777;
                        ContentValues cv;
                        for (String s : lines)
                        {
                            // Carriage returns are removed, so lists with CRLF line ends give the
                            // same URLs as LF lists.
                            s = s.replace("\r", "");
                            String sourceUrl = Config.resolveUrl(s);
                            if (TextUtils.isEmpty(sourceUrl) || !UrlUtils.isValidUrl(sourceUrl)) continue;

                            Long id = PlaylistDatabase.findSourceId(context, sourceUrl, type);
                            // A URL already stored for this type keeps its row, name and priority;
                            // only isuse and last_modifed change.
                            if (id != null)
                            {
                                cv = new ContentValues();
                                cv.put("isuse", 1);
                                cv.put("last_modifed", ApplicationBase.getCurrentTime());
                                db.update("sources", cv, "id_source="+id, null);
                            }
                            else
                            {
                                cv = new ContentValues();
                                cv.put("name", namePrefix + " #" + index.toString());
                                cv.put("url", sourceUrl);
                                cv.put("typeapi", typeApi);
                                cv.put("enable", 1);
                                cv.put("type", type);
                                cv.put("id_source", nextId++);
                                cv.put("visible", 1);
                                cv.put("priority", priority++);
                                db.insert("sources", null, cv);

                                index++;
                            }
                        }
                    }
                }
            }

            // Rows of this type that no listed URL matched are still at isuse=0 and are removed
            // here.
            db.execSQL("DELETE FROM sources WHERE type=? AND isuse=0", new String[] {type});

            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * forEachSource calls this once per matching row.
     */
    public interface SourceVisitor
    {
        void visit(DbSource src, int offset, boolean custom);
    }

    /**
     * Each method receives whether debug messages are enabled and the list URL; onFinished follows
     * onStarted on every completed download.
     */
    public interface UpdateCallback
    {
        void onStarted(boolean showToast, String url);
        void onFinished(boolean showToast, String url);
        void onError(boolean showToast, ErrorInfo info, String url);
        void onEmpty(boolean showToast, String url);
    }
}
