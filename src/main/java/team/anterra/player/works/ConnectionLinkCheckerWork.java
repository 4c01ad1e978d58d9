/*
 * Repeatedly checks whether a remote link answers and publishes the result to FeatureState as
 * enable or disable. When link checking is off in Config, scheduleCheck sets the state to enable
 * at once instead of starting the chain. While online, each run first loads a link URL from the
 * check-sources address and stores it in preferences, repeating that load until one succeeds. It
 * then fetches the stored URL and reports the outcome. Each run queues the next one five seconds
 * later and clears the cache, so the chain continues until its tag is cancelled.
 */
package team.anterra.player.works;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.Config;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.channel.StateTracker;
import team.anterra.player.settings.timezone.CacheCleaner;
import team.anterra.player.ui.ErrorInfo;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastHelper;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.works.feature.FeatureState;

import ua.telelan.android.stb.tvplayer.release.R;

public class ConnectionLinkCheckerWork extends Worker {
    /**
     * Seconds passed to each HTTP fetch. Every worker construction overwrites it from the
     * preference, so the default of 5 only applies before the first run.
     */
    static int loadTimeout = 5;
    /**
     * Shared between runs. While it is false, the next online run fetches the link URL again; it
     * becomes true after any successful response, even one that is empty or invalid.
     */
    static boolean linkLoaded;

    public ConnectionLinkCheckerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        loadTimeout = PlayerPrefs.getHttpTimeout(context);
    }

    public static String getLinkUrl(Context context) {
        return PlayerPrefs.getStringPref(context, "checkerlink_url", "");
    }
    
    public static void scheduleCheck() {
        if (Config.isLinkCheckEnabled() && !TextUtils.isEmpty("http://iptv.provider.example/source/serv_list_check_sources.txt")) {
            // Resetting the flag here makes the first run of a new chain reload the link URL.
            linkLoaded = false;
            enqueueCheck(0);
        } else {
            FeatureState.getInstance().setState(StateTracker.Status.enable);
        }
    }

    private static void enqueueCheck(int delay) {
        WorkManager.getInstance().cancelAllWorkByTag("ConnectLinkWork");
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ConnectionLinkCheckerWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag("ConnectLinkWork");
        builder.setInitialDelay(delay, TimeUnit.SECONDS);
        OneTimeWorkRequest work = builder.build();
        WorkManager.getInstance().enqueue(work);
    }

    public static void setLinkUrl(Context context, String url) {
        PlayerPrefs.putStringPref(context, "checkerlink_url", url);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        boolean linkExist = false;
        boolean connectionEnable = DeviceUtils.isConnected(context);
        Log.w("~~ANT:ConnectLink", "doWork: " + connectionEnable);
        if (connectionEnable) {
            if (!linkLoaded) {
                boolean debug = PlayerPrefs.isDebugMessages(context);
                String url = Config.getCheckSourcesUrl();
                if (debug) {
                    ToastHelper.show(context,
                            ToastHelper.format(context.getString(R.string.toast_debug_start_loading_connectionchecker), "", url));
                }
                ErrorInfo info = HttpClient.fetch(url, null, null, loadTimeout);
                if (info.isOk()) {
                    if (!info.isMessageBlank()) {
                        String linkUrl = StringUtils.normalize(info.message);
                        linkUrl = Config.resolveUrl(linkUrl);
                        if (UrlUtils.isValidUrl(linkUrl)) {
                            setLinkUrl(context, linkUrl);
                            if (debug) {
                                ToastHelper.show(context,
                                        ToastHelper.format(context.getString(R.string.toast_debug_connectionchecker_cached), "", url));
                            }
                        }
                    } else {
                        if (debug) {
                            ToastHelper.show(context,
                                    ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_connectionchecker), "", url));
                        }
                    }
                    // The flag is set on any successful response. An empty body, or a URL that
                    // fails validation, therefore leaves the previously stored link in use. After
                    // a failed fetch the flag stays false and the next run retries.
                    linkLoaded = true;
                } else {
                    ToastHelper.showError(context,
                            ToastHelper.format(info.describe() + context.getString(R.string.toast_debug_error_loading_connectionchecker), "", url));
                }
                if (debug) {
                    ToastHelper.show(context,
                            ToastHelper.format(context.getString(R.string.toast_debug_end_loading_connectionchecker), "", url));
                }
            }

            // Reads the stored link, which may come from an earlier chain. When no link is stored,
            // linkExist stays false.
            String url = getLinkUrl(context);
            if (!TextUtils.isEmpty(url)) {
                ErrorInfo info = HttpClient.fetch(url, loadTimeout);
                linkExist = info.isOk();
            }
        }
        // Runs that are offline and runs without a reachable link both report disable.
        FeatureState.getInstance().setState(linkExist ? StateTracker.Status.enable : StateTracker.Status.disable);

        // Queued before returning, so the check repeats five seconds after each run. enqueueCheck
        // cancels the tag first, leaving one pending request.
        enqueueCheck(5);
        CacheCleaner.clearCache(context);
        return Result.success();
    }
}
