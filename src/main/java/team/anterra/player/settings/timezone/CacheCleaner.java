package team.anterra.player.settings.timezone;

import android.content.Context;

import team.anterra.player.util.ImageLoader;

/**
 * Clears the cached images once the operator sources have been rebuilt, so changed logos and
 * banners are fetched again; releases the loader's memory after the periodic works.
 */
public class CacheCleaner {

    /**
     * The confirm step that cleans the caches on request (settings row "Clear cache").
     */
    public static ClearFragment create() {
        return ClearFragment.create();
    }

    public static void clean(Context context) {
        // The context is unused; every cache the loader has is emptied.
        ImageLoader.clearAllCaches();
    }

    /**
     * After each link check: releases the images the loader holds in memory; the disk cache, and
     * the loads in progress, stay.
     */
    public static void clearCache(Context context) {
        // The context is unused here.
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * After a guide has been parsed: releases the decoded images, as clearCache does.
     */
    public static void trimCache(Context context) {
        // Same as clearCache; the context is passed on unused.
        clearCache(context);
    }
}
