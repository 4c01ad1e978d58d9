/*
 * Finds the programme now airing on a playlist channel from the EPG provider's rows, where each
 * row carries one field of a programme. The rows are expected to be grouped by programme, with the
 * current one first.
 */
package team.anterra.player.epg;

import android.content.Context;
import android.database.Cursor;

import team.anterra.player.ApplicationBase;

public class EpgUtils {

    /**
     * The programme of a playlist channel (uid) that is airing now, or null. Fields in the
     * given language come first; the others fill what it lacks.
     */
    public static EpgProgram getCurrentProgram(Long channelId, String lang) {
        Context context = ApplicationBase.getAppContext();
        long now = ApplicationBase.getCurrentTime();
        // The selection arguments are the channel uid and the current time.
        Cursor c = context.getContentResolver().query(EPGContentProvider.epgChannelUri, null, null, new String[]{String.valueOf(channelId), String.valueOf(now)}, null);
        EpgProgram program = null;
        // Two passes over the same cursor: the first adds only rows in lang, the second adds the
        // rest. addField keeps the first value per language and the first language as the default,
        // so lang wins.
        for (int pass = 0; pass < 2; pass++) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                long start = c.getLong(c.getColumnIndex("time_start"));
                if (program == null) {
                    // If the first row starts after now, nothing is airing; both passes stop and
                    // null is returned.
                    if (start > now) break;
                    program = new EpgProgram(c.getLong(c.getColumnIndex("id_epgsource")), String.valueOf(channelId), start, c.getLong(c.getColumnIndex("time_end")));
                } else if (start != program.getStart()) {
                    // A row with a different start belongs to the next programme and ends the
                    // pass.
                    break;
                }
                String language = c.getString(c.getColumnIndex("language"));
                if ((pass == 0) == (lang != null && lang.equals(language)))
                    program.addField(true, null, c.getInt(c.getColumnIndex("field_type")), language, c.getString(c.getColumnIndex("value")), "");
            }
        }
        c.close();
        return program;
    }
}
