/*
 * Checks the guide pipeline end to end. ContentLoader loads playlists and guide sources from
 * StandInServer. Works run inline, and EpgBuilder then gives two programmes, now and next, per
 * described channel. One test adds a user XMLTV source whose URL is a playlist and checks that it
 * is reported, that its try is stored, and that old programmes are purged past the kept depth. The
 * other checks that operator guide sources survive when the source list cannot be fetched.
 */
package team.anterra.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.epg.EpgBuilder;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.sources.ChannelStore;

/** EPG: ContentLoader loads the playlists and EPG sources, EpgCheckerWork parses them, EpgBuilder gives now/next. */
@RunWith(RobolectricTestRunner.class)
public class EpgTest {

    @Test
    public void epgSourcesGiveNowAndNextPurgeOldAndReportABrokenSource() throws Exception {
        String base = StandInServer.base();
        System.setProperty("operator.base", base + "source/");
        // NTP is pointed at the loopback host for this run.
        System.setProperty("ntp.host", "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        // Both executors run inline, so each work runs on the thread that enqueues it, and the
        // loop below only has to idle the main looper.
        Configuration c = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, c, new WorkManagerTaskExecutor(c.getTaskExecutor()), true));
        PlayerPrefs.setDebugMessages(context, false);
        // The past depth is 3600 s (one hour); the purge query below checks it in milliseconds,
        // with a minute of slack.
        PlayerPrefs.setEpgDepthPast(context, 60 * 60);
        // A user EPG source whose document is no XMLTV.
        ContentValues broken = new ContentValues();
        broken.put("type", "E");
        broken.put("typeapi", "xmltv");
        broken.put("enable", 1);
        broken.put("name", "Broken");
        // The URL is an M3U playlist, not XMLTV, so parsing this source must fail.
        broken.put("url", base + "source/playlist1.m3u");
        broken.put("refresh", 3600);
        PlaylistDatabase.getInstance(context).getWritableDatabase().insert("sources", null, broken);

        final AtomicBoolean rebuilt = new AtomicBoolean();
        // Only onRefreshFinished is used: it flags that the guide refresh ended and the playlist
        // was rebuilt.
        new ContentLoader(context, new ContentLoader.LoadListener() {
            public void onBaseLoadStarted() {}
            public void onBaseLoadFinished() {}
            public void onRefreshStarted() {}
            public void onRefreshFinished() { rebuilt.set(true); }
        }).loadBaseProcess(true);
        // Waits up to 600 rounds of 50 ms (about 30 s).
        for (int i = 0; i < 600 && !rebuilt.get(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("EPG refreshed and the playlist rebuilt", rebuilt.get());
        shadowOf(getMainLooper()).idle();

        // now and next of the playlist channels that the two XMLTV documents describe
        ArrayList<ChannelCopy> channels = ChannelStore.getInstance(context).getChannels();
        long[] ids = new long[channels.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = channels.get(i).getId();
        final HashMap<String, ArrayList<EpgProgram>> built = new HashMap<>();
        // The callback copies the built map, keyed by channel id as a string.
        new EpgBuilder(context, "test", ids, (now, programs, ms) -> built.putAll(programs)).buildAndNotify();
        long now = ApplicationBase.getCurrentTime();
        int withEpg = 0;
        for (ChannelCopy channel : channels) {
            ArrayList<EpgProgram> programs = built.get(channel.getId().toString());
            // The "Music Radio" channel is not described by either XMLTV document, so it must get
            // no entry.
            if ("Music Radio".equals(channel.getSubtitle())) {
                assertNull(programs);
                continue;
            }
            assertNotNull(channel.getSubtitle(), programs);
            // Exactly now and next: the first contains the current time and the second starts
            // where the first ends.
            assertEquals(2, programs.size());
            assertTrue(programs.get(0).contains(now));
            assertEquals(programs.get(0).getEnd(), programs.get(1).getStart());
            assertFalse(programs.get(1).getTitle().isEmpty());
            withEpg++;
        }
        // At least four playlist channels must have got a guide.
        assertTrue(withEpg >= 4);

        // programmes that ended before the kept past depth are gone, the recent ones stay
        Cursor cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT sum(time_end < ?), sum(time_end < ?) FROM programs", new String[]{String.valueOf(now - 60 * 60 * 1000L - 60000), String.valueOf(now)});
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        assertTrue(cursor.getInt(1) > 0);
        cursor.close();

        // the broken source is reported, its try is stored, and the others loaded above
        assertTrue(ShadowToast.showedToast(context.getString(ua.telelan.android.stb.tvplayer.release.R.string.toast_error_loading_epg) + ": Broken\n" + base + "source/playlist1.m3u"));
        // last_modifed is set above 0 for the user source even though its load failed.
        cursor = EpgDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT last_modifed FROM epgsources WHERE type='E'", null);
        assertTrue(cursor.moveToFirst() && cursor.getLong(0) > 0);
        cursor.close();
    }

    @Test
    public void aFailedGuideListKeepsTheOperatorGuideSources() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.setProperty("operator.base", StandInServer.base() + "source/");
        // First loads the operator guide sources from "source/", then repeats the prepare, load,
        // delete sequence with the list unreachable under "missing/"; the two operator sources
        // (type EO) must still be there afterwards.
        ContentLoader.loadEpgSources(context);
        System.setProperty("operator.base", StandInServer.base() + "missing/");
        EpgDatabase.prepareEpgSources(context);
        ContentLoader.loadEpgSources(context);
        EpgDatabase.deleteUnusedEpgSources(context);
        assertEquals(2, DatabaseUtils.longForQuery(EpgDatabase.getInstance(context).getReadableDatabase(), "SELECT count(*) FROM epgsources WHERE type='EO'", null));
    }
}
