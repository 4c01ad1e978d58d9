/*
 * Runs the operator services against StandInServer, with WorkManager swapped for an instance whose
 * works run on one worker thread. It covers the account, the contacts, device limits, the link
 * check, image-cache cleaning, clock sync and IP lookup. setUp points operator.base at the
 * server's "source/" folder and NTP at loopback before each test. settle() moves work between the
 * main looper and the worker until results are posted; await() polls callback results from tasks
 * that do not use WorkManager. Several tests clear a static instance field through reflection, so
 * the code under test creates it on the thread being checked.
 */
package team.anterra.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.player.PlayerType;
import team.anterra.player.account.AccountLiveData;
import team.anterra.player.account.AccountMessage;
import team.anterra.player.account.AccountSource;
import team.anterra.player.account.AccountWork;
import team.anterra.player.branding.ContactSource;
import team.anterra.player.branding.ContactSourceLiveData;
import team.anterra.player.branding.ContactWork;
import team.anterra.player.limits.LimitLiveData;
import team.anterra.player.limits.LimitParser;
import team.anterra.player.limits.LimitWork;
import team.anterra.player.limits.rules.LimitEntry;
import team.anterra.player.network.IpInfo;
import team.anterra.player.network.IpLookupTask;
import team.anterra.player.settings.timezone.CacheCleaner;
import team.anterra.player.time.NtpSyncTask;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.works.AdapterRestoreCheckerWork;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.anterra.player.works.feature.FeatureState;
import team.anterra.player.works.feature.TimedToggleState;

import ua.telelan.android.stb.tvplayer.release.R;

