/*
 * Runs PlayerController and its players under Robolectric against a PlayerEngine host built as a
 * dynamic proxy that records every call it receives, so each test checks how often the host was
 * called with a given name and arguments. The ExoPlayer tests stream a tiny MP4, assembled in
 * memory, from a local HttpServer that is started once per JVM. The MediaPlayer tests rely on
 * ShadowMediaPlayer's media info provider. The engine tests reset NorbeNoEngine's static instance
 * by reflection. Events that come from player threads are awaited by idling the main looper in
 * short steps with real sleeps between them.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norbeno.engine.API;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.player.impl.ExoPlayerImpl;
import app.player.impl.MediaPlayerEngine;
import app.player.impl.NorbeNoEngine;
import app.player.util.CodecNames;
import team.anterra.virtualmediaplayer.aspect.AspectMode;
import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;

/** The player layer as its host drives it: PlayerController, a PlayerEngine listener and a VirtualAspectView. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** Calls the players made on the host, e.g. "start" or "setHeader[, -1000]". */
    private final List<String> calls = new ArrayList<>();
    /**
     * Each call is recorded as its method name followed by Arrays.toString of its arguments, so
     * setHeader("", -1000) is stored as "setHeader[, -1000]". Only the four methods in the switch
     * get an answer, and every other method receives null.
     */
    private final PlayerEngine host = (PlayerEngine) Proxy.newProxyInstance(PlayerEngine.class.getClassLoader(),
            new Class[]{PlayerEngine.class}, (proxy, method, args) -> {
                // The lock is shared with count(), so a call being recorded never overlaps a count
                // that is walking the list.
                synchronized (calls) {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                }
                switch (method.getName()) {
                    // The tests use "player/" as the data source, and the log test resolves
                    // virtualplayer.log under this same path.
                    case "getDataSource": return "player/";
                    case "getPlayerName": return "TestPlayer";
                    case "isAc3Disabled": case "useExtensionRenderers": return false;
                    default: return null;
                }
            });
    private VirtualAspectView view;

    @Before
    public void setUp() {
        view = new VirtualAspectView(context);
        // Giving the view a parent means it gets layout params, which the aspect-mode test later
        // reads and which the players resize.
        new RelativeLayout(context).addView(view);
    }

    private PlayerController open(PlayerType type) {
        // All controllers share the recording host. The aspect view is attached before any test
        // calls playUrl.
        PlayerController controller = new PlayerController(context, type, host, true);
        controller.getPlayer().setAspectView(view);
        return controller;
    }

    private int count(String call) {
        synchronized (calls) {
            int n = 0;
            // This is a prefix match, so count("pause") also counts any "pause[...]" call, and
            // count("setVideoSize[160, 90]") counts only calls with exactly those arguments.
            for (String c : calls) if (c.startsWith(call)) n++;
            return n;
        }
    }

    /** Runs the main looper (and the clock) until the host got the call, for at most 10 s. */
    private void waitFor(String call) throws InterruptedException {
        // At most 500 rounds of 10 ms of looper time plus a 10 ms sleep each, about 10 s in all.
        // The assertion message prints the whole call list to help with diagnosis.
        for (int i = 0; i < 500 && count(call) == 0; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(call + " in " + calls, count(call) > 0);
    }

    @Test
    public void exoPlayerOpensAServedStreamAndSelectsTracks() throws Exception {
        BasePlayer player = open(PlayerType.EXOPLAYER).getPlayer();
        player.playUrl(serve() + "clip.mp4");
        // The wait uses a host call rather than a player field, because the tracks are mapped on
        // ExoPlayer's own threads.
        waitFor("pause"); // tracks changed
        assertTrue(shadowOf(view.getSurfaceView()).getFakeSurfaceHolder().getCallbacks().contains(player));

        List<TrackInfo> tracks = player.getTracks();
        // The served clip has exactly one video track (type 1) and one audio track (type 2), in
        // that order.
        assertEquals(2, tracks.size());
        TrackInfo video = tracks.get(0);
        assertEquals(1, video.getType());
        assertTrue(video.getInfoText(context), video.getInfoText(context).matches(".*64x48.*video/avc.*"));
        TrackInfo audio = tracks.get(1);
        assertEquals(2, audio.getType());
        assertTrue(audio.getInfoText(context), audio.getInfoText(context).contains("audio/mpeg"));

        player.selectTrack(audio);
        assertEquals(audio.getGroupIndex(), player.getTrack(2).getGroupIndex());
        // The first entry of the type-2 list is the "off" choice, which the player reports as
        // group index -2.
        player.selectTrack(player.getTracksByType(2).get(0)); // "off"
        assertEquals(-2, player.getTrack(2).getGroupIndex());
        player.release();
        // After release the audio list still offers its two built-in choices, while the clip's own
        // track is gone.
        assertEquals(2, player.getTracksByType(2).size()); // "off" and "automatic"
    }

    @Test
    public void exoPlayerStopsPlayingOnStop() throws Exception {
        BasePlayer player = open(PlayerType.EXOPLAYER).getPlayer();
        player.playUrl(serve() + "clip.mp4");
        // This polls isPlaying directly, because starting playback makes no single host call that
        // the test can wait for.
        for (int i = 0; i < 500 && !player.isPlaying(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(player.isPlaying());
        player.stop();
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void mediaPlayerPlaysThroughTheShadowAndTicksEverySecond() {
        // Every source the shadow opens gets a duration of 60000 ms, which is enough for the
        // three-second tick checks below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BasePlayer player = open(PlayerType.MEDIAPLAYER).getPlayer();
        player.playUrl("http://127.0.0.1/live.ts");
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("release")); // prepared
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(view.getSurfaceView()).getFakeSurfaceHolder().getCallbacks().contains(player));

        // The ticks reach the host as "pause" calls. Three seconds of looper time add exactly
        // three, and after stop() three more seconds add none, which shows that the once-a-second
        // ticking ends with stop.
        int ticks = count("pause");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(ticks + 3, count("pause"));
        player.stop();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(ticks + 3, count("pause"));
    }

    @Test
    public void aspectModesResizeTheVideoView() {
        MediaPlayerEngine player = (MediaPlayerEngine) open(PlayerType.MEDIAPLAYER).getPlayer();
        // The MediaPlayer argument is not needed to report a size, so null is passed. The host
        // must see the new size exactly once.
        player.onVideoSizeChanged(null, 160, 90);
        assertEquals(1, count("setVideoSize[160, 90]"));

        // With zero crop on all four sides, the original mode sizes the view to exactly 160 by 90.
        player.applyAspectMode(AspectMode.MODE_ORIGINAL, 0, 0, 0, 0);
        ShadowLooper.idleMainLooper();
        ViewGroup.LayoutParams size = view.getLayoutParams();
        assertEquals(160, size.width);
        assertEquals(90, size.height);

        player.applyAspectMode(AspectMode.MODE_4_3, 0, 0, 0, 0);
        ShadowLooper.idleMainLooper();
        // The tolerance of 0.02 allows for integer rounding of the width and height.
        assertEquals(4f / 3, (float) view.getLayoutParams().width / view.getLayoutParams().height, 0.02f);

        // a crop stays when the video size changes
        player.applyAspectMode(AspectMode.MODE_4_3, 10, 0, 10, 0);
        // The crop of 10 on the left and right was set before the size change, and the negative
        // left padding afterwards shows that it was applied again to the 320 by 180 video.
        player.onVideoSizeChanged(null, 320, 180);
        ShadowLooper.idleMainLooper();
        assertTrue(view.getPaddingLeft() < 0);
    }

    @Test
    public void enginePlayerSwitchesDecoderModesOfTheEngine() throws Exception {
        // the engine is built once per process with the context of its time: a new one reads this test's settings
        Field engine = NorbeNoEngine.class.getDeclaredField("engine");
        // Clearing the static field makes the next open() build a new engine, so the preference
        // written below is the one it reads.
        engine.setAccessible(true);
        engine.set(null, null);
        // commit() writes synchronously, so the setting is stored before the engine is built.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enginesetting_audio_enableprocessor", true).commit();
        PlayerController controller = open(PlayerType.ENGINE_FFMPEG);
        BasePlayer player = controller.getPlayer();
        assertTrue(API.apEnabled);
        assertTrue(shadowOf(view.getSurfaceView()).getFakeSurfaceHolder().getCallbacks().contains(player));
        player.playUrl("http://127.0.0.1/channel.ts");
        assertTrue(player.isPlaying());
        assertEquals(context.getString(AspectStrings.player_virtual_engine_ffmpeg), player.getMediaInfo().playbackMode);
        // With the volume 0.5 and the second argument 1, the engine's volume becomes 50, the
        // fraction scaled to a percentage.
        player.setVolume(0.5f, 1);
        assertEquals(50, API.volume);

        // a URL the engine hands over to a MediaPlayer, then the end of it: the engine keeps its surface events
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((NorbeNoEngine) player).onOpenUrl(0, "http://127.0.0.1/fallback.ts");
        ((NorbeNoEngine) player).onOpenUrl(0, "");
        // Even after a URL is handed over and then an empty URL is passed, the engine must still
        // be registered for surface callbacks.
        assertTrue(shadowOf(view.getSurfaceView()).getFakeSurfaceHolder().getCallbacks().contains(player));

        // Switching between two engine decoder modes keeps the same player instance and changes
        // only its playback mode.
        assertSame(player, controller.switchPlayer(PlayerType.ENGINE_MEDIACODEC));
        player.playUrl("http://127.0.0.1/channel.ts");
        assertEquals(context.getString(AspectStrings.player_virtual_engine_mediacodec), player.getMediaInfo().playbackMode);
        // stop, as the play/pause key gives it, stops the engine's channel
        player.stop();
        assertFalse(player.isPlaying());

        // Releasing the controller must reach the host as exactly one more "stop" call.
        int stops = count("stop");
        controller.release();
        assertEquals(stops + 1, count("stop"));
        assertTrue(!player.isPlaying());
    }

    @Test
    public void amcodecEngineIsOfferedOnlyWithItsDecoder() {
        // Robolectric's codec list has no Amlogic decoder
        assertFalse(Arrays.asList(PlayerType.filterAvailable(type -> true)).contains(PlayerType.ENGINE_AMCODEC));
    }

    @Test
    public void streamInfoShowsTheCaption() {
        MediaInfo info = new MediaInfo();
        info.caption = "(UNSUPPORTED_TYPE) ";
        // The caption is the first pair of the info list and is shown unchanged, trailing space
        // included.
        assertEquals(info.caption, info.toInfoPairs(context).get(0).second);
    }

    @Test
    public void switchingPlayersReleasesTheOldOneOnce() throws Exception {
        // Deleting the log first means the count below sees only the lines this test writes.
        File log = CodecNames.resolvePath("player/", "virtualplayer.log");
        log.delete();
        PlayerController controller = open(PlayerType.ENGINE_OPENMAX);
        BasePlayer engine = controller.getPlayer();

        BasePlayer exo = controller.switchPlayer(PlayerType.EXOPLAYER);
        assertTrue(exo instanceof ExoPlayerImpl);
        assertSame(view, exo.getAspectView());
        // Switching away from the engine stops it on the host exactly once.
        assertEquals(1, count("stop"));
        String released = "(" + engine.getLogTag() + ") release";
        int lines = 0;
        // Exactly one log line ends with the old engine's tag and "release", so the switch
        // releases it once and not again.
        for (String line : Files.readAllLines(log.toPath())) if (line.endsWith(released)) lines++;
        assertEquals(1, lines);
        // The old engine must no longer listen to the surface, otherwise its callbacks would keep
        // firing after the switch.
        assertTrue(!shadowOf(view.getSurfaceView()).getFakeSurfaceHolder().getCallbacks().contains(engine));
    }

    @Test
    public void errorsReachTheHost() throws Exception {
        BasePlayer exo = open(PlayerType.EXOPLAYER).getPlayer();
        // An empty URL is refused at once, and the host gets an empty header with the code -1000.
        exo.playUrl("");
        assertEquals(1, count("setHeader[, -1000]"));

        exo.playUrl(serve() + "missing.mp4");
        // The server answers 404 for missing.mp4, and ExoPlayer's source error reaches the host as
        // this option.
        waitFor("setOption[(Exoplayer) ExtractorMediaSource error, null]");
        // The value is -1 and not the "off" value -2, because the failed stream never mapped any
        // tracks.
        assertEquals(-1, exo.getTrack(2).getGroupIndex()); // no tracks were mapped
        exo.release();

        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // At 100 ms into playback the shadow reports MEDIA_ERROR_UNKNOWN with the extra
        // MEDIA_ERROR_IO, which the header below spells as (1) and (-1004).
        info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> info);
        // This player is built without open(), with false as the last argument and no aspect view.
        BasePlayer mp = new PlayerController(context, PlayerType.MEDIAPLAYER, host, false).getPlayer();
        mp.playUrl("http://127.0.0.1/live.ts");
        // One second of looper time passes the scheduled 100 ms error.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(calls.toString(), 1, count("setHeader[(MediaPlayer) Unspecified error (1) / IO Error (-1004), null]"));
    }

    /**
     * This base URL is cached in a static field, so the server is started only on the first call
     * and keeps running for the rest of the JVM.
     */
    private static String served;

    /** Serves clip() at http://127.0.0.1:PORT/clip.mp4 (any other path: 404), once per test JVM. */
    private static synchronized String serve() throws IOException {
        if (served != null) return served;
        byte[] clip = clip();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/clip.mp4");
            // A length of -1 tells HttpServer that the 404 response has no body, so nothing is
            // written for it.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? clip.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(clip);
            }
        });
        server.start();
        return served = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A one-second MP4: a 64x48 H.264 track and an MP3 track, one (undecodable) sample each. */
    private static byte[] clip() throws IOException {
        byte[] ftyp = box("ftyp", "isom".getBytes(), ints(0), "isom".getBytes());
        // The offset of the media data is worked out with moov(0), because moov's length does not
        // depend on the offset it stores: every value is a fixed four-byte int. Adding 8 skips
        // mdat's own header, so base is the file position of the first payload byte.
        int base = ftyp.length + moov(0).length + 8;
        // mdat carries 8 zero bytes: the video track points at the first four and the audio track
        // at the last four.
        return concat(ftyp, moov(base), box("mdat", new byte[8]));
    }

    private static byte[] moov(int mdat) throws IOException {
        byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
        // 64 and 48 are the width and height that the test later finds in the video track's info
        // text.
        byte[] avc1 = box("avc1", new byte[6], shorts(1), new byte[16], shorts(64, 48), ints(0x480000, 0x480000, 0),
                shorts(1), new byte[32], shorts(24, 0xFFFF), box("avcC", new byte[]{1, 0x42, 0, 0x1E, (byte) 0xFF, (byte) 0xE0, 0}));
        byte[] mp3 = box(".mp3", new byte[6], shorts(1), ints(0, 0), shorts(2, 16, 0, 0), ints(44100 << 16));
        // Both traks point into the same mdat, the video at mdat and the audio at mdat + 4.
        return box("moov", box("mvhd", ints(0, 0, 0, 1000, 1000, 0x10000), shorts(0x100, 0), ints(0, 0), matrix,
                new byte[24], ints(3)), trak(1, "vide", avc1, mdat, matrix), trak(2, "soun", mp3, mdat + 4, matrix));
    }

    private static byte[] trak(int id, String handler, byte[] entry, int offset, byte[] matrix) throws IOException {
        // Each track's table describes one sample in one chunk that starts at the given offset.
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), entry), box("stts", ints(0, 1, 1, 1000)),
                box("stsc", ints(0, 1, 1, 1, 1)), box("stsz", ints(0, 4, 1)), box("stco", ints(0, 1, offset)));
        return box("trak", box("tkhd", ints(7, 0, 0, id, 0, 1000, 0, 0), shorts(0, 0, 0, 0), matrix, ints(64 << 16, 48 << 16)),
                box("mdia", box("mdhd", ints(0, 0, 0, 1000, 1000), shorts(0x55C4, 0)),
                        box("hdlr", ints(0, 0), handler.getBytes(), ints(0, 0, 0), new byte[1]), box("minf", stbl)));
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = concat(parts);
        // The size field counts the whole box, so box("mdat", new byte[8]) is 4 + 4 + 8 = 16
        // bytes.
        return concat(ints(body.length + 8), type.getBytes(), body);
    }

    private static byte[] ints(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // DataOutputStream writes big-endian, the byte order of the MP4 fields.
        for (int v : values) new DataOutputStream(out).writeInt(v);
        return out.toByteArray();
    }

    private static byte[] shorts(int... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each value is written as two big-endian bytes, so only the low 16 bits count; 0xFFFF is
        // written as two 0xFF bytes.
        for (int v : values) new DataOutputStream(out).writeShort(v);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p);
        return out.toByteArray();
    }
}
