package team.anterra.player;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.leanback.widget.GuidedAction;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.util.Locale;
import java.util.TimeZone;

import team.anterra.player.time.NtpTime;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.StringUtils;
import team.anterra.player.util.ToastHelper;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * The application: process-wide state (server time, time zone, the external-launch flag) and the
 * application context for code that has none.
 */
public class ApplicationBase extends Application implements Configuration.Provider {

	private static ApplicationBase instance;
	private static final TimeManager timeManager = new TimeManager();
	private static boolean externalLaunch;

	private NtpTime ntpTime;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else can run, because getAppContext and getContext dereference
		// instance and would throw if called earlier.
		instance = this;
		// Works of the last session that must not outlive it
		WorkManager.getInstance(this).cancelAllWorkByTag("work_deleteonexit");
	}

	@Override
	public Configuration getWorkManagerConfiguration() {
		// The default WorkManager configuration, with nothing customised.
		return new Configuration.Builder().build();
	}

	public static ApplicationBase getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static Context getContext() {
		return getAppContext();
	}

	/**
	 * Now in ms: the server time once it has been synced, else the device clock.
	 */
	public static long getCurrentTime() {
		// Safe to call before onCreate: with no instance or no synced NtpTime it falls back to the
		// device clock.
		NtpTime ntp = instance != null ? instance.ntpTime : null;
		return ntp != null ? ntp.getCurrentTime() : System.currentTimeMillis();
	}

	public static long getCurrentTimeMillis() {
		return getCurrentTime();
	}

	public void setNtpTime(NtpTime ntpTime) {
		this.ntpTime = ntpTime;
	}

	public NtpTime getNtpTime() {
		return ntpTime;
	}

	public Locale getLocale() {
		return new Locale(DeviceUtils.getLanguage(this));
	}

	public TimeZone getTimeZone(Context context) {
		return timeManager.getTimeZone(context);
	}

	public static TimeManager getTimeManager() {
		return timeManager;
	}

	/**
	 * The time zone of the settings ("" is the system one), kept until reset.
	 */
	public static class TimeManager {

		private TimeZone timeZone;

		/**
		 * Read once and cached, so a changed time zone setting takes effect only after reset(). An
		 * empty id gives the system zone. An id TimeZone does not know gives GMT.
		 */
		synchronized TimeZone getTimeZone(Context context) {
			if (timeZone == null) {
				String id = PlayerPrefs.getTimeZoneId(context);
				timeZone = TextUtils.isEmpty(id) ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
			}
			return timeZone;
		}

		public synchronized void reset() {
			timeZone = null;
		}
	}

	/**
	 * Opens the link in the browser when the settings say so (or shows it when no browser is
	 * there); otherwise shows it in the app, with the QR content, to be read or scanned.
	 */
	public static void showLink(Context context, String title, String description, String url, String urlRef, String qr) {
		// The link comes from url, else urlRef. When both are empty, only the warning is shown.
		String link = StringUtils.firstNotEmpty(new String[]{url, urlRef});
		if (!TextUtils.isEmpty(link) && PlayerPrefs.isExternalBrowser(context)) {
			try {
				prepareExternalLaunch();
				// The flag is set before the launch and cleared again when no activity can take
				// the link.
				setExternalLaunch(true);
				// NEW_TASK lets this start from a non-Activity context, such as the application
				// context.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			} catch (ActivityNotFoundException e) {
				setExternalLaunch(false);
			}
		}
		// Reached when there is no link, the external browser is off or no browser exists. The QR
		// content is shown when present, else the link.
		ToastHelper.showWarning(context, ToastHelper.format(StringUtils.nullToEmpty(description), title,
				StringUtils.firstNotEmpty(new String[]{qr, link})));
	}

	/**
	 * Called before leaving the app and (setOpening) before opening a screen; nothing in this
	 * build reads a state from them.
	 */
	public static void prepareExternalLaunch() {
	}

	public static void setExternalLaunch(boolean value) {
		externalLaunch = value;
	}

	public static boolean isExternalLaunch() {
		return externalLaunch;
	}

	public static void setOpening(boolean value) {
	}

	/**
	 * The first action of a choice list: a blank header that cannot be focused or chosen.
	 */
	public static GuidedAction createHeaderAction(Context context) {
		return new GuidedAction.Builder(context)
				.title("")
				.infoOnly(true)
				.focusable(false)
				.enabled(false)
				.build();
	}

	public static GuidedAction createLeadingAction(Context context) {
		return createHeaderAction(context);
	}

	public static int getAccentColor(Activity activity) {
		return ThemeHelper.resolveColor(activity, android.R.attr.colorAccent, R.color.base_highlight);
	}

}
