/*
 * Queries the package manager about installed apps and starts activities for them. Launching tries
 * a TV (leanback) launch intent before the ordinary launcher one. Every start goes through one
 * helper, which adds FLAG_ACTIVITY_NEW_TASK and turns a missing target activity into a false
 * result, so a caller can try a fallback as the store page does.
 */
package team.anterra.player.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Installed apps: listing, kinds, icons and launching, and the store page of an app.
 */
public class PackageUtils {

    /**
     * Apps other than this one that can be launched from a launcher.
     */
    public static ArrayList<PackageInfo> getInstalledPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        ArrayList<PackageInfo> result = new ArrayList<>();
        // Flags 0 fetch only basic package data. A package is kept only if a launch intent of
        // either kind resolves for it, which drops packages with no launchable activity.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (!info.packageName.equals(context.getPackageName()) && getLaunchIntent(pm, info.packageName) != null) {
                result.add(info);
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    public static boolean isGame(Context context, String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // The category field exists only from Android O on; the older game flag is checked on
            // every version.
            return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && info.category == ApplicationInfo.CATEGORY_GAME)
                    || (info.flags & ApplicationInfo.FLAG_IS_GAME) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // An app that is not installed does not count as a game.
            return false;
        }
    }

    public static boolean isTvApp(Context context, String packageName) {
        // Only apps with a leanback launcher activity count as TV apps.
        return context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName) != null;
    }

    /**
     * The app's TV banner, or null when it has none.
     */
    public static Drawable getAppIcon(Context context, PackageInfo packageInfo) {
        // Callers can fall back to getDefaultIcon when this returns null.
        return packageInfo.applicationInfo == null ? null : context.getPackageManager().getApplicationBanner(packageInfo.applicationInfo);
    }

    public static String getAppLabel(Context context, PackageInfo packageInfo) {
        // The package name is used when no application info is present.
        return packageInfo.applicationInfo == null ? packageInfo.packageName
                : String.valueOf(context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
    }

    public static Drawable getDefaultIcon(Context context, PackageInfo packageInfo) {
        PackageManager pm = context.getPackageManager();
        return packageInfo.applicationInfo == null ? pm.getDefaultActivityIcon() : pm.getApplicationIcon(packageInfo.applicationInfo);
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Any failure, not only a missing package, is reported as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = getLaunchIntent(context.getPackageManager(), packageName);
        // With no launchable activity nothing happens, and the caller is not told.
        if (intent != null) {
            start(context, intent);
        }
    }

    public static void openInGooglePlay(Context context, String packageName) {
        // The market: link opens a store app; when no app can handle it, the same page is opened
        // on the web instead.
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The device's web browser.
     */
    public static void launchFirstShortcut(Activity activity) {
        start(activity, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER));
    }

    /**
     * The device's app store.
     */
    public static void launchSecondShortcut(Activity activity) {
        start(activity, Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MARKET));
    }

    public static void openSettingsFallback(Activity activity) {
        start(activity, new Intent(Settings.ACTION_SETTINGS));
    }

    private static Intent getLaunchIntent(PackageManager pm, String packageName) {
        Intent intent = pm.getLeanbackLaunchIntentForPackage(packageName);
        // The TV launch intent is preferred, so an app that has both starts its leanback activity.
        return intent != null ? intent : pm.getLaunchIntentForPackage(packageName);
    }

    private static boolean start(Context context, Intent intent) {
        try {
            // The new-task flag lets this start from a non-activity context. Only a missing
            // activity is caught; other failures propagate.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
