/*
 * Exercises recommended apps, their download and the operator deals against StandInServer, with
 * WorkManager swapped for an instance that runs works on one worker thread. The operator.base
 * property points the content loaders at the server's "source/" folder, or at "missing/" to make a
 * list fail. Each test starts loading, then calls until(), which idles the main looper and drains
 * the worker until a condition holds. Work states are counted by tag to check how many works
 * succeeded or stay enqueued. Sources that are missing or not JSON must produce a toast and leave
 * no cached entry.
 */
package team.anterra.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import team.anterra.player.applications.AppRecomendedWork;
import team.anterra.player.applications.livedata.AppListLiveData;
import team.anterra.player.applications.livedata.DownloadQueueLiveData;
import team.anterra.player.applications.model.AppSource;
import team.anterra.player.cards.RecommendedAppItem;
import team.anterra.player.deals.DealWork;
import team.anterra.player.deals.DealsCache;
import team.anterra.player.deals.model.DealSource;
import team.anterra.player.menu.MenuItemLiveData;
import team.anterra.player.menu.MenuSection;
import team.anterra.player.sources.DbSource;

import ua.telelan.android.stb.tvplayer.release.R;

/** Recommended apps, their download and the operator deals against the stand-in server, works on a worker thread. */
@RunWith(RobolectricTestRunner.class)
public class AppsAndDealsTest {
    /**
     * A single thread runs the works in order, so an empty task submitted to it finishes only
     * after every work queued before it.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StandInServer.base();
        System.setProperty("operator.base", base + "source/");
        context = RuntimeEnvironment.getApplication();
        // Debug toasts are off by default; the failing-app-source test turns them on to see the
        // error.
        PlayerPrefs.setDebugMessages(context, false);
        // The task executor runs inline, so WorkManager's scheduling steps complete on the calling
        // thread while the works themselves run on the worker.
        Configuration c = new Configuration.Builder().setExecutor(worker).setTaskExecutor(Runnable::run).build();
        // setDelegate makes this instance the one that WorkManager.getInstance() and the enqueue
        // helpers return.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, c, new WorkManagerTaskExecutor(c.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        // shutdownNow stops any work still running so it cannot touch the next test; each test
        // instance has its own executor.
        worker.shutdownNow();
    }

    /** Runs the main looper and the works until done (the app-source list also runs an AsyncTask). */
    private void until(Callable<Boolean> done) throws Exception {
        // Each round sleeps 25 ms, idles the main looper and waits up to 10 s for the worker to
        // drain; after at most 400 rounds the final assert fails if the condition still does not
        // hold.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
            worker.submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
        assertTrue(done.call());
    }

    @Test
    public void twoAppSourcesFillTheRecommendedRowAndAChosenAppIsDownloaded() throws Exception {
        AppListLiveData row = AppListLiveData.getInstance(context);
        // Gives the row an active observer for the whole test.
        row.observeForever(sources -> { });
        ContentLoader.loadAppRecommendations();
        until(() -> row.getValue() != null && row.getValue().size() == 2);

        // toList turns the map, keyed by source id, into an ordered list; the operator's source is
        // expected first, holding two cards.
        ArrayList<AppSource> sources = AppListLiveData.toList(context, row.getValue());
        assertEquals("Operator apps", sources.get(0).title);
        assertEquals("Sample Games", sources.get(1).getCardEntries().get(0).app.title);
        RecommendedAppItem radio = sources.get(0).getCardEntries().get(0);
        assertEquals(2, sources.get(0).getCardEntries().size());
        assertEquals("NEW", radio.app.extra);
        assertTrue(radio.app.inAppStore);

        // Opening the app marks its URL as downloading at once; the wait below ends when the queue
        // drops it.
        radio.open(context);
        assertTrue(DownloadQueueLiveData.isDownloading(radio.app.downloadUrl));
        until(() -> !DownloadQueueLiveData.isDownloading(radio.app.downloadUrl));
        // The file is saved as files/apk/<package>.apk, and its 205 bytes are checked against what
        // the server sends.
        assertEquals(205, new File(context.getFilesDir(), "apk/com.example.sampleradio.apk").length());
        // A finished download starts an ACTION_VIEW with the APK MIME type, which is the install
        // prompt.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aMissingOrBrokenAppSourceAddsNothing() throws Exception {
        AppListLiveData row = AppListLiveData.getInstance(context);
        row.observeForever(sources -> { });
        PlayerPrefs.setDebugMessages(context, true);
        // Ids 901 and 902 are the source ids that the row must not contain at the end; the first
        // URL does not exist and the second is a text file, not JSON.
        AppRecomendedWork.enqueueWork("missing", 901, 1, base + "source/missing.json", "", "", 0, true);
        // Waits for any toast, since debug messages are now on and the missing source reports its
        // error.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(context.getString(R.string.toast_debug_error_loading_sources_app)));

        AppRecomendedWork.enqueueWork("broken", 902, 2, base + "source/serv_list_apps.txt", "", "", 0, true);
        until(() -> ShadowToast.getTextOfLatestToast().contains(context.getString(R.string.toast_deal_apps_processing)));
        HashMap<Long, AppSource> value = row.getValue();
        // A null value passes as well, since it holds no entry for either id.
        assertFalse(value != null && (value.containsKey(901L) || value.containsKey(902L)));
    }

