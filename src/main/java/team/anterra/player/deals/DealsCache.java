/*
 * Holds the parsed deals of all sources as observable LiveData in one shared instance, keyed by
 * source id. DealWork adds or replaces a source's entry through putDeal, and ListSourcesDealsWork
 * empties the map through clear before reloading. Readers can order the values with sortedDeals.
 * Worker threads write through postValue and the main thread through setValue, following the
 * LiveData threading rule.
 */
package team.anterra.player.deals;

import androidx.lifecycle.MutableLiveData;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import team.anterra.player.ContentLoader;
import team.anterra.player.deals.model.DealSource;
import team.anterra.player.sources.DbSource;
import team.anterra.player.util.UrlUtils;

public class DealsCache extends MutableLiveData<HashMap<Long, DealSource>> {
    private static DealsCache instance;

    /**
     * Orders deals by ascending count, so count 2 comes before 5. If either deal is null, the two
     * compare as equal.
     */
    private static Comparator byCount =
            new Comparator<DealSource>() {
                @Override
                public int compare(DealSource s1, DealSource s2) {
                    if (s1 != null && s2 != null) {
                        Integer count1 = s1.count;
                        Integer count2 = s2.count;
                        if (count1 != null && count2 != null) {
                            return count1.compareTo(count2);
                        }
                    }
                    return 0;
                }
            };


    public DealsCache(Context context) {
        // Starts with an empty map, so putDeal finds one even before a posted value is delivered.
        super(new HashMap<>());
        context = context.getApplicationContext();
    }

    /**
     * Copies the values into a new list, so sorting leaves the map untouched; a null map gives an
     * empty list.
     */
    public static ArrayList<DealSource> sortedDeals(Context context, HashMap<Long, DealSource> deals) {
        final ArrayList<DealSource> sorted = new ArrayList<>();
        if (deals != null) {
            for(HashMap.Entry<Long, DealSource> entry : deals.entrySet()){
                sorted.add(entry.getValue());
            }
        }
        Collections.sort(sorted, byCount);
        return sorted;
    }

    public static void clear(Context context) {
        // postValue lets workers call this, and observers see the empty map only once it is
        // delivered on the main thread.
        DealsCache.getInstance(context).postValue(new HashMap<>());
    }

    /**
     * Lazy singleton, synchronized so that workers starting together share one instance; it
     * starts with an empty map.
     */
    public static synchronized DealsCache getInstance(Context context) {
        if (instance == null ) {
            instance = new DealsCache(context.getApplicationContext());
            instance.setDeals(new HashMap<>());
        }
        return instance;
    }

    public static boolean hasDeals(Context context) {
        HashMap<Long, DealSource> deals = getInstance(context).getValue();
        return deals != null && deals.size() > 0;
    }

    public static void reset(Context context) {
        // setValue requires the main thread, and it replaces the map at once, before
        // ContentLoader.reloadDeals runs.
        getInstance(context).setValue(new HashMap<>());
        ContentLoader.reloadDeals();
    }

    public void setDeals(final HashMap<Long, DealSource> deals) {
        if (UrlUtils.isMainThread()) {
            setValue(deals);
        } else {
            postValue(deals);
        }
    }

    /**
     * Synchronized so that concurrent DealWork runs do not modify the HashMap at once. The deal is
     * stamped with its source and that source's count, which byCount sorts on. The current map is
     * changed in place and posted again, and a second put for the same id replaces the first.
     */
    public synchronized void putDeal(DbSource source, DealSource deal) {
        deal.source = source;
        deal.count = source.count;
        HashMap<Long, DealSource> deals = super.getValue();
        deals.put(source.id, deal);
        this.postValue(deals);
    }
}
