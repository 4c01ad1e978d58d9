/*
 * Keeps program-guide data current with EpgCheckerWork jobs that refresh stale EPG sources and
 * then queue the next run after the computed refresh interval. Each request first waits for an NTP
 * time sync, then enqueueWork replaces any pending job. A long preference keyed by the class name
 * holds the shared state. 0 means never run or cleared, -1 means a refresh is running, and any
 * other value is the synced time of the last completed refresh. restoreSchedule reads it to decide
 * whether a refresh is overdue.
 */
package team.anterra.player.works;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ContentLoader;
import team.anterra.player.LoadingStatus;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgSource;
import team.anterra.player.settings.timezone.CacheCleaner;
import team.anterra.player.time.NtpSyncTask;
import team.anterra.player.util.Stopwatch;
import team.anterra.player.util.TimeFormatter;

public class EpgCheckerWork extends Worker {
    public EpgCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static long getRefreshHours() {
        long refreshHours = 0;
        SQLiteDatabase db = EpgDatabase.getInstance(ApplicationBase.getAppContext()).getReadableDatabase();
        String query = "SELECT min(refresh) " +
                "FROM epgsources WHERE enable=1 AND refresh>0";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // source refresh is stored in seconds
            refreshHours = cursor.getLong(0) / (60 * 60);
        }
        cursor.close();
        int settingsHours = PlayerPrefs.getEpgRefreshHours(ApplicationBase.getAppContext());

