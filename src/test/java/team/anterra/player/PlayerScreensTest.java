/*
 * Drives the launcher activity and the screens it opens (channel guide, programme description,
 * search, track and decoder pickers) under Robolectric on a TV-sized landscape configuration, and
 * checks what each screen shows and what the launcher does with its answer. Every test starts from
 * what start() leaves: the operator source pointed at StandInServer, the store's channels loaded
 * and the first channel playing. A screen is built from the intent the launcher recorded and
 * driven by clicks or keys. Its result then goes back through returnResult, so the launcher's own
 * result handling runs. It also covers the black cover in the aspect view, picture recycling in
 * cards and the logo cycler.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.SearchOrbView;

import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.player.PlayerType;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.cards.EpisodeCard;
import team.anterra.player.cards.EpisodeItem;
import team.anterra.player.cards.FocusCard;
import team.anterra.player.cards.MovieCard;
import team.anterra.player.cards.MovieItem;
import team.anterra.player.cards.PersonCard;
import team.anterra.player.cards.PersonItem;
import team.anterra.player.channel.Channel;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.playback.SearchFragment;
import team.anterra.player.sources.ChannelStore;
import team.anterra.player.ui.activities.ActivityEpgChannel;
import team.anterra.player.ui.activities.ActivityEpgChannelDescription;
import team.anterra.player.ui.activities.ActivityGuidestepModes;
import team.anterra.player.ui.LogoCycler;
import team.anterra.player.ui.LogoRenderer;
import team.anterra.player.ui.activities.ActivitySearch;
import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;

/** The guide, the description, number entry, search and the track picker, opened over the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayerScreensTest {

    /**
     * The launcher activity, built anew for each test; screens are started from it and their
     * results are delivered back to it.
     */
    private ActivityMain main;
    /**
     * The store's channel list as it stood after loading; tests pick channels by index, and index
     * 0 is the one start() plays.
     */
    private List<ChannelCopy> channels;

    @Before
    public void start() throws Exception {
        // Set before the activity is built, so loading reads its playlists from the local server.
        System.setProperty("operator.base", StandInServer.base() + "source/");
        System.setProperty("ntp.host", "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's media player plays any stream it is told about: a one-minute one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Builds ActivityMain with the package's leanback launch intent, the intent a TV launcher
        // would send.
        Intent launch = context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName());
        main = Robolectric.buildActivity(ActivityMain.class, launch).setup().get();
        // Channels load off the main thread. The loop idles the main looper and sleeps 100 ms up
        // to 300 times, about 30 seconds at most, until the store holds channels; if it never
        // fills, channels.get(0) below throws.
        for (int i = 0; i < 300 && ChannelStore.getInstance(main).getChannels().isEmpty(); i++) {
            idle();
            Thread.sleep(100);
        }
        channels = ChannelStore.getInstance(main).getChannels();
        // Gives every test a playing player and a current channel to start from.
        main.play(channels.get(0), false);
    }

    /**
     * Work posted to the main thread runs only when the looper is idled, so tests call this after
     * each step whose effect is posted.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the screen the launcher asked for and hands its result back to the launcher. */
    private <T extends android.app.Activity> T open(Class<T> type) {
        // Takes the next started activity off the launcher's queue and checks its class first, so
        // a wrong screen fails here rather than later.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Pops the launcher's next for-result start and delivers the screen's result code and intent
     * to it, as finishing the screen would. Calls must match for-result starts one to one, in
     * order; the idle lets the launcher act on the result.
     */
    private void returnResult(android.app.Activity screen) {
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /**
     * The address a channel plays is the URL of its first episode; tests compare it with the
     * player's source.
     */
    private String url(ChannelCopy channel) {
        return channel.getFirstEpisode().getUrl();
    }

    @Test
    public void guideListsTheChannelsAndReturnsTheChosenOne() {
        ActivityEpgChannel.start(main, channels.get(0), true, 100, 1006);
        // peek leaves the intent queued, so returnResult can still pop it after the guide answers.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        ActivityEpgChannel guide = Robolectric.buildActivity(ActivityEpgChannel.class, intent).setup().get();
        idle();
        // The guide's fragment in android.R.id.content has a ListView as its root, one row per
        // channel.
        ListView list = (ListView) guide.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(channels.size(), list.getCount());
        // Clicking row 1 picks the second channel; the guide answers with result code 2000, and
        // once that reaches the launcher it plays channels.get(1).
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(2000, shadowOf(guide).getResultCode());
        returnResult(guide);
        assertEquals(url(channels.get(1)), main.getPlayer().source);
    }

    @Test
    public void pastProgrammeInTheDescriptionStartsCatchupAtItsStart() {
        // Now rounded down to the whole minute, minus two hours: 10:37:25 gives 08:37:00. The
        // first channel with catchup at that time is used; if none has it, news stays null and
        // getId() throws.
        long start = ApplicationBase.getCurrentTime() / 60000 * 60000 - 2 * 3600 * 1000;
        ChannelCopy news = null;
        for (ChannelCopy c : channels) if (news == null && c.isCatchupAvailableAt(start)) news = c;
        // A one-hour programme from two hours ago to one hour ago.
        EpgProgram past = new EpgProgram(1L, String.valueOf(news.getId()), start, start + 3600 * 1000);
        ActivityEpgChannelDescription.start(main, news, past, true, 100, 1006);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        ActivityEpgChannelDescription screen = Robolectric.buildActivity(ActivityEpgChannelDescription.class, intent).setup().get();
        idle();
        // The fourth child (index 3) of the description fragment's root is the programme list.
        ListView list = (ListView) ((android.view.ViewGroup) screen.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()).getChildAt(3);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // the first listed programme: the one handed in, or an earlier one the EPG holds
        EpgProgram chosen = (EpgProgram) shadowOf(screen).getResultIntent().getSerializableExtra("epg_program");
        start = chosen.getStart();
        assertTrue(start < ApplicationBase.getCurrentTime() - 3600 * 1000);
        returnResult(screen);
        // A past programme puts the store in catchup mode at the programme's start. The address
        // carries both ends in seconds: a start of 1000000000000 ms gives utc=1000000000.
        assertEquals(ChannelStore.PlaybackMode.catchup, ChannelStore.getInstance(main).getMode());
        assertEquals(start, ChannelStore.getInstance(main).getPosition());
        assertTrue(main.getPlayer().source, main.getPlayer().source.contains("utc=" + start / 1000));
        assertTrue(main.getPlayer().source, main.getPlayer().source.contains("utcend=" + chosen.getEnd() / 1000));
    }

    @Test
    public void descriptionSettingsGiveTheDescriptionUpperCaseAndWideText() {
        // Both settings are saved before the screen starts, so the description picks them up when
        // it is built.
        PlayerPrefs.setDescUpperCase(main, true);
        PlayerPrefs.setDescWideText(main, true);
        ActivityEpgChannelDescription.start(main, channels.get(0), null, true, 100, 1006);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        ActivityEpgChannelDescription screen = Robolectric.buildActivity(ActivityEpgChannelDescription.class, intent).setup().get();
        // Child 2 of the description fragment's root is the description text.
        TextView description = (TextView) ((ViewGroup) screen.getSupportFragmentManager().findFragmentById(android.R.id.content).getView()).getChildAt(2);
        assertTrue(description.isAllCaps());
        // Wide text shows as letter spacing above zero.
        assertTrue(description.getLetterSpacing() > 0);
    }

    /**
     * Walks the tree depth first and collects the tag of each SearchOrbView in layout order.
     */
    private void orbTags(View view, List<Object> tags) {
        if (view instanceof SearchOrbView) tags.add(view.getTag());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) orbTags(((ViewGroup) view).getChildAt(i), tags);
    }

    @Test
    public void epgListAndDetailsSettingsOffDropTheOverlaysGuideAndDescriptionOrbs() {
        PlayerPrefs.setEpgList(main, false);
        PlayerPrefs.setEpgDetails(main, false);
        // The info key opens the controls overlay; with both settings off, only the orbs tagged 1
        // and 2 are left in it.
        ActivityMain.onInfoKey(main);
        idle();
        List<Object> tags = new ArrayList<>();
        orbTags(main.getSupportFragmentManager().findFragmentById(ua.telelan.android.stb.tvplayer.release.R.id.controls).getView(), tags);
        assertEquals("[1, 2]", tags.toString());
    }

    @Test
    public void theScreenGoesBlackAfterTheBlackScreenDelayUntilThePictureComes() {
        VirtualAspectView aspect = main.getPlayer().getAspectView();
        // The 500 ms delay is saved before the next play, so that play schedules the black cover.
        PlayerPrefs.setBlackScreen(main, 500);
        main.play(channels.get(1), false);
        // At 400 ms, short of the delay, no cover exists yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // the surface, the message and the subtitles; the black view comes on top
        assertEquals(3, aspect.getChildCount());
        // At 500 ms the cover has been added on top at index 3 and is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View black = aspect.getChildAt(3);
        assertEquals(View.VISIBLE, black.getVisibility());
        ((app.player.impl.MediaPlayerEngine) main.getPlayer()).onVideoSizeChanged(null, 1280, 720);
        // The reported video size means a picture has arrived, which hides the cover.
        idle();
        assertEquals(View.GONE, black.getVisibility());
        // a message of the player is not hidden under it
        main.play(channels.get(2), false);
        // The same view comes back after the delay on the next play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, black.getVisibility());
        // A header message from the player hides the cover.
        main.getPlayer().listener.setHeader("No signal", null);
        idle();
        assertEquals(View.GONE, black.getVisibility());
        // nor is a channel number typed on the player screen
        main.hideOverlays();
        main.play(channels.get(1), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, black.getVisibility());
        // A digit typed on the player screen hides it as well.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        idle();
        assertEquals(View.GONE, black.getVisibility());
    }

    @Test
    public void typedDigitsSwitchToThatChannelNumber() {
        ActivityEpgChannel.start(main, channels.get(0), true, 100, 1006);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        ActivityEpgChannel guide = Robolectric.buildActivity(ActivityEpgChannel.class, intent).setup().get();
        // Typing 3 and then center switches the launcher to the channel titled "3" directly, with
        // no returnResult, and finishes the guide.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        idle();
        ChannelCopy third = null;
        // Channel numbers are the channels' titles.
        for (ChannelCopy c : channels) if (c.getTitle().equals("3")) third = c;
        assertEquals(url(third), main.getPlayer().source);
        assertTrue(guide.isFinishing());
    }

    /**
     * Submits the query and polls the results up to 100 times, 20 ms apart, since the search
     * finishes off the main thread. It returns the subtitle of each card in the first row; with no
     * results get(0) throws.
     */
    private List<String> search(SearchFragment fragment, String query) throws Exception {
        fragment.onQueryTextSubmit(query);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 100 && fragment.getResultsAdapter().size() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        ObjectAdapter cards = ((ListRow) fragment.getResultsAdapter().get(0)).getAdapter();
        for (int i = 0; i < cards.size(); i++) found.add(((ChannelItem) cards.get(i)).getChannel().getSubtitle());
        return found;
    }

    @Test
    public void searchScreenShowsTheFoundChannel() throws Exception {
        ActivitySearch.startSearch(main);
        ActivitySearch screen = open(ActivitySearch.class);
        SearchFragment fragment = (SearchFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Of the loaded channels, only Sport Plus matches "sport".
        assertEquals("[Sport Plus]", search(fragment, "sport").toString());
    }

    @Test
    public void audioTrackPickerAppliesTheChosenTrack() {
        // Robolectric's MediaPlayer (the default player) reports no tracks; ExoPlayer lists "off" and "automatic"
        PlayerPrefs.setPlayerFor(main, channels.get(0), PlayerType.EXOPLAYER);
        // Replays the channel with ExoPlayer so that the track list handed to the picker has
        // entries.
        main.play(channels.get(0), false);
        ActivityGuidestepModes.startWithList(main, main.getAudioTracks(), 0, channels.get(0), 1006);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        ActivityGuidestepModes screen = Robolectric.buildActivity(ActivityGuidestepModes.class, intent).setup().get();
        idle();
        GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(screen.getSupportFragmentManager());
        // Clicking the second of the two entries selects track index 1.
        assertEquals(2, step.getActions().size());
        step.onGuidedActionClicked(step.getActions().get(1));
        assertTrue(screen.isFinishing());
        // The chosen index is saved per channel and per player short code.
        String player = channels.get(0).getPlayerType(main).getShortCode();
        assertEquals(1, PlayerPrefs.getAudioTrackIndex(main, channels.get(0), player));
    }

    @Test
    public void decoderChoiceRestartsTheChannelWithIt() {
        // The player must not already be ExoPlayer, or the switch below would prove nothing.
        assertTrue(!(main.getPlayer() instanceof app.player.impl.ExoPlayerImpl));
        ActivityGuidestepModes.start(main, 2, channels.get(0), 1006);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        ActivityGuidestepModes screen = Robolectric.buildActivity(ActivityGuidestepModes.class, intent).setup().get();
        GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(screen.getSupportFragmentManager());
        // The decoder list has one entry before the player types, so EXOPLAYER sits at its ordinal
        // plus one.
        step.onGuidedActionClicked(step.getActions().get(1 + app.player.PlayerType.EXOPLAYER.ordinal()));
        returnResult(screen);
        // Once the result is back, the launcher has swapped in an ExoPlayerImpl that plays the
        // same channel.
        assertTrue(main.getPlayer() instanceof app.player.impl.ExoPlayerImpl);
        assertEquals(url(channels.get(0)), main.getPlayer().source);
    }

    /**
     * Binds a card to an item of its own type with the given picture address, or with none when
     * url is null.
     */
    private static void bind(FocusCard card, String url) {
        if (card instanceof PersonCard) ((PersonCard) card).bind(new PersonItem("Name", null, url));
        else if (card instanceof EpisodeCard) ((EpisodeCard) card).bind(new EpisodeItem("Name", null, url));
        else ((MovieCard) card).bind(new MovieItem("Name", null, url));
    }

    /** Lets the image loader load url and hand it to whoever asked for it. */
    private void loaded(String url) throws Exception {
        // Polls the image loader's memory cache up to 200 times, 25 ms apart (5 seconds), then
        // waits 100 ms more and idles so the delivery posted to the main thread runs.
        for (int i = 0; i < 200 && MemoryCacheUtils.findCachedBitmapsForImageUri(url,
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache()).isEmpty(); i++) Thread.sleep(25);
        Thread.sleep(100);
        idle();
    }

    @Test
    public void aRecycledCardShowsItsOwnItemsPictureOrThePlaceholder() throws Exception {
        for (FocusCard card : Arrays.asList(new PersonCard(main), new EpisodeCard(main), new MovieCard(main))) {
            // The nanoTime query makes each address unique, so an earlier card's cached picture
            // can't answer it.
            String url = StandInServer.base() + "source/logo.png?" + System.nanoTime();
            ImageView thumb = card.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.thumb);
            // rebound before the first item's picture came: that picture never lands on it
            bind(card, url);
            bind(card, null);
            loaded(url);
            // A picture that arrives after the card was rebound to no picture leaves the
            // placeholder's CENTER scaling in place.
            assertEquals(card.getClass().getSimpleName(), ImageView.ScaleType.CENTER, thumb.getScaleType());
            // rebound after it came: an item without a picture does not keep it
            bind(card, url);
            // The picture is cached by now, so this bind shows it at once.
            Drawable picture = thumb.getDrawable();
            bind(card, null);
            assertNotSame(card.getClass().getSimpleName(), picture, thumb.getDrawable());
        }
    }

    @Test
    public void theLogoCyclerTurnsOnlyThroughTheChannelItHolds() {
        // Two copies of channel 7, one with two logos and one with a single logo; the cycler has
        // to cope with the count shrinking under it.
        Channel several = new Channel(1, "list");
        several.setId(7);
        several.setTitle("7");
        // The logos need not load; the test checks only that the turns don't throw.
        several.addImage("http://127.0.0.1:1/a.png");
        several.addImage("http://127.0.0.1:1/b.png");
        Channel one = new Channel(1, "list");
        one.setId(7);
        one.setTitle("7");
        one.addImage("http://127.0.0.1:1/a.png");
        LogoCycler cycler = new LogoCycler(main, new Handler(), new ImageView(main), LogoRenderer.LogoType.logo_icon, 100);
        // the same channel left with one logo, then no channel, while the next turn is due: neither turn throws
        cycler.setChannel(new ChannelCopy(several));
        idle();
        cycler.setChannel(new ChannelCopy(one));
        // Five seconds lets any turn already scheduled run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        cycler.setChannel(new ChannelCopy(several));
        idle();
        // Clearing the channel while a turn is pending must not throw either.
        cycler.setChannel(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
