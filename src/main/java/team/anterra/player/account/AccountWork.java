/*
 * Fetches the account configuration in the background and publishes it to AccountLiveData. doWork
 * first downloads a text from the configured sources address and uses it, normalized, as the
 * address of the account JSON. It then downloads and parses that JSON, falls back to the bundled
 * copy when allowed, and reschedules itself. schedule cancels pending jobs with the same tag
 * before enqueueing, so repeated calls replace the job rather than stack it. Debug toasts trace
 * each step when debug messages are enabled.
 */
package team.anterra.player.account;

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

public class AccountWork extends Worker {
	public static String tag = "account";

	// Время в секундах
	//10800 - 3 часа
	public static int minDelay = 10800;
	/**
	 * One day (86400 s), used when the source gives no positive period.
	 */
	public static int defaultPeriod = (24 * 3600);

	public AccountWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
		super(context, workerParams);
	}

	public static void scheduleNow() {
		// A delay of 0 skips both the minDelay clamp and setInitialDelay, so the job runs as soon
		// as WorkManager allows.
		schedule(0);
	}

	public static void schedule(long delay) {
		if (!Config.isAccountEnabled()) {
			return;
		}

		WorkManager.getInstance().cancelAllWorkByTag(tag);

		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(AccountWork.class);
		builder.addTag(tag);
		builder.addTag("work_deleteonexit");

		if (delay > 0) {
			// Any positive delay below minDelay is raised to it, e.g. 600 s becomes 10800 s.
			if (delay < minDelay) {
				delay = minDelay;
			}
			builder.setInitialDelay(delay, TimeUnit.SECONDS);
		}

		OneTimeWorkRequest work = builder.build();
		WorkManager.getInstance().enqueue(work);
	}

	private void showDebugInfo(Context context, AccountSource accountSource) {
		if (PlayerPrefs.isDebugMessages(context)) {
			String location = (accountSource != null && !TextUtils.isEmpty(accountSource.location)) ? accountSource.location : context.getString(R.string.nodata);
			String message = ToastHelper.format(context.getString(R.string.toast_debug_location_account), location, null);
			ToastHelper.show(context, message);
		}
	}

	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();

		AccountSource accountSource = null;
		String sourcesUrl = Config.getAccountSourcesUrl();
		boolean debugMessages = PlayerPrefs.isDebugMessages(context);

		if (Config.hasAccountSourcesUrl()) {
			if (debugMessages) {
				String message = ToastHelper.format(context.getString(R.string.toast_debug_start_loading_list_account), "", sourcesUrl);
				ToastHelper.show(context, message);
			}

			ErrorInfo sources = HttpClient.fetch(sourcesUrl);
			if (debugMessages) {
				String message = ToastHelper.format(context.getString(R.string.toast_debug_end_loading_list_account), "", sourcesUrl);
				ToastHelper.show(context, message);
			}
			if (!sources.isError()) {
				if (sources.isMessageBlank()) {
					if (debugMessages) {
						String message = ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_list_account), "", sourcesUrl);
						ToastHelper.show(context, message);
					}
				}
				else {
					// The whole first response, after normalization and resolution, is treated as
					// one address.
					String sourceUrl = Config.resolveUrl(StringUtils.normalize(sources.message));
					if (!TextUtils.isEmpty(sourceUrl)) {
						if (debugMessages) {
							String message = ToastHelper.format(context.getString(R.string.toast_debug_start_loading_account), "", sourceUrl);
							ToastHelper.show(context, message);
						}

						ErrorInfo info = HttpClient.fetch(sourceUrl);
						if (debugMessages) {
							String message = ToastHelper.format(context.getString(R.string.toast_debug_end_loading_account), "", sourceUrl);
							ToastHelper.show(context, message);
						}
						// The blank check comes before the error flag, so a failed fetch with an
						// empty body gives only the debug "empty" toast, not an error toast.
						if (!info.isMessageBlank()) {
							if (!info.isError()) {
								accountSource = AccountSource.parse(context, info.message);
							}
							else {
								String message = ToastHelper.format(context.getString(R.string.toast_debug_error_loading_list_account), "", sourceUrl);
								ToastHelper.showError(context, message);
							}
						}
						else if (debugMessages) {
							String message = ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_account), "", sourceUrl);
							ToastHelper.show(context, message);
						}
					}
					else if (debugMessages) {
						String message = ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_list_account), "", sourcesUrl);
						ToastHelper.show(context, message);
					}
				}
			}
			else {
				// Errors on the sources fetch are shown even when debug messages are off.
				String message = ToastHelper.format(sources.describe() + context.getString(R.string.toast_debug_error_loading_list_account), "", sourcesUrl);
				ToastHelper.showError(context, message);
			}
		}

		// The bundled copy is tried after any failure, and also when no sources address is
		// configured.
		if (accountSource == null && Config.isBundledAccountAllowed()) {
			accountSource = AccountSource.loadBundled(context);
		}

		showDebugInfo(context, accountSource);
		// postValue is used because doWork runs off the main thread. Observers receive null when
		// nothing could be loaded.
		AccountLiveData.getInstance().postValue(accountSource);

		// For example, a null source schedules the next run after 86400 s, and a period of 3600
		// becomes 10800 through schedule's clamp.
		int period = ((accountSource != null) && (accountSource.period > 0)) ? accountSource.period : defaultPeriod;
		schedule(period);
		// The result is always success, because the next run is arranged by schedule rather than
		// by WorkManager's retry.
		return Result.success();
	}
}