        // Source hours come from integer division, then the settings value caps them, with 24 as
        // the fallback. Example: 7200 s and settings 6 give min(2, 6) = 2. A source of 1800 s
        // gives 0 hours, so settings 6 are used. Settings 0 with a source of 2 hours give 0, which
        // becomes 24.
        refreshHours = refreshHours > 0 ? Math.min(refreshHours, settingsHours) : settingsHours;
        refreshHours = refreshHours > 0 ? refreshHours : 24;
        return refreshHours;
    }

    /**
     * Removing the key makes getLastRunTime return 0, which restoreSchedule treats as never run.
     */
    public static void clearLastRun(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .remove("EpgCheckerWork")
                .apply();
    }

    /**
     * Collects the ids of sources that need a refresh in two passes, then parses only those that
     * are due for a retry. Pass one takes sources with no linked channels. Pass two takes sources
     * with a mapped EPG channel whose programs are missing, or all start before timeUTC, or whose
     * earliest start plus archive time lies after timeUTC.
     */
    public static void refreshEpg(Context context, long timeUTC) {
        LoadingStatus.setEpgsLoading(true);
        EpgDatabase.prepareDatabase(context);
        SQLiteDatabase db = EpgDatabase.getInstance(context).getReadableDatabase();
        Set<Long> idsManualRefresh = new HashSet<>();
        Stopwatch stopwatch = new Stopwatch("CHECK REFRESH EPG");
        String query = "SELECT e.id_epgsource, count(c._id) " +
                "FROM epgsources e LEFT OUTER JOIN channels c ON e.id_epgsource=c.id_epgsource " +
                "GROUP BY e.id_epgsource";

        Cursor cursor = db.rawQuery(query, null);
        // The LEFT OUTER JOIN keeps sources that have no channels, giving them a count of 0.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            if (cursor.getLong(1) == 0) {
                idsManualRefresh.add(cursor.getLong(0));
            }
        cursor.close();
        stopwatch.mark("Step 1, sources: " + idsManualRefresh.size());

        // The second SELECT adds mapped channels that have no programs at all, with 0 for both
        // times, so the max == 0 test below catches them.
        query = "SELECT p.id_epgsource, p.id_epgchannel, max(p.time_start), min(p.time_start)+cr.archive_time " +
                "FROM crosschannels cr ,programs p " +
                "WHERE cr.field_type='*' AND cr.id_epgsource=p.id_epgsource AND cr.value=p.id_epgchannel " +
                "GROUP BY p.id_epgsource, p.id_epgchannel " +
                "UNION " +
                "SELECT cr.id_epgsource, cr.value, 0, 0 " +
                "FROM crosschannels cr " +
                "WHERE cr.field_type='*' AND cr.id_epgsource||'-'||cr.value NOT IN " +
                "(SELECT id_epgsource||'-'||id_epgchannel FROM programs GROUP BY id_epgsource||'-'||id_epgchannel)";

        cursor = db.rawQuery(query, null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            long max = cursor.getLong(2);
            long min = cursor.getLong(3);
            // Example: timeUTC 1000, earliest start 800 and archive 300 give 1100 > 1000. The
            // source is refreshed because its data does not reach back across the archive window.
            if (max == 0 || (max < timeUTC || min > timeUTC))
                idsManualRefresh.add(cursor.getLong(0));
        }
        cursor.close();
        stopwatch.mark("Step 2, sources: " + idsManualRefresh.size());
        List<EpgSource> sources = new ArrayList<>();
        for (long sourceId : idsManualRefresh) {
            EpgSource source = new EpgSource(sourceId);
            // Example: lastModified 10,000,000 and retrySeconds 600 let the source through only
            // when timeUTC exceeds 10,600,000, because retrySeconds is scaled by 1000.
            if (source.refresh > 0 &&
                    !TextUtils.isEmpty(source.url) &&
                    source.enabled &&
                    timeUTC > source.lastModified + source.retrySeconds * 1000L)
                sources.add(source);
        }
        stopwatch.mark("Request, sources for parsing: " + sources.size());
        // The rebuild broadcast and the cache trim run only when at least one source was parsed.
        // Old programs are purged on every call.
        if (sources.size() > 0) {
            for (int i = 0; i < sources.size(); i++) {
                sources.get(i).parse(context, timeUTC);
            }
            sources.clear();
            ContentLoader.sendRebuildBroadcast(context);
            CacheCleaner.trimCache(context);
        }
        EpgDatabase.purgeOldPrograms(context, timeUTC);
        LoadingStatus.setEpgsLoading(false);
        stopwatch.mark("end");
    }

    public static long getLastRunTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong("EpgCheckerWork", 0);
    }

    public static void setLastRunTime(Context context, long time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putLong("EpgCheckerWork", time)
                .apply();
    }

    /**
     * Defers enqueueing until NtpSyncTask reports a synced time.
     */
    public static void requestWorkOnTime(final boolean withDelay) {
        NtpSyncTask.start(new NtpSyncTask.OnTimeSyncListener() {
            @Override
            public void onTimeSynced(Long timeUTC) {
                enqueueWork(withDelay, timeUTC);
            }
        });
    }

    public static void requestImmediateWork() {
        requestWorkOnTime(false);
    }

    public static void requestDelayedWork() {
        requestWorkOnTime(true);
    }

    public static void restoreSchedule(final Context context) {
        final long lastRun = getLastRunTime(context);
        // A refresh in progress queues its own next run when it finishes.
        if (lastRun == -1) return;
        if (lastRun == 0) {
            requestImmediateWork();
        } else {
            NtpSyncTask.start(new NtpSyncTask.OnTimeSyncListener() {
                @Override
                public void onTimeSynced(Long timeUTC) {
                    // Converts hours to milliseconds, so 6 hours give 21,600,000 ms. When the last
                    // run is not yet overdue, nothing is queued here.
                    long delay = getRefreshHours() * 60 * 60 * 1000;
                    if (timeUTC > lastRun + delay) {
                        requestImmediateWork();
                    }
                }
            });
        }
    }

    /**
     * Clearing the last run time makes it read as 0, so a later restoreSchedule asks for an
     * immediate refresh.
     */
    public static void cancelWork() {
        Context appContext = ApplicationBase.getAppContext();
        WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
        clearLastRun(appContext);
    }

    private static void enqueueWork(boolean withDelay, long timeUTC) {
        long lastRun = getLastRunTime(ApplicationBase.getAppContext());
        // -1 marks a refresh in progress
        if (lastRun == -1) return;
        Log.w("ANT:EpgCheckerWork", "requestWork withDelay: " + withDelay + " timeUTC: " + timeUTC);

        // Cancelling by tag first leaves at most one pending request.
        WorkManager.getInstance().cancelAllWorkByTag("EpgCheckerWork");
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(EpgCheckerWork.class);
        builder.addTag("EpgCheckerWork");
        if (withDelay) {
            long refreshHours = getRefreshHours();
            Log.w("ANT:EpgCheckerWork", "set refresh hours: " + refreshHours);
            if (refreshHours <= 0) return;
            builder.setInitialDelay(refreshHours, TimeUnit.HOURS);
        }
        OneTimeWorkRequest work = builder.build();
        WorkManager.getInstance().enqueue(work);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // The synced time now: a delayed run starts hours after the time it was queued with.
        long timeUTC = ApplicationBase.getCurrentTime();
        // Setting -1 before refreshing makes enqueueWork and restoreSchedule return early while
        // the refresh runs.
        setLastRunTime(context, -1);
        long currentTime = System.currentTimeMillis();
        Log.w("ANT:EpgCheckerWork", "Run work at " + TimeFormatter.formatDateTime(currentTime));
        refreshEpg(getApplicationContext(), timeUTC);
        // Stored before requestDelayedWork, because while the value is still -1, enqueueWork would
        // return without queueing the next run.
        setLastRunTime(context, timeUTC);
        requestDelayedWork();
        Log.w("ANT:EpgCheckerWork", "End work");
        return Result.success();
    }
}
