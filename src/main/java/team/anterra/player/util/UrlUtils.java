/*
 * Independent static helpers with no shared state. When no context is passed in, they read
 * settings through PlayerPrefs and take the application context from ApplicationBase.
 */
package team.anterra.player.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.URLUtil;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidanceStylist;

import java.math.BigDecimal;

import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;

/**
 * General helpers of the app: URL tests, threads, lookups, logging, sizes and small view styling.
 */
public class UrlUtils {

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null) {
            // The true argument interrupts the task's thread if it is already running; a null task
            // is ignored.
            task.cancel(true);
        }
    }

    /**
     * True for http(s) and file URLs; anything else is a local path or inline content.
     */
    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url);
    }

    public static boolean isMainThread() {
        // A thread without a looper has a null looper and counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int findIndex(int[] keys, int value, int notFound) {
        for (int i = 0; i < keys.length; i++) {
            // The first matching position wins. notFound is returned as given, so a caller can
            // choose -1 or a default index.
            if (keys[i] == value) return i;
        }
        return notFound;
    }

    public static int findIndex(String[] values, String value, int notFound) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) return i;
        }
        return notFound;
    }

    public static boolean isDebugMode() {
        return PlayerPrefs.isDebugMessages(ApplicationBase.getAppContext());
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, Exception e) {
        // String.valueOf keeps a missing message from breaking the log call; such a message is
        // logged as "null".
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static int dpToPx(android.content.Context context, float dp) {
        // The result is rounded to whole pixels: 10 dp at density 1.5 gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isHomeSettingsSupported() {
        PackageManager pm = ApplicationBase.getAppContext().getPackageManager();
        // Returns true only when some installed activity handles the home settings action.
        return new Intent(Settings.ACTION_HOME_SETTINGS).resolveActivity(pm) != null;
    }

    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) return null;
        // mutate keeps the tint from reaching other drawables loaded from the same resource, and
        // the compat wrapper makes tinting work on older versions.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    public static Float roundTo(Float value, int decimals) {
        // Rounding the printed digits avoids the float's binary value: 2.675 rounded to 2 decimals
        // gives 2.68, with halves rounded away from zero. The value must not be null.
        return new BigDecimal(value.toString()).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Gives the guidance texts the app font; their views exist only once the fragment view is created.
     */
    public static void styleGuidance(FragmentActivity activity, GuidanceStylist stylist) {
        if (activity == null || stylist == null) return;
        // Null views pass through applyFont untouched, and each text keeps its bold or italic
        // style.
        KeycodeViewHelper.applyFont(stylist.getTitleView());
        KeycodeViewHelper.applyFont(stylist.getDescriptionView());
        KeycodeViewHelper.applyFont(stylist.getBreadcrumbView());
    }

    /**
     * A screen left for another one is finished, unless it only stops to be recreated.
     */
    public static boolean shouldFinish(Activity activity) {
        return !activity.isChangingConfigurations();
    }
}
