/*
 * Loads one deal source in the background and keeps reloading it. enqueue builds a one-shot
 * WorkManager request that carries only the source id. doWork reloads that source, fetches its url
 * or takes the value itself, parses it with DealSource.parse, updates the matching sources rows,
 * stores the result in DealsCache and enqueues its own successor with the source's delay. Each
 * source therefore has a chain of runs, which ListSourcesDealsWork cancels by dealTag and
 * restarts. An exception ends the chain: it toasts even with debug messages off, returns failure
 * and schedules nothing further.
 */
package team.anterra.player.deals;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.TimeUnit;

import team.anterra.player.PlaylistDatabase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.deals.model.DealSource;
import team.anterra.player.menu.MenuItem;
import team.anterra.player.menu.MenuItemLiveData;
import team.anterra.player.menu.MenuSection;
import team.anterra.player.sources.DbSource;
import team.anterra.player.ui.ErrorInfo;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastHelper;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class DealWork extends Worker {
    /**
     * Fallback delay in seconds, used by enqueue when the source's refresh value is 0.
     */
    private static long defaultDelay = 6 * 60 * 60; // 6 hours
    /**
     * Input-data key under which enqueue stores the source id and doWork reads it back.
     */
    private static String sourceIdKey = "id_source";
    /**
     * Tag on every request enqueue builds, so ListSourcesDealsWork can cancel all pending deal
     * loads with one call.
     */
    public static String dealTag = "deal";

    public DealWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The delay in seconds comes from source.refresh; 0 becomes defaultDelay, which is 21600
     * seconds. When immediate is true the work runs with no delay at all.
     */
    public static void enqueue(boolean immediate, DbSource source) {
        long delaySeconds = source.refresh;
        // Only the id travels with the request, and doWork reloads the rest of the source by this
        // id.
        Data data = new Data.Builder()
                .putLong(sourceIdKey, source.id)
                .build();

        // a zero interval falls back to the default delay
        if (delaySeconds == 0)
            delaySeconds = defaultDelay;
        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DealWork.class);
        builder.addTag("work_deleteonexit");
        builder.addTag(dealTag);
        builder.setInputData(data);
        if (!immediate) {
            // Example: refresh 3600 delays the run by one hour and refresh 0 delays it by 21600
            // seconds.
            builder.setInitialDelay(delaySeconds, TimeUnit.SECONDS);
        }
        final OneTimeWorkRequest work = builder.build();
        WorkManager.getInstance().enqueue(work);
    }

    @NonNull
    @Override
    public Result doWork() {
        DealSource dealSource = null;
        // A missing id reads as 0 and is still passed to loadById.
        Long idSource = getInputData().getLong(sourceIdKey, 0);
        DbSource source = DbSource.loadById(getApplicationContext(), idSource);
        String name = source.title;
        String url = source.url;

        Context context = getApplicationContext();
        // Read once, this flag governs the start, end and empty/error toasts but not the toast in
        // the catch below.
        boolean showToast = PlayerPrefs.isDebugMessages(context);
        if (showToast)
            ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_start_loading_deal), name, url));
        try {
            String content = null;
            // A value that is not a URL is treated as the content itself, after
            // StringUtils.normalize.
            if (UrlUtils.isValidUrl(url)) {
                // The source's login and password go to HttpClient.fetch as a pair. On a non-ok
                // result content stays null, which later selects the error toast rather than the
                // empty one.
                final ErrorInfo result = HttpClient.fetch(url, Pair.create(source.login, source.password));
                if (result.isOk()) {
                    content = result.message;
                }
            } else {
                content = StringUtils.normalize(url);
            }
            // A failed fetch (null) and an empty body or normalized value both skip parsing and
            // the database write, yet the run still reaches the end toast and reschedules.
            if (!TextUtils.isEmpty(content)) {
                dealSource = DealSource.parse(context, content, name, url);

                final SQLiteDatabase database = PlaylistDatabase.getInstance(context).getWritableDatabase();
                // The update runs inside a non-exclusive transaction, and setTransactionSuccessful
                // is reached only if it finishes; otherwise endTransaction rolls it back.
                database.beginTransactionNonExclusive();
                try {
                    // The name is rewritten only when the parsed source has a name and
                    // hasNoLastModified returns true for this url with types DO and D. Otherwise
                    // only the logo and the timestamp change.
                    boolean needUpdateName = false;
                    if (!TextUtils.isEmpty(dealSource.name)) {
                        needUpdateName = PlaylistDatabase.hasNoLastModified(context, "DO", "D", url);
                    }
                    if (needUpdateName) {
                        // Rows are matched by url, so every sources row with this url is updated.
                        // last_modifed gets the current epoch milliseconds as text.
                        PlaylistDatabase.getInstance(getApplicationContext()).getWritableDatabase().
                                execSQL("UPDATE " + "sources" + " SET " + "name" +"=?, " + "logo" +"=?, " + "last_modifed" +"=? WHERE " + "url" +"=?",
                                        new String[]{ dealSource.name, dealSource.iconUrl, String.valueOf(System.currentTimeMillis()), url });
                    } else {
                        PlaylistDatabase.getInstance(getApplicationContext()).getWritableDatabase().
                                execSQL("UPDATE " + "sources" + " SET " + "logo" +"=?, " + "last_modifed" +"=? WHERE " + "url" +"=?",
                                        new String[]{dealSource.iconUrl, String.valueOf(System.currentTimeMillis()), url});
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            } else {
                // content == null here means the fetch was not ok, and a non-null value means it
                // was empty.
                if (showToast)
                    ToastHelper.showError(context,
                            content == null ?
                                    ToastHelper.format(context.getString(R.string.toast_debug_error_loading_deal), name, url) :
                                    ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_deal), name, url));
            }
        } catch (Exception e) {
            ToastHelper.showError(context, ToastHelper.format(context.getString(R.string.toast_debug_error_loading_deal), name, url));
            e.printStackTrace();
            return Result.failure();
        }
        if (showToast)
            ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_end_loading_deal), name, url));

        // hasCards is true whenever the JSON had a cards key, even an empty list. Such a source
        // still replaces its cached entry and posts the deals menu item.
        if (dealSource != null && dealSource.hasCards()) {
            MenuItemLiveData.getInstance().postValue(new MenuItem(MenuSection.deals));
            DealsCache.getInstance(getApplicationContext()).putDeal(source, dealSource);
        }

        // Reached on success and on empty or failed fetches alike, so the chain goes on with the
        // source's normal delay.
        enqueue(false, source);

        return Result.success();
    }
}
