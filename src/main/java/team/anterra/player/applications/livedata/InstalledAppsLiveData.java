/*
 * Lists installed packages on a background thread and publishes them in up to three groups: TV
 * apps under key -3, other apps under -2 and games under -1. Each group is a pair of a localized
 * title and its item list. Empty groups are left out. getInstance creates the single instance and
 * starts the first load. While the data is observed, a package broadcast receiver starts a reload
 * on each install or removal.
 */
package team.anterra.player.applications.livedata;

import androidx.lifecycle.LiveData;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.util.LongSparseArray;
import android.util.Pair;

import java.util.ArrayList;

import team.anterra.player.cards.InstalledAppItem;
import team.anterra.player.util.PackageUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class InstalledAppsLiveData extends LiveData<LongSparseArray<Pair<String, ArrayList<InstalledAppItem>>>> {

    private Context appContext;

    private boolean registered;

    private static InstalledAppsLiveData instance;

    public static void init(Context context) {
    }

    private ArrayList<InstalledAppItem> toAppItems(ArrayList<PackageInfo> installedApps) {

        ArrayList<InstalledAppItem> result = new ArrayList<>();

        for (PackageInfo installedApp : installedApps)
            result.add(new InstalledAppItem(installedApp));

        return result;
    }

    /**
     * Builds a fresh result on each call from the package list at that moment.
     */
    private LongSparseArray<Pair<String, ArrayList<InstalledAppItem>>> loadApps() {

        LongSparseArray<Pair<String, ArrayList<InstalledAppItem>>> result = new LongSparseArray<>();
        ArrayList<PackageInfo> installedPackages = PackageUtils.getInstalledPackages(appContext);
        ArrayList<PackageInfo> apps = new ArrayList<>();
        ArrayList<PackageInfo> games = new ArrayList<>();
        ArrayList<PackageInfo> appsTv = new ArrayList<>();

        for (PackageInfo packageInfo : installedPackages) {
            // A package that counts as a game goes to games even if it is also a TV app; only
            // non-games are tested for TV.
            if (PackageUtils.isGame(appContext, packageInfo.packageName))
                games.add(packageInfo);
            else if (PackageUtils.isTvApp(appContext, packageInfo.packageName))
                appsTv.add(packageInfo);
            else
                apps.add(packageInfo);
        }

        // LongSparseArray keeps keys sorted, so iterating the result gives TV apps, then apps,
        // then games.
        if (appsTv.size() > 0)
            result.put(-3, Pair.create(appContext.getResources().getString(R.string.applications_tv), toAppItems(appsTv)));

        if (apps.size() > 0)
            result.put(-2, Pair.create(appContext.getResources().getString(R.string.apps), toAppItems(apps)));

        if (games.size() > 0)
            result.put(-1, Pair.create(appContext.getResources().getString(R.string.games), toAppItems(games)));

        return result;
    }

    public static InstalledAppsLiveData getInstance(Context context) {
        if (instance == null) {
            instance = new InstalledAppsLiveData(context.getApplicationContext());
            // The first load starts when the instance is created, so a value may arrive before any
            // observer exists.
            instance.reload();
        }
        return instance;
    }

    Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // postValue is used because this runs on a worker thread.
            postValue(loadApps());
        }
    };

    private void unregisterPackageReceiver() {
        // Skips the call when nothing was registered; a failure while unregistering is only
        // logged.
        if (receiver != null && registered) {
            try {
                appContext.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                reload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each call starts a new thread, and each one posts its own full result.
     */
    public void reload() {
        new Thread(reloadRunnable).start();
    }

    private InstalledAppsLiveData(Context context) {
        this.appContext = context.getApplicationContext();
        registered = false;
    }

    @Override
    protected void onActive() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        appContext.registerReceiver(receiver, intentFilter);
        // Records that the receiver is registered, so onInactive unregisters it only after
        // onActive has run.
        registered = true;
    }

    @Override
    protected void onInactive() {
        unregisterPackageReceiver();
        registered = false;
    }
}
