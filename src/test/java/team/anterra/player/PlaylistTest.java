/*
 * Loads operator playlists from the local server and user M3U files into the playlist database and
 * the channel store. Checks cover the stored rows, entries merged across playlists, numbering,
 * catchup addresses, search, reloading and loading flags. setUp clears the instance fields of
 * PlaylistDatabase, ChannelStore and LoadingStatus by reflection, so each test begins with fresh
 * singletons. load() runs the load steps in the order ContentLoader uses them.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.channel.TvgIdMode;
import team.anterra.player.search.SearchLoader;
import team.anterra.player.sources.ChannelStore;
import team.anterra.player.sources.DbSource;
import team.anterra.player.universalchannels.UniversalChannelsDbHelper;
import team.anterra.player.works.PlaylistCheckerWork;

import ua.telelan.android.stb.tvplayer.release.R;

/** Playlists: operator and user M3U sources into base.db and the channel list (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private Context context;
    /**
     * Server address the operator source reads from; the expected logo and stream addresses are
     * built from it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StandInServer.base() + "source/";
        System.setProperty("operator.base", base);
        context = RuntimeEnvironment.getApplication();
        // Clearing the singletons keeps one test's database and channel list out of the next. Each
        // of these classes needs a static field named "instance", or getDeclaredField throws.
        for (Class<?> type : new Class<?>[]{PlaylistDatabase.class, ChannelStore.class, LoadingStatus.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * All queries go through the shared database, which is created again on first use after the
     * reset.
     */
    private SQLiteDatabase db() {
        return PlaylistDatabase.getInstance(context).getWritableDatabase();
    }

    /**
     * Returns the first column of the first row as a long.
     */
    private long count(String sql) {
        return DatabaseUtils.longForQuery(db(), sql, null);
    }

    /** The load path of ContentLoader.loadBaseProcess: cloud list, playlists, channel list. */
    private ArrayList<ChannelCopy> load() {
        // The order matters: the cloud list first, then the playlists parsed into rows, then the
        // channel list built from those rows.
        ContentLoader.loadChannelsCloud(context);
        ContentLoader.parseChannels(context);
        ContentLoader.rebuildVirtualPlaylist(context);
        return ChannelStore.getInstance(context).getChannels();
    }

    /**
     * Matches on a prefix because a merged entry's subtitle repeats its name after a bullet;
     * returns null when nothing matches.
     */
    private ChannelCopy find(String name) {
        for (ChannelCopy channel : ChannelStore.getInstance(context).getChannels()) {
            if (channel.getSubtitle().startsWith(name)) return channel;
        }
        return null;
    }

    @Test
    public void operatorPlaylistsGiveChannelsInBaseDbAndTheStore() {
        ArrayList<ChannelCopy> channels = load();
        assertEquals(2, count("SELECT count(*) FROM sources WHERE type='PO'"));
        // playlist1: News One (two streams), Sport Plus, Music Radio; playlist2: Movie Club, Kids Time, News One
        assertEquals(6, count("SELECT count(*) FROM channels"));
        // Seven streams for six channels, since News One in playlist1 has two.
        assertEquals(7, count("SELECT count(*) FROM streams"));
        assertEquals(1, count("SELECT count(*) FROM channels_multidata WHERE field_type='G' AND value='Sport'"));
        // Kids Time's logo is stored as a full address under the server base.
        assertEquals(base + "logo.png", DatabaseUtils.stringForQuery(db(), "SELECT logo_url FROM channels WHERE name='Kids Time'", null));
        // News One of both playlists is one entry, numbered by place: 5 entries
        assertEquals(5, channels.size());
        // The merged entry shows the name of each playlist's News One, joined by a bullet.
        assertEquals("News One \u2022 News One", channels.get(0).getSubtitle());
        // Duration in whole days, at 86400000 ms a day: 3.
        assertEquals(3, channels.get(0).getDuration() / 86400000L);
        // Numbered by place, Sport Plus as the second entry gets "2".
        assertEquals("2", find("Sport Plus").getTitle());
        // After a load the store's current channel is the first entry.
        assertEquals(ChannelStore.getInstance(context).getChannel(), channels.get(0));
        assertEquals(context.getString(R.string.modetvgid_internal),
                TvgIdMode.fromCode(DatabaseUtils.stringForQuery(db(), "SELECT mode_tvgid FROM sources LIMIT 1", null)).getTitle(context));
        assertEquals(TvgIdMode.internal, DbSource.loadById(context, count("SELECT id_source FROM sources LIMIT 1")).tvgIdMode);

        // Loading again replaces the rows instead of adding them.
        PlayerPrefs.setAspect(context, find("Sport Plus"), 3);
        load();
        assertEquals(6, count("SELECT count(*) FROM channels"));
        assertEquals(7, count("SELECT count(*) FROM streams"));
        assertEquals(5, ChannelStore.getInstance(context).getChannels().size());
        assertEquals(3, PlayerPrefs.getAspect(context, find("Sport Plus")));
    }

    /**
     * Writes text to a temp file and registers it as an enabled m3u source of type P with id 99,
     * which it returns. A second call in the same test would insert the same id again.
     */
    private long addUserSource(String text) throws Exception {
        File file = File.createTempFile("user", ".m3u");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        ContentValues cv = new ContentValues();
        cv.put("id_source", 99);
        cv.put("type", "P");
        cv.put("typeapi", "m3u");
        cv.put("enable", 1);
        cv.put("url", file.getPath());
        db().insert("sources", null, cv);
        return 99;
    }

    @Test
    public void brokenLinesAreSkippedAndAnEmptyFileKeepsTheChannels() throws Exception {
        // Only "Good One" survives: the first entry has no comma before a name, the second address
        // has no EXTINF line and the last EXTINF has no address. Its group "A;B" gives two G rows,
        // and refresh="7200" seconds gives 2 hours.
        long id = addUserSource("#EXTM3U refresh=\"7200\"\n#EXTINF:-1 tvg-name=\"No comma\"\nhttp://127.0.0.1/a\n"
                + "http://127.0.0.1/no-extinf\n#EXTINF:-1 group-title=\"A;B\" tvg-name=\"Good, One\",Good One\nhttp://127.0.0.1/good\n#EXTINF:-1,Dangling\n");
        DbSource.loadById(context, id).updatePlaylist(context, 1);
        assertEquals("Good One", DatabaseUtils.stringForQuery(db(), "SELECT group_concat(name) FROM channels", null));
        assertEquals(2, count("SELECT count(*) FROM channels_multidata WHERE field_type='G'"));
        assertEquals(2, PlaylistCheckerWork.getRefreshHours());

        // Empties the file; updating from it leaves the one channel in place.
        new FileWriter(DbSource.loadById(context, id).url).close();
        DbSource.loadById(context, id).updatePlaylist(context, 1);
        assertEquals(1, count("SELECT count(*) FROM channels"));
    }

    @Test
    public void searchFindsChannelsByNameAndNumber() {
        load();
        SearchLoader loader = new SearchLoader(context);
        loader.setQuery("sport");
        assertEquals("Sport Plus", loader.loadInBackground().get(0).getSubtitle());
        // A number finds the entry numbered 4, Movie Club.
        loader.setQuery("4");
        assertEquals("Movie Club", loader.loadInBackground().get(0).getSubtitle());
        loader.setQuery("weather");
        // No match gives null, not an empty list.
        assertNull(loader.loadInBackground());
    }

    @Test
    public void catchupAddressesAreBuiltFromTheStreamTemplate() {
        load();
        // Times are in milliseconds and the address takes seconds: 1000000000000 gives
        // utc=1000000000.
        long from = 1000000000000L, to = 1000003600000L;
        String news = find("News One").getCatchupUrl(from, to);
        assertTrue(news, news.startsWith(base + "stream/news1.m3u8?utc=1000000000&lutc="));
        String sport = find("Sport Plus").getCatchupUrl(from, to);
        assertTrue(sport, sport.startsWith(base + "stream/sport.m3u8?utc=1000000000&lutc="));
        String movies = find("Movie Club").getCatchupUrl(from, to);
        assertTrue(movies, movies.startsWith(base + "stream/movies.m3u8?utc=1000000000&lutc="));
        // Sport Plus allows catchup up to 86400 (one day) and not one more; Kids Time allows none,
        // even at 0.
        assertTrue(find("Sport Plus").isCatchupAvailable(86400));
        assertFalse(find("Sport Plus").isCatchupAvailable(86401));
        assertFalse(find("Kids Time").isCatchupAvailable(0));
    }

    @Test
    public void aFailedCloudListKeepsTheOperatorPlaylists() {
        load();
        // A path the server lacks makes the cloud list fail; the channels and both operator
        // sources stay.
        System.setProperty("operator.base", base + "missing/");
        assertEquals(5, load().size());
        assertEquals(2, count("SELECT count(*) FROM sources WHERE type='PO'"));
    }

    @Test
    public void everyRebuildBroadcastRebuildsTheChannelListOffTheMainThread() throws Exception {
        // Held in an array so the anonymous listener can change it.
        final int[] finished = {0};
        ContentLoader loader = new ContentLoader(context, new ContentLoader.LoadListener() {
            public void onBaseLoadStarted() {}
            public void onBaseLoadFinished() {}
            public void onRefreshStarted() {}
            public void onRefreshFinished() { finished[0]++; }
        });
        load();
        final boolean[] onMain = {false};
        // Records whether the content resolver is fetched on the main thread while the receiver
        // rebuilds.
        Context watched = new ContextWrapper(context) {
            @Override
            public ContentResolver getContentResolver() {
                onMain[0] |= Looper.myLooper() == Looper.getMainLooper();
                return super.getContentResolver();
            }
        };
        // Two rebuilds come by broadcast and the third by calling the receiver with the watched
        // context. After each, the loop waits up to 400 × 25 ms until the finished count passes i.
        for (int i = 0; i < 3; i++) {
            if (i < 2) ContentLoader.sendRebuildBroadcast(context);
            else loader.rebuildReceiver.onReceive(watched, null);
            for (int wait = 0; wait < 400 && finished[0] <= i; wait++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(3, finished[0]);
        assertFalse(onMain[0]);
        assertTrue(LoadingStatus.isVirtualPlaylistReady());
    }

    @Test
    public void universalChannelLanguagesAreThoseOfTheRequestedChannel() {
        String uri = "content://" + UniversalChannelsDbHelper.UC_AUTHORITY + "/";
        ContentValues language = new ContentValues();
        language.put("id", "uk");
        language.put("name", "Ukrainian");
        ContentValues data = new ContentValues();
        data.put("baseid_channel", "ch_news");
        data.put("diction_id", "uk");
        context.getContentResolver().bulkInsert(Uri.parse(uri + "language"), new ContentValues[]{language});
        context.getContentResolver().bulkInsert(Uri.parse(uri + "dictiondata"), new ContentValues[]{data});
        // The selection arguments are the channel id and "en", yet the row holds "Ukrainian" in
        // column 2: the channel's own language.
        Cursor c = context.getContentResolver().query(Uri.parse(uri + "dictiondatachannel"), null, null, new String[]{"ch_news", "en"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Ukrainian", c.getString(2));
        c.close();
    }

    @Test
    public void loadingFlagsSetFromAWorkerThreadAreKept() throws Exception {
        // Sets the flag from another thread, then idles the main looper; the flag must still read
        // true afterwards.
        Thread worker = new Thread(new Runnable() {
            public void run() { LoadingStatus.setBaseLoading(true); }
        });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LoadingStatus.isBaseLoading());
    }
}
