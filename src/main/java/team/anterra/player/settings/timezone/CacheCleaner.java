package team.anterra.player.settings.timezone;

import android.content.Context;

import team.anterra.player.util.ImageLoader;

/**
 * Clears the cached images once the operator sources have been rebuilt, so changed logos and
 * banners are fetched again.
 */
public class CacheCleaner {

    /**
     * The confirm step that cleans the caches on request (settings row "Clear cache").
     */
    public static ClearFragment create() {
        return ClearFragment.create();
    }

    public static void clean(Context context) {
        ImageLoader.clearAllCaches();
    }
}
