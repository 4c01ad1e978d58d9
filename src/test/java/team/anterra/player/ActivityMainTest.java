/*
 * Starts ActivityMain as a TV launcher under Robolectric in a landscape television configuration,
 * with the operator base URL and NTP host pointed at StandInServer through system properties. The
 * tests then drive channel cards, remote keys, the playback overlay, settings screens and
 * guide-driven cards. start() clears the static database singletons, installs a WorkManager that
 * runs work inline, and waits until the channel page lists channels; close() destroys the activity
 * so the next test starts fresh. Loading and guide data arrive asynchronously, so the helpers poll
 * the main looper in bounded loops. Tests that depend on time move the app's synced clock through
 * NtpTime.
 */
package team.anterra.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import team.anterra.player.cards.ActionItem;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.cards.TagCard;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.epg.EpgDatabase;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.guidance.GridBrowseFragment;
import team.anterra.player.network.IpLookupTask;
import team.anterra.player.settings.ChannelSwapSetting;
import team.anterra.player.settings.PlaylistActionSetting;
import team.anterra.player.sources.ChannelStore;
import team.anterra.player.time.NtpTime;
import team.anterra.player.ui.activities.ActivityEpgChannel;
import team.anterra.player.ui.activities.ActivitySettings;
import team.anterra.player.ui.activities.ActivitySettingsContact;
import team.anterra.player.ui.activities.ActivitySettingsInfo;
import team.anterra.player.ui.activities.ActivitySettingsSources;
import team.anterra.player.ui.activities.ModalActivity;
import team.anterra.player.ui.widgets.TimezoneDigitalClock;
import team.anterra.player.util.TimeFormatter;

import ua.telelan.android.stb.tvplayer.release.R;

