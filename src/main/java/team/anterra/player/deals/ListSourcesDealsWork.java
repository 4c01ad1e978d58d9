/*
 * Refreshes the list of deal sources and restarts every per-source deal load. A run empties
 * DealsCache and passes the configured url, the enabled flag, type DO, format json and a cloud
 * label to SourceUtils.updateSources. It then cancels all pending DealWork by its tag, enqueues an
 * immediate DealWork for each DO/D source, and finally calls CacheCleaner.clean. enqueue schedules
 * nothing when Config reports the feature disabled.
 */
package team.anterra.player.deals;

import android.content.Context;
import androidx.annotation.NonNull;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.Config;
import team.anterra.player.SourceUtils;
import team.anterra.player.settings.timezone.CacheCleaner;
import team.anterra.player.sources.DbSource;
import team.anterra.player.ui.ErrorInfo;
import team.anterra.player.util.ToastHelper;

import ua.telelan.android.stb.tvplayer.release.R;

public class ListSourcesDealsWork extends Worker {

    public ListSourcesDealsWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Tag on every request enqueue builds, so an immediate enqueue can first cancel the pending
     * ones.
     */
    public static String sourcesDealsTag = "sources_operator_deals";

    public static void enqueue(boolean immediately) {
        if (!Config.isSourcesDealsEnabled())
            return;

        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ListSourcesDealsWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag(sourcesDealsTag);
        // A delayed request leaves earlier pending ones in place, while an immediate one cancels
        // all of them and runs with no delay.
        if (!immediately) {
            builder.setInitialDelay(Config.getSourcesDealsRefreshSeconds(), TimeUnit.SECONDS);
        } else {
            WorkManager.getInstance().cancelAllWorkByTag(sourcesDealsTag);
        }
        final OneTimeWorkRequest work = builder.build();
        WorkManager.getInstance().enqueue(work);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context appContext = getApplicationContext();

        // Emptied first; the DealWork runs started below put back one entry for each source that
        // parses with cards.
        DealsCache.clear(appContext);

        SourceUtils.updateSources(getApplicationContext(),
                Config.getSourcesDealsUrl(),
                Config.isSourcesDealsEnabled(),
                "DO",
                "json",
                appContext.getString(R.string.source_deals_cloud),
                new SourceUtils.UpdateCallback() {
                    @Override
                    public void onStarted(boolean debugMessages, String url) {
                        if (debugMessages)
                            ToastHelper.show(appContext, ToastHelper.format(appContext.getString(R.string.toast_debug_start_loading_sources_deals), "", url));
                    }
                    @Override
                    public void onFinished(boolean debugMessages, String url) {
                        if (debugMessages)
                            ToastHelper.show(appContext, ToastHelper.format(appContext.getString(R.string.toast_debug_end_loading_sources_deals), "", url));
                    }
                    @Override
                    public void onEmpty(boolean debugMessages, String url) {
                        if (debugMessages)
                            ToastHelper.showError(appContext, ToastHelper.format(appContext.getString(R.string.toast_debug_empty_loading_sources_deals), "", url));
                    }
                    @Override
                    public void onError(boolean debugMessages, ErrorInfo error, String url) {
                        // The error's describe() text is put in front of the message template
                        // before formatting.
                        if (debugMessages)
                            ToastHelper.showError(appContext, ToastHelper.format(error.describe() + appContext.getString(R.string.toast_debug_error_loading_sources_deals), "", url));
                    }
                });

        // Every stored source of type "DO"/"D" is fetched right away. Each DealWork then
        // reschedules itself using that source's own delay, so the chains of the last run go first.
        WorkManager.getInstance().cancelAllWorkByTag(DealWork.dealTag);
        SourceUtils.forEachSource(appContext, "DO", "D", new SourceUtils.SourceVisitor() {
            @Override
            public void visit(DbSource source, int offset, boolean custom) {
                DealWork.enqueue(true, source);
            }
        });

        // This runs as soon as the loads are enqueued, not after they finish, because
        // WorkManager.enqueue returns at once.
        CacheCleaner.clean(appContext);

        // Returns success whatever the list update did, so its errors show only through the
        // callbacks.
        return Result.success();
    }
}
