/*
 * Background job that loads the branding document, publishes it, then queues its own next run.
 * When multibranding is enabled it fetches a list URL whose body is itself the URL of the contact
 * document, fetches that, and parses it with ContactSource.fromJson; otherwise, or when that
 * yields nothing, it uses the built-in document. The result, possibly null, goes to
 * ContactSourceLiveData, and the next run is scheduled from the document's updatePeriod or the
 * one-day default.
 */
package team.anterra.player.branding;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import team.anterra.player.Config;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.ui.ErrorInfo;
import team.anterra.player.util.HttpClient;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastHelper;

import ua.telelan.android.stb.tvplayer.release.R;

public class ContactWork extends Worker {

    public static String workTag = "contact";
    /**
     * Lower bound in seconds for any positive delay passed to schedule.
     */
    public static int minDelaySeconds = 10800; // 3h
    public static int defaultPeriodSeconds = 24 * 3600; // 1day

    public ContactWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void scheduleNow() {
        schedule(0);
    }

    /**
     * Cancels pending jobs with the contact tag before enqueuing, so repeated calls replace the
     * queued run. A period of 0 or less runs at once; a positive period is raised to at least
     * minDelaySeconds, so 600 becomes 10800 while 86400 stays 86400.
     */
    public static void schedule(long period) {
        WorkManager.getInstance().cancelAllWorkByTag(workTag);

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ContactWork.class);
        builder.addTag(workTag);
        builder.addTag("work_deleteonexit");
        if (period > 0) {
            long delaySeconds = period < minDelaySeconds ? minDelaySeconds : period;
            builder.setInitialDelay(delaySeconds, TimeUnit.SECONDS);
        }
        OneTimeWorkRequest workRequest = builder.build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    /**
     * Only in debug mode, shows the loaded source's location, or the no-data text when there is no
     * source or no location.
     */
    private void showDebugToast(Context context, ContactSource source) {
        if (PlayerPrefs.isDebugMessages(context)) {
            String message = ToastHelper.format(
                    context.getString(R.string.toast_debug_location_subbranding),
                    (source != null && !TextUtils.isEmpty(source.location))
                            ? source.location
                            : context.getString(R.string.nodata),
                    null);
            ToastHelper.show(context, message);
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String url = Config.getMultibrandingSourcesUrl();
        long period = defaultPeriodSeconds;
        boolean debug = PlayerPrefs.isDebugMessages(context);

        ContactSource source = null;

        if (Config.isMultibrandingEnabled()) {
            if (debug) {
                String message = ToastHelper.format(
                        context.getString(R.string.toast_debug_start_loading_list_subbranding),
                        "", url);
                ToastHelper.show(context, message);
            }

            ErrorInfo listData = HttpClient.fetch(url);

            if (debug) {
                String message = ToastHelper.format(
                        context.getString(R.string.toast_debug_end_loading_list_subbranding),
                        "", url);
                ToastHelper.show(context, message);
            }

            // List fetch errors are shown even without debug mode, prefixed by the ErrorInfo
            // description; blank bodies are reported only in debug mode.
            if (listData.isError()) {
                String message = ToastHelper.format(
                        listData.describe() + context.getString(R.string.toast_debug_error_loading_list_subbranding),
                        "", url);
                ToastHelper.showError(context, message);

            } else if (listData.isMessageBlank()) {
                if (debug) {
                    String message = ToastHelper.format(
                            context.getString(R.string.toast_debug_empty_loading_list_subbranding),
                            "", url);
                    ToastHelper.show(context, message);
                }

            } else {
                // The whole list body is taken as one URL after StringUtils.normalize and
                // Config.resolveUrl.
                String contactsUrl = Config.resolveUrl(StringUtils.normalize(listData.message));
                if (!TextUtils.isEmpty(contactsUrl)) {
                    if (debug) {
                        String message = ToastHelper.format(
                                context.getString(R.string.toast_debug_start_loading_subbranding),
                                "", contactsUrl);
                        ToastHelper.show(context, message);
                    }

                    ErrorInfo contactsData = HttpClient.fetch(contactsUrl);

                    if (debug) {
                        String message = ToastHelper.format(
                                context.getString(R.string.toast_debug_end_loading_subbranding),
                                "", contactsUrl);
                        ToastHelper.show(context, message);
                    }

                    // Here blank is tested before error, and the parse below runs whenever the
                    // body is non-empty, whatever the error flag says.
                    if (contactsData.isMessageBlank()) {
                        if (debug) {
                            String message = ToastHelper.format(
                                    context.getString(R.string.toast_debug_empty_loading_subbranding),
                                    "", contactsUrl);
                            ToastHelper.show(context, message);
                        }

                    } else if (contactsData.isError()) {
                        String message = ToastHelper.format(
                                context.getString(R.string.toast_debug_error_loading_subbranding),
                                "", contactsUrl);
                        ToastHelper.showError(context, message);
                    }
                    if (!TextUtils.isEmpty(contactsData.message)) {
                        source = ContactSource.fromJson(context, contactsData.message);
                    }

                } else {
                    if (debug) {
                        String message = ToastHelper.format(
                                context.getString(R.string.toast_debug_empty_loading_list_subbranding),
                                "", url);
                        ToastHelper.show(context, message);
                    }
                }
            }
        }

        // Reached when multibranding is off, a fetch gave nothing, or fromJson returned null; the
        // built-in document may also yield null.
        if (source == null) {
            source = ContactSource.loadBuiltIn(context);
        }

        // A missing or zero updatePeriod keeps the one-day default; the value is taken as seconds,
        // as schedule uses it.
        if (source != null && source.updatePeriod != null && source.updatePeriod > 0) {
            period = source.updatePeriod;
        }

        showDebugToast(context, source);

        ContactSourceLiveData sourceLiveData = ContactSourceLiveData.getInstance();
        // postValue is needed because doWork runs off the main thread; observers may receive null.
        sourceLiveData.postValue(source);

        // Every run ends by queuing the next one and reports success even after failed fetches, so
        // WorkManager does not retry it.
        schedule(period);

        return Worker.Result.success();
    }

}
