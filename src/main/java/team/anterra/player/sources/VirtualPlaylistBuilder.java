package team.anterra.player.sources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import team.anterra.player.PlayerPrefs;
import team.anterra.player.PlaylistDatabase;

/**
 * Fills virtual_playlist, the channel list the app shows: the channels of the enabled playlist
 * sources (P and PO) in source priority and playlist order. Unless the playlist is split per
 * source, channels of the same name from several sources are one entry: their rows share the
 * baseid_channel of the first (splitid_channel is the row's own channel).
 */
public class VirtualPlaylistBuilder {
    private final Context context;

    public VirtualPlaylistBuilder(Context context) {
        this.context = context;
    }

    public void build() {
        boolean split = PlayerPrefs.isSplitPlaylist(context);
        SQLiteDatabase db = PlaylistDatabase.getInstance(context).getWritableDatabase();
        // The delete and all inserts share one transaction, so a failure leaves the previous list
        // in place.
        db.beginTransaction();
        try {
            db.delete("virtual_playlist", null, null);
            Cursor cursor = db.rawQuery("SELECT c._id, c.name_low FROM channels c JOIN sources s ON s.id_source=c.id_source"
                    + " WHERE s.enable=1 AND (s.type='P' OR s.type='PO') ORDER BY s.priority, c.order_pos, c._id", null);
            HashMap<String, Long> bases = new HashMap<>();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // In split mode every row is its own base, so no channels are merged.
                Long base = split ? null : bases.get(cursor.getString(1));
                if (base == null) {
                    // The first row with a name becomes the base. Rows come in source priority
                    // order, so the base is the channel from the source with the lowest priority
                    // value.
                    base = id;
                    bases.put(cursor.getString(1), id);
                }
                ContentValues cv = new ContentValues();
                cv.put("uid_channel", id);
                cv.put("splitid_channel", id);
                cv.put("baseid_channel", base);
                db.insert("virtual_playlist", null, cv);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