/** Operator services against the stand-in server, the works run by WorkManager on a worker thread. */
@RunWith(RobolectricTestRunner.class)
public class OperatorServicesTest {
    /**
     * A single-thread executor, so an empty task submitted after the works finishes only once they
     * have run.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context context;
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StandInServer.base();
        System.setProperty("operator.base", base + "source/");
        System.setProperty("ntp.host", "127.0.0.1");
        context = RuntimeEnvironment.getApplication();
        PlayerPrefs.setDebugMessages(context, false);
        // Scheduling runs inline on the caller; the works themselves run on the worker.
        Configuration c = new Configuration.Builder().setExecutor(worker).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, c, new WorkManagerTaskExecutor(c.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    /** Lets WorkManager start the due works on the main thread, run them on its thread and deliver what they post. */
    private void settle() throws Exception {
        // Each round idles the main looper, which starts due works and delivers posted results,
        // then waits up to 10 s for the worker to drain; the final idle delivers what the last
        // work posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(getMainLooper()).idle();
            worker.submit(() -> { }).get(10, TimeUnit.SECONDS);
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s), until a callback fills slot 0; it does not
     * assert, so callers check the result afterwards.
     */
    private void await(Object[] result) throws Exception {
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void accountRowsReachTheLiveDataAndEachMessageShowsOnce() throws Exception {
        AccountWork.scheduleNow();
        settle();
        AccountSource account = AccountLiveData.getInstance().getValue();
        // The account is expected to give three rows, the first holding the contract number, and
        // two messages.
        assertEquals(3, account.items.size());
        assertEquals("TV-100234", account.items.get(0).getValue());
        assertEquals(2, account.messages.size());

        // what the main screen does with each message of the account
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Showing each message and pressing the positive button is expected to mark it as seen, so
        // after a second fetch none reports a change.
        for (AccountMessage message : account.messages) {
            assertTrue(message.isChanged(context));
            message.showDialog(activity);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(message.title, shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AccountWork.scheduleNow();
        settle();
        for (AccountMessage message : AccountLiveData.getInstance().getValue().messages) {
            assertFalse(message.isChanged(context));
        }
    }

    @Test
    public void contactsAreParsedAndTheBrandingLogosCached() throws Exception {
        ContactWork.scheduleNow();
        settle();
        ContactSource contacts = ContactSourceLiveData.getInstance().getValue();
        assertEquals("Example TV", contacts.contactTitle);
        assertTrue(contacts.hasLegalName());
        assertEquals(3, contacts.items.size());
        assertEquals("+1 555 0100", contacts.items.get(0).getValues());
        // The cached logo badge is the logo address from the contacts document.
        assertEquals(base + "source/logo.png", ContactSource.getCachedLogoBadge(context));
    }

    /** Of two entries matching this device, the more specific one holds, though it comes first. */
    @Test
    public void theMostSpecificMatchingLimitsDisableTheirPlayers() throws Exception {
        // Resetting to null keeps a value left by another test from passing the checks.
        LimitLiveData.getInstance().setValue(null);
        // Local limits are loaded first, then the remote ones are scheduled; version 3 must win,
        // and its rules disable voice search and the AMCODEC decoder but not FFMPEG.
        LimitParser.loadLimits(context);
        LimitParser.scheduleRemoteLimits(Config.getLimitsSource());
        settle();
        LimitEntry limits = LimitLiveData.getInstance().getValue();
        assertEquals(3, limits.version);
        assertTrue(limits.rules.voiceSearch.disabled);
        assertTrue(limits.rules.decoders.contains(PlayerType.ENGINE_AMCODEC));
        assertFalse(limits.rules.decoders.contains(PlayerType.ENGINE_FFMPEG));
        // isPlayerAllowed follows the decoders list: a listed engine is not allowed.
        assertFalse(Config.isPlayerAllowed(PlayerType.ENGINE_AMCODEC));
        assertTrue(Config.isPlayerAllowed(PlayerType.ENGINE_FFMPEG));
    }

    /** FeatureState is first touched by the worker, off the main thread. */
    @Test
    public void theLinkCheckTurnsOnlineOnThenOffWhenTheLinkStopsAnswering() throws Exception {
        Field instance = FeatureState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A file placed in the disk cache must survive the check, which frees only the loader's
        // memory.
        File cached = new File(ImageLoader.getDiskCacheFile(), "logo");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        ConnectionLinkCheckerWork.scheduleCheck();
        settle();
        assertEquals(base + "source/probe.txt", ConnectionLinkCheckerWork.getLinkUrl(context));
        assertTrue(FeatureState.isEnabled());
        // the check releases the loader's memory, not the images on disk
        assertTrue(cached.exists());

        // the next run of the chain, as its request due in 5 s would start it
        ConnectionLinkCheckerWork.setLinkUrl(context, base + "source/gone.txt");
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(ConnectionLinkCheckerWork.class));
        settle();
        assertFalse(FeatureState.isEnabled());

        AdapterRestoreCheckerWork.startChecking();
        settle();
        // After the adapter restore check, the toggle state is expected to be the pair (1, true).
        assertEquals(Pair.create(1, true), TimedToggleState.getInstance().getValue());
    }

    /** At launcher start the link check and the playlist parser may both be first to clean the image caches. */
    @Test
    public void twoFirstUsersOfTheImageLoaderBothFindItConfigured() throws Exception {
        // Twenty rounds, two threads. Each round clears both static fields of the app's
        // ImageLoader and destroys the library singleton, then runs the two cache cleaners at
        // once, so each may be the first to configure the loader. get() rethrows any failure as
        // ExecutionException, which fails the test.
        ExecutorService works = Executors.newFixedThreadPool(2);
        for (int i = 0; i < 20; i++) {
            for (String name : new String[]{"instance", "imageLoader"}) {
                Field field = ImageLoader.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
            Future<?> link = works.submit(() -> CacheCleaner.clearCache(context));
            Future<?> parser = works.submit(() -> CacheCleaner.clean(context));
            link.get();
            parser.get();
        }
        works.shutdown();
    }

    @Test
    public void aMissingOrMalformedDocumentEndsInTheErrorPath() throws Exception {
        LimitLiveData.getInstance().setValue(null);
        // A missing limits document leaves the value null and shows the debug error toast.
        LimitWork.enqueueNow(base + "source/missing.txt");
        settle();
        assertNull(LimitLiveData.getInstance().getValue());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(context.getString(R.string.toast_debug_error_loading_list_limits)));

        // An account document with an empty "block_main" parses to null; the error toast is posted
        // to the main looper, so it is idled before the toast is read.
        assertNull(AccountSource.parse(context, "{\"block_main\": {}}"));
        shadowOf(getMainLooper()).idle();
        assertEquals(context.getString(R.string.toast_account_error_processing), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theClockSyncMovesTheAppsTimeToTheServers() throws Exception {
        Long[] synced = new Long[1];
        NtpSyncTask.start(time -> synced[0] = time);
        await(synced);
        assertNotNull(ApplicationBase.getInstance().getNtpTime());
        // After the sync, the app's current time must be within 2 s of the system clock.
        assertTrue(Math.abs(ApplicationBase.getCurrentTime() - System.currentTimeMillis()) < 2000);
    }

    /** The first service doesn't answer, so the next one gives the address; the AS number follows. */
    @Test
    public void theIpLookupFallsBackToTheNextService() throws Exception {
        // The lookup URLs are static fields, set here to the server's paths; the first gives no
        // answer, so the fallback must supply the address, and {IP} and {s} are filled in by the
        // task.
        IpLookupTask.IP_API_URL = base + "ip/none";
        IpLookupTask.IP_API_FALLBACK_URL = base + "ip/json";
        IpLookupTask.IPIFY_URL = base + "ip/?format=json";
        IpLookupTask.IPSTACK_URL = base + "ip/{IP}";
        IpLookupTask.ASN_URL = base + "ip/v1/as/ip/{s}";
        IpInfo[] found = new IpInfo[1];
        new IpLookupTask(context, new IpLookupTask.Callback() {
            @Override
            public void onResult(IpInfo ipInfo) {
                found[0] = ipInfo;
            }

            @Override
            public void onError() {
            }
        }).execute();
        await(found);
        // describe() joins the address, the AS number and the network name with ", ".
        assertEquals("127.0.0.1, AS0, Local network", found[0].describe());
    }
}
