package team.anterra.player.epg;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import team.anterra.player.PlaylistDatabase;
import team.anterra.player.channel.TvgIdMode;

/**
 * Maps the playlist channels onto the EPG channels known from the last EPG load (base.db
 * epg_channels): by lower-case channel name or alias against the EPG display names, and, when the
 * source's TvgIdMode uses tvg ids, by the streams' tvg id (channel_nick) against the EPG channel id.
 */
public class EpgCrosschannel {

    /**
     * Rebuilds every mapping from scratch. All crosschannels rows are deleted, then one row with
     * field_type "*" is inserted per matched pair. A channel matching several EPG channels gets
     * one row for each. DISTINCT drops the duplicates that come from matching by both name and tvg
     * id.
     */
    public static void rebuild(Context context) {
        Cursor c = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT DISTINCT ch._id, e.id_epgsource, e.id_epgchannel FROM channels ch JOIN sources s ON s.id_source=ch.id_source, epg_channels e "
                        + "WHERE e.name=ch.name_low OR e.name IN (SELECT m.value FROM channels_multidata m WHERE m.uid_channel=ch._id AND m.field_type='N') "
                        + "OR (s.mode_tvgid IN (?,?) AND lower(e.id_epgchannel) IN (SELECT lower(st.channel_nick) FROM streams st WHERE st.uid_channel=ch._id))",
                new String[]{TvgIdMode.internal.getCode(), TvgIdMode.all.getCode()});
        // Rows are collected in memory first and then written in a single bulkInsert.
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("uid_channel", c.getLong(0));
            cv.put("id_epgsource", c.getLong(1));
            cv.put("field_type", "*");
            cv.put("value", c.getString(2));
            rows.add(cv);
        }
        c.close();
        context.getContentResolver().delete(EPGContentProvider.crossChannelsUri, null, null);
        context.getContentResolver().bulkInsert(EPGContentProvider.crossChannelsUri, rows.toArray(new ContentValues[0]));
    }
}