/** The launcher as the TV starts it, with the operator stand-in's sample playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class ActivityMainTest {

    private ActivityController<ActivityMain> controller;
    private ActivityMain main;

    @Before
    public void start() throws Exception {
        // The channel sources are fetched from the "source/" path of StandInServer's base URL.
        System.setProperty("operator.base", StandInServer.base() + "source/");
        System.setProperty("ntp.host", "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        // the databases and works (the guide among them) of this test's app, not the ones an earlier test class left
        for (Class<?> type : new Class<?>[]{PlaylistDatabase.class, EpgDatabase.class}) {
            // Each database class keeps a static instance field, and nulling it makes the next
            // access open a database for this test's application.
            Field db = type.getDeclaredField("instance");
            db.setAccessible(true);
            db.set(null, null);
        }
        // Robolectric's media player plays any stream it is told about: a one-minute one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the works of this test's app (they write its preferences)
        Configuration c = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // After setDelegate, WorkManager lookups in the app return this instance instead of
        // building their own.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, c, new WorkManagerTaskExecutor(c.getTaskExecutor()), true));
        Intent launch = context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start and resume, as a launcher start from
        // the TV would.
        controller = Robolectric.buildActivity(ActivityMain.class, launch).setup();
        main = controller.get();
        // At most 300 rounds with a 100 ms sleep each, about 30 s, for the playlists to reach the
        // grid. No assertion is made here, so a test whose channels never load fails later, where
        // it reads them.
        for (int i = 0; i < 300 && channels().size() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @After
    public void close() throws Exception {
        // the next test's launcher must not share the works' live data with this one
        controller.pause().stop().destroy();
    }

    private BrowseSupportFragment browse() {
        return (BrowseSupportFragment) main.getSupportFragmentManager().findFragmentById(R.id.browse);
    }

    private GridBrowseFragment channelPage() {
        return (GridBrowseFragment) browse().getMainFragment();
    }

    private static GuidedStepSupportFragment top(FragmentActivity activity) {
        // Idling first commits any pending fragment transactions, so the step returned is the one
        // now on top.
        shadowOf(Looper.getMainLooper()).idle();
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    private void idleUntil(BooleanSupplier done) throws Exception {
        // At most 200 rounds of idling plus a 50 ms sleep, about 10 s. The loop does not fail on
        // timeout, so callers assert afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private List<ChannelCopy> channels() {
        List<ChannelCopy> list = new ArrayList<>();
        // Every item of the channel page's adapter is assumed to be a ChannelItem; any other item
        // would fail the cast.
        ObjectAdapter adapter = channelPage().getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            list.add(((ChannelItem) adapter.get(i)).getChannel());
        }
        return list;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // The subtitle of each channel is the name the tests look for, for example "Sport Plus".
        for (ChannelCopy c : channels()) names.add(c.getSubtitle());
        return names;
    }

    private void click(RecyclerView grid, int position) {
        // Scrolling first makes the grid bind a holder for the position; without it
        // findViewHolderForAdapterPosition can return null.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // the card itself: the grid may wrap it in a shadow container
        ((ItemBridgeAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(position)).getViewHolder().view.performClick();
        // Idling after the click lets the playback and fragment changes it posted run before the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelRowsShowTheStandInsChannels() {
        List<String> names = names();
        assertTrue(names.toString(), names.contains("Sport Plus") && names.contains("Kids Time"));
    }

    @Test
    public void clickingAChannelPlaysIt() {
        ChannelCopy second = channels().get(1);
        click(channelPage().getGridView(), 1);
        assertTrue(main.isPlaying());
        // Clicking a card plays the first episode of that channel and saves its key as the last
        // channel.
        assertEquals(second.getFirstEpisode().getUrl(), main.getPlayer().source);
        assertEquals(second.getKey(), PlayerPrefs.getLastChannel(main));
    }

    @Test
    public void modalsNextChannelKeyReachesThePlayer() {
        click(channelPage().getGridView(), 0);
        String first = main.getPlayer().source;
        // The modal is a separate activity, so this checks that a media key pressed there reaches
        // the main player.
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class).setup().get();
        modal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // The modal finishes itself on the key, and the main player moves from the first channel
        // to the one at index 1.
        assertTrue(modal.isFinishing());
        assertNotEquals(first, main.getPlayer().source);
        assertEquals(channels().get(1).getFirstEpisode().getUrl(), main.getPlayer().source);
    }

    @Test
    public void wideTextAndOpaqueMenuApplyWhenTheMenuIsBuiltAgain() {
        PlayerPrefs.setWideText(main, true);
        // The value 1 for menu transparency gives the opaque brand colour checked below. These
        // settings only take effect when the activity is recreated.
        PlayerPrefs.setMenuTransparent(main, 1);
        main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getColor(R.color.base_brand), ((ColorDrawable) main.findViewById(R.id.browse).getBackground()).getColor());
        BrowseSupportFragment browse = (BrowseSupportFragment) main.getSupportFragmentManager().findFragmentById(R.id.browse);
        RecyclerView headers = browse.getHeadersSupportFragment().getVerticalGridView();
        TextView header = headers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_header);
        // Wide text shows up as a positive letter spacing on the row headers.
        assertTrue(header.getLetterSpacing() > 0);
    }

    /** Clicks the card of the Settings row with this action id; what the click started. */
    private ShadowActivity.IntentForResult clickSettingsCard(int id) {
        BrowseSupportFragment browse = browse();
        ListRow settings = null;
        for (int i = 0; i < browse.getAdapter().size(); i++) {
            Object row = browse.getAdapter().get(i);
            if (row instanceof ListRow && ((ListRow) row).getAdapter().get(0) instanceof ActionItem
                    && ((ActionItem) ((ListRow) row).getAdapter().get(0)).getAction().getId() == 100) settings = (ListRow) row;
        }
        int card = 0;
        while (((ActionItem) settings.getAdapter().get(card)).getAction().getId() != id) card++;
        // the works' rows of apps and deals may still come in above it
        int position;
        // Rows from works can still be inserted above the settings row while it is being selected,
        // so selection is repeated until its index is the same before and after an idle.
        do {
            position = ((ArrayObjectAdapter) browse.getAdapter()).indexOf(settings);
            browse.setSelectedPosition(position, false);
            shadowOf(Looper.getMainLooper()).idle();
        } while (position != ((ArrayObjectAdapter) browse.getAdapter()).indexOf(settings));
        RecyclerView rows = browse.getRowsSupportFragment().getVerticalGridView();
        // The row's own RecyclerView holds the cards, and the helper then clicks the card at the
        // found index.
        RecyclerView row = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row_content);
        click(row, card);
        // The screens are started for a result, so the result record also carries the request
        // code.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void settingsRowClickOpensItsScreen() {
        Intent started = clickSettingsCard(100).intent;
        assertEquals(ActivitySettings.class.getName(), started.getComponent().getClassName());
        // The settings card passes its action id on as the "mode" extra.
        assertEquals(100, started.getIntExtra("mode", 0));
    }

    private void key(int code) {
        // A down and an up are sent because some handlers act on key up. The idle then runs
        // whatever the key posted.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PlaybackSupportFragment overlay() {
        return (PlaybackSupportFragment) main.getSupportFragmentManager().findFragmentById(R.id.controls);
    }

    @Test
    public void remoteSwitchesChannelsOnThePlayerScreen() {
        click(channelPage().getGridView(), 0);
        // CHANNEL_UP moves from the first channel to the one at index 1.
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(channels().get(1).getFirstEpisode().getUrl(), main.getPlayer().source);
        key(KeyEvent.KEYCODE_4);
        // The 2 s of looper time lets the typed number take effect, after which the channel titled
        // "4" plays. fourth stays null and the check fails if no channel has that title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ChannelCopy fourth = null;
        for (ChannelCopy c : channels()) if (c.getTitle().equals("4")) fourth = c;
        assertEquals(fourth.getFirstEpisode().getUrl(), main.getPlayer().source);
    }

    @Test
    public void okAndBackDoWhatTheNavigationSettingsSay() {
        click(channelPage().getGridView(), 0);
        // Playing channel 0 and then channel 1 leaves channel 0 as the previous channel that BACK
        // returns to later.
        click(channelPage().getGridView(), 1);
        PlayerPrefs.setNavigationOk(main, PlaylistActionSetting.playercontrols);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // With OK set to player controls, the overlay is shown and the menu is hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.controls).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.browse).getVisibility());
        ActivityMain.hideControls(main);
        // The controls are hidden and the callback is called directly, so the BACK below is
        // handled from the plain player screen.
        main.onControlsHidden();
        PlayerPrefs.setNavigationBack(main, ChannelSwapSetting.lastchannel);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(channels().get(0).getFirstEpisode().getUrl(), main.getPlayer().source);
    }

    @Test
    public void infoFromAScreenOverTheMenuShowsTheOverlayAlone() {
        click(channelPage().getGridView(), 0);
        // With the channel list open, an INFO press in a modal above it must still show only the
        // overlay.
        main.showChannelList();
        Robolectric.buildActivity(ModalActivity.class).setup().get()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INFO));
        assertEquals(View.VISIBLE, main.findViewById(R.id.controls).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.browse).getVisibility());
    }

    @Test
    public void overlayActsOnTheChannelThatPlays() {
        click(channelPage().getGridView(), 0);
        key(KeyEvent.KEYCODE_INFO);
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        key(KeyEvent.KEYCODE_INFO);
        // the overlay's guide orb opens the guide on its channel
        overlay().getView().findViewWithTag(3).performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityEpgChannel.class.getName(), guide.getComponent().getClassName());
        assertEquals(channels().get(1).getKey(), ((ChannelCopy) guide.getSerializableExtra("virtchannel")).getKey());
    }

    @Test
    public void overlayIsResetWhenTheRestartedPlayerPlays() {
        click(channelPage().getGridView(), 0);
        key(KeyEvent.KEYCODE_INFO);
        main.playLive();
        shadowOf(Looper.getMainLooper()).idle();
        // the stream info action is offered while the player plays
        ObjectAdapter actions = ((PlaybackControlsRow) overlay().getAdapter().get(0)).getSecondaryActionsAdapter();
        boolean streamInfo = false;
        for (int i = 0; i < actions.size(); i++) streamInfo |= ((Action) actions.get(i)).getId() == 206;
        assertTrue(streamInfo);
    }

    @Test
    public void catchupSeeksOnTheOverlayAfterPauseAndPlay() throws Exception {
        firstShown();
        // The current time is rounded down to the minute and taken back two hours; for example,
        // 10:37:25 gives 08:37:00.
        long start = ApplicationBase.getCurrentTime() / 60000 * 60000 - 2 * HOUR;
        // as a programme chosen in the guide starts
        main.playAt(channels().get(0), start, null, false);
        main.hideOverlays();
        key(KeyEvent.KEYCODE_INFO);
        // OK on play/pause twice, then OK on fast-forward
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        okOnFastForward();
        // The fast-forward keeps catch-up mode and moves the position forward past the programme's
        // start.
        assertEquals(ChannelStore.PlaybackMode.catchup, ChannelStore.getInstance(main).getMode());
        assertTrue(ChannelStore.getInstance(main).getPosition() > start);
    }

    /** OK on fast-forward, the fifth primary action of the overlay, then a second for the seek. */
    private void okOnFastForward() {
        ((ViewGroup) overlay().getView().findViewById(androidx.leanback.R.id.control_bar)).getChildAt(4).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // One second of looper time lets the seek run.
        idle(1000);
    }

    @Test
    public void fastForwardPastNowReturnsToLive() throws Exception {
        firstShown();
        // Starting only 5 s in the past, a single fast-forward goes past now, so playback returns
        // to live.
        main.playAt(channels().get(0), ApplicationBase.getCurrentTime() - 5000, null, false);
        main.hideOverlays();
        key(KeyEvent.KEYCODE_INFO);
        okOnFastForward();
        assertEquals(ChannelStore.PlaybackMode.live, ChannelStore.getInstance(main).getMode());
    }

    @Test
    public void aChannelSourceUncheckedInSettingsLeavesTheChannelPage() throws Exception {
        FragmentActivity sources = Robolectric.buildActivity(ActivitySettingsSources.class).setup().get();
        // Action -101 opens the source selection step. There, every source whose description ends
        // with playlist2.m3u is unchecked and action -100 confirms the choice.
        top(sources).onGuidedActionClicked(top(sources).findActionById(-101));
        GuidedStepSupportFragment select = top(sources);
        for (GuidedAction source : select.getActions()) {
            if (String.valueOf(source.getDescription()).endsWith("playlist2.m3u")) source.setChecked(false);
        }
        select.onGuidedActionClicked(select.findActionById(-100));
        // The channel list is reloaded asynchronously, so the test waits until Kids Time has gone
        // before it checks.
        idleUntil(() -> !names().contains("Kids Time"));
        List<String> names = names();
        assertTrue(names.toString(), names.contains("Sport Plus") && !names.contains("Kids Time"));
    }

    @Test
    public void theOperatorsBrandTitlesTheMenu() throws Exception {
        // The badge arrives after the title, so waiting for it means the operator's branding has
        // fully loaded.
        idleUntil(() -> browse().getBadgeDrawable() != null);
        assertEquals("Example TV", browse().getTitle());
        assertNotNull(browse().getBadgeDrawable());
    }

    private static GuidedAction last(GuidedStepSupportFragment step) {
        return step.getActions().get(step.getActions().size() - 1);
    }

    @Test
    public void theContactCardOpensTheContactScreenWithTheLegalName() throws Exception {
        ShadowActivity.IntentForResult started = clickSettingsCard(7);
        // The contact card is started for a result with request code 106.
        assertEquals(106, started.requestCode);
        ActivityController<ActivitySettingsContact> first = Robolectric.buildActivity(ActivitySettingsContact.class, started.intent).setup();
        FragmentActivity contact = first.get();
        // The contact rows arrive asynchronously, and more than one action means the legal entry
        // has been added last.
        idleUntil(() -> top(contact).getActions().size() > 1);
        GuidedAction legal = last(top(contact));
        assertEquals("Example Networks Ltd.", legal.getTitle());
        assertEquals("Licensed network operator", legal.getDescription());
        assertEquals(View.VISIBLE, top(contact).getGuidanceStylist().getIconView().getVisibility());
        // opened again, the legal logo comes from the loader's memory, before the rows are set
        ActivityController<ActivitySettingsContact> second = Robolectric.buildActivity(ActivitySettingsContact.class, started.intent).setup();
        FragmentActivity again = second.get();
        // The second instance waits for both the rows and the legal entry's icon, which has to be
        // set straight from memory.
        idleUntil(() -> top(again).getActions().size() > 1 && last(top(again)).getIcon() != null);
        assertNotNull(last(top(again)).getIcon());
        // closed, the screens no longer load the icons of the contacts that later tests fetch
        first.pause().stop().destroy();
        second.pause().stop().destroy();
    }

    @Test
    public void theInfoScreenShowsTheApiLevel() throws Exception {
        // the screen's IP lookup asks the stand-in, and its answer reaches the screen within this test
        String ip = StandInServer.base() + "ip/";
        // IpLookupTask's URLs are static fields, so pointing them at StandInServer's "ip/" path
        // affects every later lookup in this JVM.
        IpLookupTask.IP_API_URL = ip + "json";
        IpLookupTask.ASN_URL = ip + "v1/as/ip/{s}";
        FragmentActivity info = Robolectric.buildActivity(ActivitySettingsInfo.class, clickSettingsCard(4).intent).setup().get();
        String device = top(info).findActionById(2).getDescription().toString();
        // The device row's description ends with the API level that Robolectric runs.
        assertTrue(device, device.endsWith("(API " + Build.VERSION.SDK_INT + ")"));
        // The lookup answer arrives asynchronously; the IP row is shown once its description
        // starts with the local address.
        idleUntil(() -> top(info).findActionById(4).getDescription().toString().startsWith("127.0.0.1"));
        assertTrue(top(info).findActionById(4).getDescription().toString().startsWith("127.0.0.1"));
    }

    private static final long HOUR = 3600 * 1000L;

    private void idle(long ms) {
        // This advances the main looper's clock and runs whatever falls due, without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The programmes the channel cards show. */
    private List<EpgProgram> shown() {
        List<EpgProgram> list = new ArrayList<>();
        ObjectAdapter adapter = channelPage().getAdapter();
        // An entry is null when a channel has no current programme.
        for (int i = 0; i < adapter.size(); i++) list.add(((ChannelItem) adapter.get(i)).getCurrentProgram());
        return list;
    }

    /** The programme the first card shows, once the guide has loaded. */
    private EpgProgram firstShown() throws Exception {
        // At most 600 rounds of 100 ms of looper time plus a 100 ms sleep, about 60 s in all, for
        // the guide to reach the first card.
        for (int i = 0; i < 600 && shown().get(0) == null; i++) {
            idle(100);
            Thread.sleep(100);
        }
        assertNotNull("the guide reached the cards", shown().get(0));
        return shown().get(0);
    }

    /** Sets the app's synced clock to time once the guide has loaded and lets the cards' 30 s refresh run. */
    private List<EpgProgram> shownAt(long time) throws Exception {
        firstShown();
        List<EpgProgram> before = shown();
        // Setting the app's NTP time moves the clock that ApplicationBase.getCurrentTime reports.
        ApplicationBase.getInstance().setNtpTime(new NtpTime(time));
        // 30 s of looper time lets the cards' periodic refresh run once.
        idle(30000);
        // The refresh runs asynchronously, so the test polls until the cards change. If they would
        // show the same programmes anyway, the loop simply ends after 200 rounds.
        for (int i = 0; i < 200 && shown().equals(before); i++) {
            Thread.sleep(100);
            idle(100);
        }
        idle(1000);
        return shown();
    }

    private List<String> titlesAt(long time) throws Exception {
        List<String> titles = new ArrayList<>();
        // Null titles are kept, so the list keeps one entry per card in grid order.
        for (EpgProgram p : shownAt(time)) titles.add(p == null ? null : p.getTitle());
        return titles;
    }

    @Test
    public void channelCardsFollowTheSyncedClock() throws Exception {
        long later = ApplicationBase.getCurrentTime() + 3 * HOUR;
        // Three hours ahead, the first card must show a programme that covers that moment.
        assertTrue(shownAt(later).get(0).contains(later));
    }

    @Test
    public void neighbourChannelsWithEqualTimesKeepTheirOwnProgrammes() throws Exception {
        // tomorrow 23:30 UTC: each channel's guide holds one last programme, News One's and Sport Plus' both 23:00-24:00
        long tomorrow = (ApplicationBase.getCurrentTime() / (24 * HOUR) + 1) * 24 * HOUR;
        // The third card has no programme at that time, while the first two keep their own titles
        // even though their programmes start and end at the same time.
        assertEquals(Arrays.asList("Evening News", "Sport Talk", null, "Short Films", "Kids Block"), titlesAt(tomorrow + 23 * HOUR + HOUR / 2));
    }

    @Test
    public void cardsShowNoProgrammeBeforeTheGuideBegins() throws Exception {
        // Half an hour before yesterday's midnight lies before every channel's guide, so all five
        // cards are empty.
        long yesterday = (ApplicationBase.getCurrentTime() / (24 * HOUR) - 1) * 24 * HOUR;
        assertEquals(Arrays.asList(null, null, null, null, null), titlesAt(yesterday - HOUR / 2));
    }

    /** Plays the channel of the card at position, presses INFO (in a modal over the player), waits for the text: the overlay's views. */
    private List<View> infoOver(int position, String awaited) throws Exception {
        click(channelPage().getGridView(), position);
        Robolectric.buildActivity(ModalActivity.class).setup().get()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INFO));
        List<View> views = new ArrayList<>();
        // the overlay builds its programme on a task
        for (int i = 0; i < 100 && !texts(views).contains(awaited); i++) {
            idle(100);
            Thread.sleep(100);
            views.clear();
            views(main.findViewById(R.id.controls), views);
        }
        return views;
    }

    private static void views(View v, List<View> into) {
        into.add(v);
        // The walk is depth-first: a parent is added before its children, and only ViewGroups are
        // descended into.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), into);
    }

    private static List<String> texts(List<View> views) {
        List<String> texts = new ArrayList<>();
        for (View v : views) if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    @Test
    public void infoOverALiveCatchupChannelShowsTheProgrammeOnAir() throws Exception {
        String onAir = firstShown().getTitle();
        List<View> views = infoOver(0, onAir);
        List<String> texts = texts(views);
        assertTrue(texts.toString(), texts.contains(onAir));
        // the programme's category, a chip in the row under the description, turns colour on focus
        overlay().setSelectedPosition(2);
        idle(100);
        views.clear();
        views(main.findViewById(R.id.controls), views);
        TagCard chip = null;
        // The last TagCard in the view tree is kept as the chip.
        for (View v : views) if (v instanceof TagCard) chip = (TagCard) v;
        assertTrue(texts(views).contains("News"));
        // The focus listener is called directly, so the test only checks that focusing the chip
        // does not throw.
        chip.getOnFocusChangeListener().onFocusChange(chip, true);
    }

    @Test
    public void overlayTitleShowsTheClock() throws Exception {
        TextView clock = null;
        // The awaited text is the time formatted when the wait starts, and the assertion compares
        // the clock against the time formatted again after the wait.
        for (View v : infoOver(2, TimeFormatter.formatTime(ApplicationBase.getCurrentTime()))) if (v instanceof TimezoneDigitalClock) clock = (TextView) v;
        // the time read after the wait, so that a minute turning over meanwhile is not taken for a fault
        assertEquals(TimeFormatter.formatTime(ApplicationBase.getCurrentTime()), clock.getText().toString());
    }
}
