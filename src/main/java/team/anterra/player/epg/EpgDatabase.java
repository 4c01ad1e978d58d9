package team.anterra.player.epg;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import team.anterra.player.PlayerPrefs;

/**
 * The EPG database: sources (epgsources), their channels and programmes, the programme and channel
 * fields (multidata, one id_multidata per channel or programme) and the map of playlist channels
 * onto EPG channels (crosschannels). Times are in ms, refresh and retry in seconds.
 */
public class EpgDatabase extends SQLiteOpenHelper {
    /**
     * Built on the application context, so no activity context is held by the single instance.
     */
    private static EpgDatabase instance;

    private EpgDatabase(Context context) {
        // Version 1 with an empty onUpgrade. A schema change here needs a version bump and upgrade
        // steps, or existing installs keep the old tables.
        super(context, "epg.db", null, 1);
    }

    public static synchronized EpgDatabase getInstance(Context context) {
        if (instance == null)
            instance = new EpgDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column name is spelled last_modifed, and EpgSource reads and writes that exact name.
        db.execSQL("CREATE TABLE epgsources (id_epgsource INTEGER PRIMARY KEY, type TEXT, typeapi TEXT, name TEXT, url TEXT, login TEXT, password TEXT, uselogo INTEGER DEFAULT 1, refresh INTEGER DEFAULT 0, retry INTEGER DEFAULT 0, last_modifed INTEGER DEFAULT 0, priority INTEGER DEFAULT 0, enable INTEGER DEFAULT 1, isuse INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_epgsource INTEGER, id_epgchannel TEXT, id_multidata INTEGER)");
        db.execSQL("CREATE TABLE programs (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_epgsource INTEGER, id_epgchannel TEXT, time_start INTEGER, time_end INTEGER, id_multidata INTEGER)");
        db.execSQL("CREATE TABLE multidata (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_multidata INTEGER, field_type INTEGER, language TEXT, value TEXT)");
        db.execSQL("CREATE TABLE crosschannels (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid_channel INTEGER, id_epgsource INTEGER, field_type TEXT, value TEXT, archive_time INTEGER DEFAULT 0)");
        db.execSQL("CREATE INDEX idx_programs_channel ON programs (id_epgsource, id_epgchannel, time_end)");
        db.execSQL("CREATE INDEX idx_multidata_id ON multidata (id_multidata)");
        db.execSQL("CREATE INDEX idx_crosschannels_uid ON crosschannels (uid_channel)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void init(Context context) {
        // Write-ahead logging lets readers run while a source is being rewritten.
        getInstance(context).getWritableDatabase().enableWriteAheadLogging();
    }

    /**
     * Marks every listed source unused; EpgSource.save marks the ones still listed used again.
     */
    public static void prepareEpgSources(Context context) {
        // Only types E and EO take part in this mark-and-sweep; rows of other types keep isuse as
        // it is.
        getInstance(context).getWritableDatabase().execSQL("UPDATE epgsources SET isuse=0 WHERE type IN ('E','EO')");
    }

    public static void deleteUnusedEpgSources(Context context) {
        getInstance(context).getWritableDatabase().delete("epgsources", "isuse=0", null);
        // Sources are removed first so that prepareDatabase can drop their rows by id_epgsource.
        prepareDatabase(context);
    }

    /**
     * Drops the channels, programmes, mappings and fields left by sources that are gone.
     */
    public static void prepareDatabase(Context context) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        for (String table : new String[]{"channels", "programs", "crosschannels"})
            db.delete(table, "id_epgsource NOT IN (SELECT id_epgsource FROM epgsources)", null);
        deleteUnusedMultidata(db);
    }

    /**
     * Deletes the programmes that ended before the kept past depth or start after the kept future
     * depth, with their fields.
     */
    public static void purgeOldPrograms(Context context, long timeUTC) {
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        long from = timeUTC - PlayerPrefs.getEpgDepthPastMillis(context);
        long to = timeUTC + PlayerPrefs.getEpgDepthFutureMillis(context);
        // A programme survives if it overlaps from..to. Example: now at 10 h with a past depth of
        // 2 h; a programme ending at 7 h is deleted, one ending at 9 h stays.
        db.delete("programs", "time_end<? OR time_start>?", new String[]{String.valueOf(from), String.valueOf(to)});
        deleteUnusedMultidata(db);
    }

    private static void deleteUnusedMultidata(SQLiteDatabase db) {
        // Must run after any delete of programmes or channels, since multidata rows are only tied
        // to them by id_multidata.
        db.delete("multidata", "id_multidata NOT IN (SELECT id_multidata FROM programs UNION SELECT id_multidata FROM channels)", null);
    }

    /**
     * The priority key of a source's rows for EpgProgram.addField: with onlyPrimary each source
     * is its own priority (sources are numbered in priority order), else all sources merge.
     */
    public static String getPriority(boolean onlyPrimary, Long idEpgSource) {
        return onlyPrimary ? String.valueOf(idEpgSource) : "";
    }
}
