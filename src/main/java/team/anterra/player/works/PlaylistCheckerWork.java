/*
 * Refreshes playlists on a repeating schedule. schedulePlaylistCheck queues a one-shot job delayed
 * by the refresh interval. Each run calls ActivityMain.refreshPlaylists and then schedules the
 * next run, so the chain continues until its tag is cancelled.
 */
package team.anterra.player.works;

import android.content.Context;
import android.database.Cursor;
import androidx.annotation.NonNull;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.PlaylistDatabase;
import team.anterra.player.util.TimeFormatter;

public class PlaylistCheckerWork extends Worker {
    public PlaylistCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedulePlaylistCheck() {
        // Any pending check is cancelled before the interval is read, so an early return below
        // leaves no check queued.
        WorkManager.getInstance().cancelAllWorkByTag("PlaylistCheckerWork");
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PlaylistCheckerWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag("PlaylistCheckerWork");
        long refreshHours = getRefreshHours();
        Log.w("ANT:PlaylistCheckerWork", "set refresh hours: " + refreshHours);
        if (refreshHours <= 0) return;
        builder.setInitialDelay(refreshHours, TimeUnit.HOURS);
        OneTimeWorkRequest work = builder.build();
        WorkManager.getInstance().enqueue(work);
    }

    /**
     * Uses enabled playlist sources of type P or PO: the minimum refresh in whole hours, capped by
     * the settings value, otherwise 24. Example: 10800 s and settings 12 give min(3, 12) = 3.
     * Settings 0 with no positive source hours give 24.
     */
    public static long getRefreshHours() {
        long refreshHours = 0;
        String query = "SELECT min(refresh) " +
                "FROM sources WHERE (type='P' OR type='PO')" +
                " AND enable=1 AND refresh>0";
        Cursor cursor = PlaylistDatabase.getInstance(ApplicationBase.getAppContext()).getReadableDatabase()
                .rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // source refresh is stored in seconds
            refreshHours = cursor.getLong(0) / (60 * 60);
        }
        cursor.close();
        int settingsHours = PlayerPrefs.getPlaylistsRefreshHours(ApplicationBase.getAppContext());
        refreshHours = refreshHours > 0 ? Math.min(refreshHours, settingsHours) : settingsHours;
        refreshHours = refreshHours > 0 ? refreshHours : 24;
        return refreshHours;
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.w("ANT:PlaylistCheckerWork", "Run at " + TimeFormatter.formatDateTime(System.currentTimeMillis()));
        ActivityMain.refreshPlaylists(this.getApplicationContext());
        // Rescheduling after the refresh measures the next interval from the end of this run.
        schedulePlaylistCheck();
        return Result.success();
    }
}
