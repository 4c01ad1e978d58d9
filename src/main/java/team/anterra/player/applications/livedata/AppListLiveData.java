/*
 * Keeps one process-wide map from source id to AppSource, filled by each AppLiveData passed to
 * addSourceApp; every update from a source replaces that source's entry and republishes the map.
 * reset and clear publish an empty map. refresh and refreshAsync republish the current map so
 * observers redraw. While the map is observed, package install and remove broadcasts and changes
 * to the download queue trigger those redraws. toList turns a map into a list sorted by index.
 */
package team.anterra.player.applications.livedata;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import team.anterra.player.ApplicationBase;
import team.anterra.player.ContentLoader;
import team.anterra.player.applications.model.AppSource;

public class AppListLiveData extends MediatorLiveData<HashMap<Long, AppSource>> {

    private static AppListLiveData instance;
    /**
     * Set by addSourceApp and cleared by reset and by first creation of the instance.
     */
    private static boolean loaded;

    private Context appContext;

    /**
     * Ascending by index; equal indexes keep their order, since Collections.sort is stable.
     */
    private static Comparator byPriority = new Comparator<AppSource>() {
        @Override
        public int compare(AppSource a1, AppSource a2) {
            // A null entry compares as equal, so it keeps whatever position the stable sort gives
            // it.
            if (a1 == null || a2 == null)
                return 0;

            return Integer.compare(a1.index, a2.index);
        }
    };

    /**
     * A null map gives an empty list.
     */
    public static ArrayList<AppSource> toList(Context context, HashMap<Long, AppSource> map) {
        ArrayList<AppSource> result = new ArrayList<>();

        if (map != null) for (Map.Entry<Long, AppSource> entry : map.entrySet())
            result.add(entry.getValue());

        Collections.sort(result, byPriority);

        return result;
    }

    /**
     * Uses postValue, so it may be called from the background task that rebuilds sources.
     */
    public static void reset(Context context) {
        loaded = false;
        getInstance(context).postValue(new HashMap<Long, AppSource>());
    }

    public static AppListLiveData getInstance(Context context) {

        if (instance == null) {
            instance = new AppListLiveData(context.getApplicationContext());
            loaded = false;
        }

        return instance;
    }

    public static boolean isLoaded(Context context) {
        return loaded;
    }

    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh(context);
        }
    };

    Observer<HashSet<String>> sourceObserver = new Observer<HashSet<String>>() {
        @Override
        public void onChanged(@Nullable HashSet<String> strings) {
            refreshAsync(ApplicationBase.getAppContext());
        }
    };

    /**
     * Publishes the same map object again only to notify observers; setValue must run on the main
     * thread, while refreshAsync may run on any thread.
     */
    public static void refresh(Context context) {
        AppListLiveData liveData = getInstance(context);
        liveData.setValue(liveData.getValue());
    }

    public static void refreshAsync(Context context) {
        AppListLiveData liveData = getInstance(context);
        liveData.postValue(liveData.getValue());
    }

    public static void clear(Context context) {
        getInstance(context).setValue(new HashMap<Long, AppSource>());
        // The map is emptied before the reload is requested, so entries from the previous load do
        // not stay.
        ContentLoader.reloadApplications();
    }

    @Override
    protected void onActive() {
        super.onActive();

        // The receiver is registered in onActive and unregistered in onInactive, so broadcasts
        // refresh the map only while someone observes it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        appContext.registerReceiver(packageReceiver, intentFilter);

        // A forever observer is needed because this object is not a lifecycle owner; onInactive
        // removes it.
        DownloadQueueLiveData.getInstance().observeForever(sourceObserver);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        appContext.unregisterReceiver(packageReceiver);

        DownloadQueueLiveData.getInstance().removeObserver(sourceObserver);
    }

    public AppListLiveData(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public void addSourceApp(AppLiveData liveData) {
        // The flag is set when a source is attached, before that source has delivered any value.
        loaded = true;

        addSource(liveData, new Observer<AppSource>() {
            @Override
            public void onChanged(@Nullable AppSource updateSource) {
                HashMap<Long, AppSource> sources = getValue();
                if (sources == null)
                    sources = new HashMap<>();

                // Entries are keyed by sourceId, so two sources with the same sourceId replace
                // each other.
                sources.put(updateSource.sourceId, updateSource);
                // Observer callbacks are delivered on the main thread, so setValue is allowed
                // here.
                setValue(sources);
            }
        });
    }
}