    @Test
    public void aFailedAppListKeepsTheOperatorAppSources() throws Exception {
        ContentLoader.loadAppRecommendations();
        // The counts include the first run's works, so 4 means that the second run's two works
        // also succeeded, even though its list under "missing/" cannot be loaded.
        until(() -> works(AppRecomendedWork.workTag, WorkInfo.State.SUCCEEDED) == 2);
        System.setProperty("operator.base", base + "missing/");
        ContentLoader.loadAppRecommendations();
        until(() -> works(AppRecomendedWork.workTag, WorkInfo.State.SUCCEEDED) == 4);
    }

    private int dealWorks(WorkInfo.State state) throws Exception {
        return works(DealWork.dealTag, state);
    }

    /**
     * Counts the works with this tag in the given state; get() blocks until WorkManager answers.
     */
    private int works(String tag, WorkInfo.State state) throws Exception {
        // Starts at 0, so a tag with no works gives 0, not an error.
        int count = 0;
        for (WorkInfo info : WorkManager.getInstance().getWorkInfosByTag(tag).get())
            count += info.getState() == state ? 1 : 0;
        return count;
    }

    @Test
    public void twoDealSourcesGiveTheirDealsAndTheMenuEntryAndOneChainEach() throws Exception {
        DealsCache cache = DealsCache.getInstance(context);
        ContentLoader.loadDeals();
        until(() -> dealWorks(WorkInfo.State.SUCCEEDED) == 2 && MenuItemLiveData.getInstance().getValue() != null);
        // The order of the two sources is not asserted, so their names are compared as sets;
        // together they hold 4 cards.
        ArrayList<DealSource> deals = DealsCache.sortedDeals(context, cache.getValue());
        assertEquals(new HashSet<>(Arrays.asList("Offers", "Internet")), new HashSet<>(Arrays.asList(deals.get(0).name, deals.get(1).name)));
        assertEquals(4, deals.get(0).cards.size() + deals.get(1).cards.size());
        // Loading deals also sets the menu entry for the deals section.
        assertEquals(MenuSection.deals, MenuItemLiveData.getInstance().getValue().section);

        // A second run replaces the refresh chains of the first.
        ContentLoader.loadDeals();
        until(() -> dealWorks(WorkInfo.State.SUCCEEDED) == 4);
        // After two runs, 4 works have succeeded and only 2 stay enqueued, one refresh chain per
        // source, so the second run's chains replace the first's instead of adding to them.
        assertEquals(2, dealWorks(WorkInfo.State.ENQUEUED));
    }

    @Test
    public void aMissingOrBrokenDealSourceIsNotCached() throws Exception {
        DealsCache cache = DealsCache.getInstance(context);
        // Inserts two deal sources ("D", json) straight into the playlist database, then loads
        // each back by id and enqueues its work: 951 points to a missing document, 952 to a text
        // file.
        for (long id : new long[]{951, 952}) {
            ContentValues cv = new ContentValues();
            cv.put("id_source", id);
            cv.put("type", "D");
            cv.put("typeapi", "json");
            cv.put("url", base + (id == 951 ? "source/missing.json" : "source/serv_list_deals.txt"));
            PlaylistDatabase.getInstance(context).getWritableDatabase().insert("sources", null, cv);
            DealWork.enqueue(true, DbSource.loadById(context, id));
        }
        // The toast for a broken document carries the error text, a newline and the source URL.
        until(() -> ShadowToast.showedToast(context.getString(R.string.toast_deal_error_processing) + "\n" + base + "source/serv_list_deals.txt"));
        assertFalse(cache.getValue().containsKey(951L) || cache.getValue().containsKey(952L));
        // Removes the two rows again so the sources do not stay in the database.
        PlaylistDatabase.getInstance(context).getWritableDatabase().delete("sources", "id_source IN (951, 952)", null);
    }

    @Test
    public void aDealCachedByAWorkerThatCreatedTheCacheIsKept() throws Exception {
        // Clearing the static instance makes the next getInstance() on the worker thread create
        // the cache there.
        Field field = DealsCache.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        DbSource source = new DbSource("json");
        source.id = 961L;
        worker.submit(() -> DealsCache.getInstance(context).putDeal(source, new DealSource())).get();
        // Idles the main looper so anything the cache posted from the worker is delivered before
        // the check.
        shadowOf(getMainLooper()).idle();
        // The deal put on the worker must still be present when the value is read on the main
        // thread.
        assertTrue(DealsCache.getInstance(context).getValue().containsKey(961L));
    }
}
