/*
 * Loads one app-recommendation source over HTTP on a WorkManager thread and parses it into an
 * AppSource. The result is published on the main thread through a per-source AppLiveData,
 * registered once with AppListLiveData. Each run ends by enqueuing a fresh one-time request with
 * the same input, so a source refreshes as a chain of single requests rather than as a periodic
 * job. Every request carries the tag that ApplicationBase cancels on start, so chains from an
 * earlier process do not carry over.
 */
package team.anterra.player.applications;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import team.anterra.player.PlayerPrefs;
import team.anterra.player.applications.livedata.AppListLiveData;
import team.anterra.player.applications.livedata.AppLiveData;
import team.anterra.player.applications.model.AppCard;
import team.anterra.player.applications.model.AppSource;
import team.anterra.player.ui.ErrorInfo;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.ToastHelper;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Worker that loads one app-recommendation source ("AO" or "AU" row), hands it to AppListLiveData
 * and then schedules its own next run.
 */
public class AppRecomendedWork extends Worker {
    /**
     * In seconds, 6 * 60 * 60 = 21600; used when the input refresh is 0 or negative.
     */
    private static long defaultDelay = 6 * 60 * 60; // 6 hours
    public static String workTag = "sources_app";

    // One AppLiveData per source id, added to AppListLiveData once; touched on the main thread only.
    private static final HashMap<Long, AppLiveData> sources = new HashMap<>();

    public AppRecomendedWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Runs at once; every run then queues the next one after refresh seconds (0 means 6 hours).
     */
    public static void enqueueWork(String name, long idSource, int priority, String url, String login, String pass, int refresh, boolean isOperator) {
        // Every later run reuses this Data unchanged, so the login and password travel with each
        // request.
        enqueue(new Data.Builder()
                .putString("name", name)
                .putLong("id_source", idSource)
                .putInt("priority", priority)
                .putString("url", url)
                .putString("login", login)
                .putString("password", pass)
                .putInt("refresh", refresh)
                .putBoolean("operator", isOperator)
                .build(), 0);
    }

    private static void enqueue(Data data, long delaySeconds) {
        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AppRecomendedWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag(workTag);
        builder.setInputData(data);
        builder.setInitialDelay(delaySeconds, TimeUnit.SECONDS);
        WorkManager.getInstance().enqueue(builder.build());
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        final Data input = getInputData();
        final long idSource = input.getLong("id_source", 0);
        String name = input.getString("name");
        String url = input.getString("url");

        ErrorInfo result = HttpClient.fetch(url, Pair.create(input.getString("login"), input.getString("password")));
        // A blank message counts as a failed load: at most a debug toast, and nothing is
        // published.
        if (result.isMessageBlank()) {
            if (PlayerPrefs.isDebugMessages(context))
                ToastHelper.showError(context, ToastHelper.format(result.describe() + context.getString(R.string.toast_debug_error_loading_sources_app), name, url));
        } else {
            // The source id is the key of the merged map, and the priority orders the row.
            final AppSource appSource = AppSource.fromJson(context, idSource, input.getInt("priority", 0), false, result.message, url, result.message);
            // A broken document has no card list and is not shown.
            if (appSource.hasCards()) {
                for (AppCard card : appSource.cards)
                    card.inAppStore = input.getBoolean("operator", true);
                // LiveData.setValue must run on the main thread, and keeping the sources map there
                // too means it needs no lock.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppLiveData liveData = sources.get(idSource);
                        if (liveData == null) {
                            // A source's first result creates its row; later results replace that
                            // row's value instead of adding another.
                            sources.put(idSource, liveData = new AppLiveData());
                            AppListLiveData.getInstance(context).addSourceApp(liveData);
                        }
                        liveData.setValue(appSource);
                    }
                });
            }
        }

        int refresh = input.getInt("refresh", 0);
        // Scheduled whether or not the load succeeded: refresh 3600 gives the next run an hour
        // later, and 0 falls back to six hours.
        enqueue(input, refresh > 0 ? refresh : defaultDelay);
        // Success is reported even after a failed fetch, so WorkManager does not retry; the next
        // attempt is the request just queued.
        return Result.success();
    }
}
