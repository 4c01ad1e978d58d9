/*
 * Keeps the stored cloud app sources (rows of type "AO") in step with a URL list fetched from the
 * configured address, then schedules a load for every enabled AO and AU source. doWork starts
 * UpdateSourcesTask and re-enqueues this worker with a delay, so each run schedules the next one.
 * enqueue(true) cancels pending runs and starts one at once. Inside the task, doInBackground
 * rewrites the AO rows in one database transaction off the main thread. onPreExecute and
 * onPostExecute run on the main thread: the first cancels pending AppRecomendedWork, and the
 * second enqueues fresh work per source from the database, then cleans the cache and refreshes
 * AppListLiveData.
 */
package team.anterra.player.applications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;
import team.anterra.player.Config;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.PlaylistDatabase;
import team.anterra.player.applications.livedata.AppListLiveData;
import team.anterra.player.settings.timezone.CacheCleaner;
import team.anterra.player.ui.ErrorInfo;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.ToastHelper;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

//  Источник списка приложений
public class ListSourceAppRecomendedWork extends Worker {

    /**
     * Tag shared by every request from enqueue, so an immediate run can cancel any pending
     * delayed run by this tag.
     */
    public static String sourcesTag = "sources_operator_app";

    /**
     * Its result goes only to the database; onPostExecute reads the rows back rather than taking
     * anything from doInBackground.
     */
    public static class UpdateSourcesTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the shared thread pool, so it does not wait behind other tasks on the serial
         * AsyncTask executor.
         */
        public static void start() {
            (new UpdateSourcesTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected Void doInBackground(Void... params) {

            boolean debug;
            Integer priority;
            String url;
            ErrorInfo response;
            long currentSource;
            Integer nameNumber;
            Long id;
            String[] listUrl;
            SQLiteDatabase db;
            ContentValues cv;

            // The list is emptied before the download, so app screens show nothing until sources
            // report again, even if this update rolls back.
            Context context = ApplicationBase.getAppContext();

            // Сбрасываем список приложений

            AppListLiveData.reset(context);

            db = PlaylistDatabase.getInstance(context).getWritableDatabase();
            // Every change below, including the isuse reset, is committed only if
            // setTransactionSuccessful is reached; otherwise endTransaction undoes them all.
            db.beginTransactionNonExclusive();

            try {
                // помечаем сохраненные источники как неиспользуемые

                db.execSQL("UPDATE sources SET isuse=0 WHERE type=?", new String[] { "AO" });

                // Загружаем по ссылке список серверов облака

                if (Config.isAppSourcesEnabled()) {
                    // The debug flag only controls the toasts; loading behaves the same without
                    // it.
                    debug = PlayerPrefs.isDebugMessages(context);
                    url = Config.getAppSourcesUrl();

                    if (debug)
                        ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_start_loading_sources_app), "", url));

                    response = HttpClient.fetch(url);

                    if (debug) {
                        if (response.isError())
                            ToastHelper.showWarning(context, ToastHelper.format(response.describe() + context.getString(R.string.toast_debug_error_loading_sources_app), "", url));
                        else if (response.isMessageBlank())
                            ToastHelper.showWarning(context, ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_sources_app), "", url));

                        ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_end_loading_sources_app), "", url));
                    }

                    // A blank or failed response keeps the stored "AO" sources: the return leaves
                    // the transaction unsuccessful, so it rolls back.
                    if (!response.isMessageBlank()) {

                        // Если список загружен, добавляем или обновлем источники серверов

                        if ((listUrl = response.message.split("\n")) != null) {

                            // priority follows line order among valid URLs, counting both updated
                            // and inserted rows; nameNumber counts only inserted rows, so names
                            // go "#1", "#2" with no gaps.
                            priority = 1;
                            nameNumber = 1;
                            // New rows take consecutive ids starting here; currentSource advances
                            // only on insert.
                            currentSource = PlaylistDatabase.getNextSourceId(context);

                            for (String readUrl : listUrl) {

                                // Stripping "\r" lets CRLF lists match stored URLs. Empty or
                                // invalid lines are skipped before priority advances. For example,
                                // "a\r\n\r\nb" gives "a" priority 1 and "b" priority 2.
                                if (TextUtils.isEmpty(readUrl = Config.resolveUrl(readUrl.replace("\r", "")))
                                        || !UrlUtils.isValidUrl(readUrl))
                                    continue;

                                // A row already stored under this URL and type AO is reactivated
                                // in place: its name and id stay, and only isuse, priority and the
                                // timestamp change.
                                if ((id = PlaylistDatabase.findSourceId(context, readUrl, "AO")) != null) {
                                    cv = new ContentValues();
                                    cv.put("isuse", 1);
                                    cv.put("priority", priority);
                                    cv.put("last_modifed", ApplicationBase.getCurrentTime());

                                    // The id goes into the WHERE text directly, as a Long value.
                                    db.update("sources", cv, "id_source=" + id, null);
                                } else {
                                    // Добавляем источник сервера
                                    cv = new ContentValues();
                                    // Names follow insertion count, for example the cloud label
                                    // followed by " #1" for the first new row of this run.
                                    cv.put("name", context.getString(R.string.source_app_cloud) + " #" + nameNumber.toString());
                                    cv.put("url", readUrl);
                                    cv.put("typeapi", "json");
                                    cv.put("enable", 1);
                                    cv.put("type", "AO");
                                    cv.put("id_source", currentSource);
                                    cv.put("visible", 1);
                                    cv.put("priority", priority);

                                    db.insert("sources", null, cv);
                                    currentSource++;
                                    nameNumber++;
                                }
                                priority++;
                            }
                        }
                    } else {
                        return null;
                    }
                }

                // Удаляем не активные источники

                db.execSQL("DELETE FROM sources WHERE type=? AND isuse=0", new String[] { "AO" });

                // When app sources are disabled, nothing was marked in use, so the delete above
                // has removed every AO row before this commit.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pending per-source work is cancelled before the refresh, so the enqueueWork calls in
            // onPostExecute replace it instead of adding duplicates.
            WorkManager.getInstance().cancelAllWorkByTag(AppRecomendedWork.workTag);
        }

        //  Запускаем загрузку по каждому источнику
        @Override
        protected void onPostExecute(Void aVoid) {

            Context context = ApplicationBase.getAppContext();
            SQLiteDatabase db = PlaylistDatabase.getInstance(context).getReadableDatabase();
            Cursor cursor;
            String url, login, pass, name;
            boolean isApp;
            long idSource;
            int refresh, priority;

            // onPostExecute also runs after the early return in doInBackground, so this query then
            // sees the rolled-back rows as they were before.
            cursor = db.rawQuery("SELECT * FROM sources WHERE enable=1 AND (type='AO' OR type='AU') ORDER BY priority", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                name = cursor.getString(cursor.getColumnIndex("name"));
                idSource = cursor.getLong(cursor.getColumnIndex("id_source"));
                priority = cursor.getInt(cursor.getColumnIndex("priority"));
                isApp = cursor.getString(cursor.getColumnIndex("type")).equals("AU");

                // User sources (AU) are shifted by 1000. An AO row with priority 3 stays 3, while
                // an AU row with priority 3 becomes 1003, which places it after the cloud sources
                // as long as those stay below 1000.
                if (isApp)
                    priority += 1000;

                url = cursor.getString(cursor.getColumnIndex("url"));
                login = cursor.getString(cursor.getColumnIndex("login"));
                pass = cursor.getString(cursor.getColumnIndex("password"));
                refresh = cursor.getInt(cursor.getColumnIndex("refresh"));

                // The last argument is true for cloud (AO) rows and false for AU rows.
                AppRecomendedWork.enqueueWork(name, idSource, priority, url, login, pass, refresh, !isApp);

                cursor.moveToNext();
            }
            cursor.close();

            CacheCleaner.clean(context);

            // setValue here is allowed because onPostExecute runs on the main thread.
            AppListLiveData.refresh(context);
        }
    }

    /**
     * With now false, the run starts after the configured refresh interval in seconds. With now
     * true, all pending runs with sourcesTag are cancelled first. Returns the id of the new
     * request.
     */
    public static UUID enqueue(boolean now) {

        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(ListSourceAppRecomendedWork.class);
        workBuilder.addTag("work_deleteonexit");
        workBuilder.addTag(sourcesTag);

        if (!now)
            workBuilder.setInitialDelay(Config.getRefreshIntervalSeconds(), TimeUnit.SECONDS);
        else {
            // The new request is not yet enqueued here, so it is not affected by this cancel.
            WorkManager.getInstance().cancelAllWorkByTag(sourcesTag);
        }

        OneTimeWorkRequest workRequest = workBuilder.build();
        WorkManager.getInstance().enqueue(workRequest);
        return workRequest.getId();
    }

    public ListSourceAppRecomendedWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Returns success as soon as the task has been started, without waiting for it. The delayed
     * enqueue keeps the periodic chain going until something cancels sourcesTag.
     */
    @NonNull
    @Override
    public Result doWork() {
        UpdateSourcesTask.start();
        enqueue(false);
        return Result.success();
    }
}
