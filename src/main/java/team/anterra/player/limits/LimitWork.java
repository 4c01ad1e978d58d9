/*
 * Runs the remote limit refresh as a chain of one-time WorkManager jobs. Each run fetches the list
 * file, follows the address it holds, hands the limits document to LimitParser.parseLimits, and
 * then enqueues the next run with the period the parser returned. Every run reports success and
 * reschedules itself, whatever the fetches returned. Debug toasts trace each step when debug
 * messages are enabled in preferences.
 */
package team.anterra.player.limits;

import android.content.Context;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.Data;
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

public class LimitWork extends Worker {

	public static String workTag = "limits";
	private static String inputUrlKey = "file_url";

	public static int minDelaySeconds = 10 * 60;
	public static int periodSeconds = 24 * 60 * 60;

	public LimitWork(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	/**
	 * Cancelling work tagged workTag first replaces any run still pending. A positive period is
	 * raised to at least minDelaySeconds, so 60 becomes 600 seconds, while a period of zero or
	 * less runs without delay.
	 */
	public static void enqueue(long period, String url) {
		if (!Config.isLimitsEnabled()) return;
		Data data = new Data.Builder().putString(inputUrlKey, url).build();
		WorkManager.getInstance().cancelAllWorkByTag(workTag);
		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(LimitWork.class);
		builder.addTag(workTag);
		builder.addTag("work_deleteonexit");
		builder.setInputData(data);
		if (period > 0)
			builder.setInitialDelay(period < minDelaySeconds ? minDelaySeconds : period, TimeUnit.SECONDS);
		OneTimeWorkRequest request = builder.build();
		WorkManager.getInstance().enqueue(request);
	}

	public static void enqueueNow(String url) {
		enqueue(0, url);
	}

	// Loads the list file, which holds the address of the limits file, parses that file and reschedules itself.
	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();
		String url = getInputData().getString(inputUrlKey);
		// Stays at one day unless a limits document is parsed, so after a fetch error or a blank
		// response the retry comes after periodSeconds.
		long period = periodSeconds;
		boolean debug = PlayerPrefs.isDebugMessages(context);
		if (debug) {
			ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_start_loading_list_limits), "", url));
		}
		ErrorInfo errorInfo = HttpClient.fetch(url);
		if (errorInfo.isError()) {
			ToastHelper.showError(context, ToastHelper.format(errorInfo.describe() + context.getString(R.string.toast_debug_error_loading_list_limits), "", url));
		} else {
			if (errorInfo.isMessageBlank()) {
				if (debug) {
					ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_list_limits), "", url));
				}
		 	}
			else {
				// The body of the list file is normalized and resolved by Config into the address
				// of the limits document.
				String limitUrl = Config.resolveUrl(StringUtils.normalize(errorInfo.message));
				if (!TextUtils.isEmpty(limitUrl)) {
					if (debug) {
						ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_start_loading_limits), "", limitUrl));
					}
					errorInfo = HttpClient.fetch(limitUrl);
					if (debug)
						ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_end_loading_limits), "", limitUrl));
					if (errorInfo.isMessageBlank()) {
						if (debug) {
							ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_limits), "", limitUrl));
						}
					} else if (errorInfo.isError()) {
						ToastHelper.showError(context, ToastHelper.format(context.getString(R.string.toast_debug_error_loading_list_limits), "", limitUrl));
					} else {
						// Only this branch changes the period, taking whatever parseLimits
						// returns, including its default.
						period = LimitParser.parseLimits(null, errorInfo.message);
					}
				} else if (debug) {
					ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_empty_loading_list_limits), "", url));
				}
			}
		}
		if (debug) {
			ToastHelper.show(context, ToastHelper.format(context.getString(R.string.toast_debug_end_loading_list_limits), "", url));
		}
		// Rescheduling with the original list address keeps the chain going; enqueue returns
		// without scheduling when limits are disabled in Config, which ends the chain.
		enqueue(period, url);
		return Result.success();
	}

}
