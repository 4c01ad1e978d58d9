/*
 * Runs the launcher screen: a leanback browse menu of channels, apps, deals, settings and system
 * actions laid over a full-screen video view, with an overlay of playback controls and remote-key
 * handling on the video. The content loader's callbacks fill the channel grid, and LiveData
 * observers rebuild the app, deal and brand parts of the menu. Every menu row is placed through a
 * sorted MenuItemList that is kept index-aligned with the browse adapter. Playing goes through
 * play or playAt into start, which records the channel and url, switches the player engine and
 * aspect, and arms resetPending so the first player report that finds it playing resets the
 * overlay. Static hooks reach the running activity through a static field set in onCreate and
 * cleared in onDestroy, and the hooks that use it check it for null first.
 */
package team.anterra.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SinglePresenterSelector;

import java.util.ArrayList;

import app.player.BasePlayer;
import app.player.MediaInfo;
import app.player.PlayerController;
import app.player.PlayerEngine;
import app.player.PlayerType;
import app.player.TrackInfo;
import team.anterra.player.account.AccountLiveData;
import team.anterra.player.account.AccountMessage;
import team.anterra.player.applications.livedata.AppListLiveData;
import team.anterra.player.applications.livedata.InstalledAppsLiveData;
import team.anterra.player.applications.model.AppSource;
import team.anterra.player.branding.ContactSource;
import team.anterra.player.branding.ContactSourceLiveData;
import team.anterra.player.cards.ActionItem;
import team.anterra.player.cards.ChannelItem;
import team.anterra.player.cards.DealItem;
import team.anterra.player.cards.InstalledAppItem;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.channel.Stream;
import team.anterra.player.deals.DealsCache;
import team.anterra.player.deals.model.Deal;
import team.anterra.player.deals.model.DealSource;
import team.anterra.player.epg.EpgBuilder;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.guidance.GridBrowseFragment;
import team.anterra.player.menu.MenuItem;
import team.anterra.player.menu.MenuItemList;
import team.anterra.player.menu.MenuItemLiveData;
import team.anterra.player.menu.MenuSection;
import team.anterra.player.playback.PlaybackControlsFragment;
import team.anterra.player.rows.presenter.ContentPresenterSelector;
import team.anterra.player.rows.presenter.HeaderHidingRowPresenter;
import team.anterra.player.rows.presenter.RowClickListener;
import team.anterra.player.rows.presenter.ShadowlessGridPresenter;
import team.anterra.player.sources.ChannelStore;
import team.anterra.player.ui.NumericKeyInput;
import team.anterra.player.ui.VolumeController;
import team.anterra.player.ui.activities.ActivityEpgChannel;
import team.anterra.player.ui.activities.ActivitySearch;
import team.anterra.player.ui.widgets.HeaderIconPresenter;
import team.anterra.player.ui.widgets.IconHeaderItem;
import team.anterra.player.util.ImageLoader;
import team.anterra.player.works.AdapterRestoreCheckerWork;
import team.anterra.player.works.ConnectionLinkCheckerWork;
import team.anterra.virtualmediaplayer.aspect.AspectMode;
import team.anterra.virtualmediaplayer.aspect.VirtualAspectView;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * The launcher: the browse menu (channels, apps, deals, settings, system) over the full-screen
 * player, the owner of the player, its overlay and the content loader. Modals, the guide and the
 * workers get another activity or a context, so the static hooks reach the running instance.
 */
public class ActivityMain extends FragmentActivity implements ContentLoader.LoadListener {

    /**
     * The track type passed to getTracksByType to ask for audio tracks; the same value is used for
     * listing, counting and selecting them.
     */
    private static final int AUDIO = 2;
    /**
     * Cleared in onDestroy only while it still points to that activity, so a later instance's
     * reference survives an older one's destroy.
     */
    private static ActivityMain instance;

    private ContentLoader loader;
    private PlayerController playerController;
    private VirtualAspectView aspectView;
    private VolumeController volumeController;
    private NumericKeyInput numberInput;
    private BrowseSupportFragment browseFragment;
    private PlaybackControlsFragment controlsFragment;
    /**
     * Mirrors menuAdapter index by index: each row's MenuItem sits at the same index as the row,
     * so every insert, replace and removal must change both together or clicks and selection go to
     * the wrong row.
     */
    private final MenuItemList menuItems = new MenuItemList();
    private ArrayObjectAdapter menuAdapter;
    private ArrayObjectAdapter channelsAdapter;
    private EpgBuilder epgBuilder;
    /**
     * The channel last started; null until the first play, and while it is null key handling and
     * BACK on the video are left to the normal dispatch.
     */
    private ChannelCopy channel;
    /**
     * The url of the last start, reused by onStart's resume, by togglePlayPause and by the restart
     * after a mode change; it is null when the channel has no stream.
     */
    private String url;
    /**
     * Set only when stopPlayback actually stopped a playing player, so onStart resumes only what
     * was interrupted.
     */
    private boolean resumePlayback;
    /**
     * Armed by each start and each resume in togglePlayPause, and cleared by the first player
     * report that finds the player playing.
     */
    private boolean resetPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The menu and the overlay are built again rather than restored.
        super.onCreate(null);
        // Set first, so the static hooks reach this activity from here on.
        instance = this;
        setContentView(R.layout.activity_main);
        // The video view fills the player container; messages, the typed digits and the black
        // screen are shown on it.
        aspectView = new VirtualAspectView(this);
        ((ViewGroup) findViewById(R.id.player)).addView(aspectView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A volume change refreshes the overlay's mute action, when an overlay exists.
        volumeController = new VolumeController(this, () -> {
            if (controlsFragment != null) controlsFragment.updateMuteAction();
        });
        // A typed channel number shows over the video until it is committed.
        numberInput = new NumericKeyInput(this, new NumericKeyInput.InputListener() {
            @Override
            public void onChanged(String digits) {
                // The black screen is dropped so the digits can be seen over it.
                aspectView.hideBlack();
                // Each keystroke shows the digits typed so far, for example "1" and then "12",
                // replacing the previous message.
                aspectView.showMessage(digits, 2000);
            }

            @Override
            public void onCommitted(String digits) {
                // The digits are matched against each channel's title, not its key; a number that
                // matches no channel plays nothing.
                switchToChannel(ActivityMain.this, digits);
                // The digits are then hidden at once, the same way a clear hides them.
                onCleared();
            }

            @Override
            public void onCleared() {
                aspectView.hideMessageDelayed(0);
            }
        });
        // setupMenu runs before observe, because the observers use browseFragment and
        // channelsAdapter, which it creates.
        setupMenu();
        observe();
        // The loader reports back through this activity's LoadListener methods, and both finished
        // callbacks rebuild the channel grid.
        loader = new ContentLoader(this, this);
        loader.startBaseLoad();
        // Both background checks are started on every create of the launcher.
        ConnectionLinkCheckerWork.scheduleCheck();
        AdapterRestoreCheckerWork.startChecking();
    }

    /** The account messages, the apps, the deals and the operator's brand the background works publish. */
    private void observe() {
        // A null account shows nothing; otherwise each message whose isChanged reports a change is
        // shown as a dialog.
        AccountLiveData.getInstance().observe(this, account -> {
            if (account == null) return;
            for (AccountMessage message : account.messages) {
                if (message.isChanged(this)) message.showDialog(this);
            }
        });
        // A change to either app list rebuilds all app rows from the current values of both.
        InstalledAppsLiveData.getInstance(this).observe(this, apps -> showApps());
        AppListLiveData.getInstance(this).observe(this, sources -> showApps());
        // Only menu items of the deals section trigger a rebuild of the deal rows.
        MenuItemLiveData.getInstance().observe(this, item -> {
            if (item.section == MenuSection.deals) showDeals();
        });
        DealsCache.getInstance(this).observe(this, deals -> showDeals());
        // The brand's name is the menu's title, shown until its logo (the badge, else the logo text) has loaded.
        ContactSourceLiveData.getInstance().observe(this, brand -> {
            // The title is set only for a non-null brand, but the logo load below runs in both
            // cases.
            if (brand != null) browseFragment.setTitle(brand.contactTitle);
            // The cached badge is preferred; an empty badge falls back to the cached logo text
            // image.
            String logo = ContactSource.getCachedLogoBadge(this);
            ImageLoader.getInstance().loadImageWithCallback(logo.isEmpty() ? ContactSource.getCachedLogoText(this) : logo, new ImageLoader.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A load without a bitmap leaves the title text in place of a badge.
                    if (loadedImage != null) browseFragment.setBadgeDrawable(new BitmapDrawable(getResources(), loadedImage));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view) {
                }
            });
        });
    }

    /** The installed apps by group (keys -3, -2, -1), then the operator's recommended apps. */
    private void showApps() {
        // The card presenter selector is the channel grid's, so app, deal, action and channel
        // cards all render through the same selector.
        ContentPresenterSelector cards = (ContentPresenterSelector) channelsAdapter.getPresenterSelector();
        ArrayList<Row> rows = new ArrayList<>();
        // LongSparseArray keeps its keys in ascending order, so iterating by index puts the groups
        // -3, -2 and -1 in that order.
        LongSparseArray<Pair<String, ArrayList<InstalledAppItem>>> installed = InstalledAppsLiveData.getInstance(this).getValue();
        // A null value, before the list has loaded, gives no installed rows, and the operator rows
        // still follow.
        for (int i = 0; installed != null && i < installed.size(); i++) {
            ArrayObjectAdapter apps = new ArrayObjectAdapter(cards);
            apps.addAll(0, installed.valueAt(i).second);
            // The pair's first value is the row header's title and its second the app cards.
            rows.add(new ListRow(new IconHeaderItem(0, installed.valueAt(i).first, R.drawable.ic_menu_apps_user), apps));
        }
        for (AppSource source : AppListLiveData.toList(this, AppListLiveData.getInstance(this).getValue())) {
            // Sources without cards are skipped before a row is made, so the orders putRows gives
            // stay contiguous.
            if (!source.hasCards()) continue;
            ArrayObjectAdapter apps = new ArrayObjectAdapter(cards);
            apps.addAll(0, source.getCardEntries());
            rows.add(new ListRow(new IconHeaderItem(0, source.title, source.iconUrl, R.drawable.ic_menu_apps_operator), apps));
        }
        // Installed rows come first in the list, so they take the lowest orders within the app
        // section.
        putRows(MenuSection.app, rows);
    }

    private void showDeals() {
        ContentPresenterSelector cards = (ContentPresenterSelector) channelsAdapter.getPresenterSelector();
        ArrayList<Row> rows = new ArrayList<>();
        // Each deal of a sorted source becomes a DealItem card; a source without cards gets no
        // row.
        for (DealSource source : DealsCache.sortedDeals(this, DealsCache.getInstance(this).getValue())) {
            if (!source.hasCards()) continue;
            ArrayObjectAdapter deals = new ArrayObjectAdapter(cards);
            for (Deal deal : source.cards) deals.add(new DealItem(deal));
            rows.add(new ListRow(new IconHeaderItem(0, source.name, source.iconUrl, R.drawable.ic_menu_deals), deals));
        }
        // An empty list removes every deal row from the menu.
        putRows(MenuSection.deals, rows);
    }

    private void setupMenu() {
        // One listener serves the rows and the channel grid: channel cards play at once and close
        // the menu, and other items go to RowClickListener's own handling.
        RowClickListener clicks = new RowClickListener(this) {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof ChannelItem) {
                    play(((ChannelItem) item).getChannel(), false);
                    hideOverlays();
                } else {
                    super.onItemClicked(itemViewHolder, item, rowViewHolder, row);
                }
            }
        };
        // The channel cards show each channel's programme now on air.
        epgBuilder = new EpgBuilder(this, BackgroundUtils.DEFAULT_SOURCE, new long[0],
                (now, programs, requestMs) -> channelsAdapter.notifyArrayItemRangeChanged(0, channelsAdapter.size()));
        // One selector serves the channel, action, app and deal cards, and gets the EPG builder so
        // channel cards can show the programme on air.
        ContentPresenterSelector cards = new ContentPresenterSelector(this, epgBuilder);
        channelsAdapter = new ArrayObjectAdapter(cards);
        // The menu's top level adapter: one row per MenuItem, in menuItems order.
        menuAdapter = new ArrayObjectAdapter(new HeaderHidingRowPresenter());
        browseFragment = new BrowseSupportFragment();
        // Headers draw from IconHeaderItem, which carries each row's title and icon.
        browseFragment.setHeaderPresenterSelector(new SinglePresenterSelector(new HeaderIconPresenter()));
        // The channels are a page of their own: a grid rather than one long row.
        browseFragment.getMainFragmentRegistry().registerFragment(PageRow.class, new BrowseSupportFragment.FragmentFactory<GridBrowseFragment>() {
            @Override
            public GridBrowseFragment createFragment(Object row) {
                GridBrowseFragment grid = new GridBrowseFragment();
                grid.setGridPresenter(new ShadowlessGridPresenter(4));
                // The grid gets the same listener as the rows, so a channel clicked in the grid
                // plays too.
                grid.setOnItemViewClickedListener(clicks);
                // The grid shows the shared channelsAdapter, so showChannels' updates appear in it
                // without rebuilding the page.
                grid.setAdapter(channelsAdapter);
                return grid;
            }
        });
        browseFragment.setOnItemViewClickedListener(clicks);
        browseFragment.setAdapter(menuAdapter);
        // Channels are a PageRow, which the factory registered above turns into the grid; like the
        // other single rows it is put with order 0.
        putRow(MenuSection.channels, new PageRow(new IconHeaderItem(0, getString(R.string.menu_channels), R.drawable.ic_menu_channels)));
        // Ids and labels alternate: 100 with the navigation label, 101 with the interface label,
        // and so on; each id becomes the action id of its ActionItem.
        putRow(MenuSection.settings, actionRow(cards, R.string.menu_settings, R.drawable.ic_menu_settings,
                100, R.string.menu_settings_navigation, 101, R.string.menu_settings_interface, 102, R.string.menu_settings_player,
                103, R.string.menu_settings_epg, 104, R.string.menu_settings_region, 107, R.string.menu_settings_system,
                5, R.string.menu_settings_sources, 6, R.string.menu_settings_account, 7, R.string.menu_settings_contact, 4, R.string.menu_settings_info,
                3, R.string.menu_settings_cache, 105, R.string.menu_settings_debug));
        putRow(MenuSection.system, actionRow(cards, R.string.menu_system, R.drawable.ic_menu_system,
                10, R.string.menu_system_search, 11, R.string.menu_system_shortcut_first, 12, R.string.menu_system_shortcut_second,
                13, R.string.menu_system_android_settings, 2, R.string.menu_system_network));
        // The menu background color is read from BackgroundUtils each time the menu is set up.
        findViewById(R.id.browse).setBackgroundColor(BackgroundUtils.getMenuColor(this));
        // commit is asynchronous, so the browse fragment is attached after onCreate returns, not
        // at this call.
        getSupportFragmentManager().beginTransaction().replace(R.id.browse, browseFragment).commit();
    }

    /** A row of ActionItems from pairs of action id and label. */
    private ListRow actionRow(ContentPresenterSelector cards, int title, int icon, int... idsAndLabels) {
        ArrayObjectAdapter actions = new ArrayObjectAdapter(cards);
        // The array must hold an even count: idsAndLabels[i] is an action id and idsAndLabels[i +
        // 1] its string resource, so the loop steps by two.
        for (int i = 0; i < idsAndLabels.length; i += 2) {
            // mutate gives each action its own copy of the section icon's state, so changing one
            // card's drawable does not change the others.
            actions.add(new ActionItem(new Action(idsAndLabels[i], getString(idsAndLabels[i + 1]), null, ContextCompat.getDrawable(this, icon).mutate())));
        }
        // The header uses the same icon resource as the cards.
        return new ListRow(new IconHeaderItem(0, getString(title), icon), actions);
    }

    /** Adds or replaces the row of a menu section, keeping MenuSection order. */
    private void putRow(MenuSection section, Row row) {
        // Single-row sections always use order 0, so a second call for the same section replaces
        // its row.
        putRow(section, 0, row);
    }

    private void putRow(MenuSection section, int order, Row row) {
        // The row travels as the item's payload, and the item is built from its section and order.
        MenuItem item = new MenuItem.Builder(section).setOrder(order).setPayload(row).build();
        // An item already in menuItems is replaced at the same index in both lists, which keeps
        // them aligned.
        if (menuItems.containsItem(item)) {
            int index = menuItems.indexOfItem(item);
            menuItems.set(index, item);
            menuAdapter.replace(index, row);
        } else {
            // addSorted returns the sorted position of the new item, and the row is inserted into
            // menuAdapter at that same index.
            menuAdapter.add(menuItems.addSorted(item), row);
        }
    }

    /** Replaces all rows of a menu section, keeping MenuSection order. */
    private void putRows(MenuSection section, ArrayList<Row> rows) {
        // Rows get orders 0 to n-1 in list order; for example three deal sources give orders 0, 1
        // and 2.
        for (int i = 0; i < rows.size(); i++) {
            putRow(section, i, rows.get(i));
        }
        // Walking from the end keeps removals from shifting indices still to be checked; leftovers
        // of this section with order at least the new count, such as orders 3 and 4 after five
        // rows shrink to three, leave both lists at the same index.
        for (int i = menuItems.size() - 1; i >= 0; i--) {
            if (menuItems.get(i).section == section && menuItems.get(i).order >= rows.size()) {
                menuItems.remove(i);
                menuAdapter.removeItems(i, 1);
            }
        }
    }

    /**
     * The grid is rebuilt from the store's whole list on every load and refresh.
     */
    private void showChannels() {
        channelsAdapter.clear();
        ArrayList<ChannelCopy> channels = ChannelStore.getInstance(this).getChannels();
        long[] ids = new long[channels.size()];
        for (int i = 0; i < ids.length; i++) {
            channelsAdapter.add(new ChannelItem(channels.get(i)));
            ids[i] = channels.get(i).getId();
        }
        // The EPG builder gets the ids in grid order; its callback redraws every card.
        epgBuilder.setChannels(ids);
        // Only before anything has played: a refresh while a channel plays does not switch away
        // from it.
        if (channel == null && PlayerPrefs.isPlayLastChannel(this)) {
            ChannelCopy last = findChannel(PlayerPrefs.getLastChannel(this), false);
            // A last channel that is no longer in the list plays nothing.
            if (last != null) play(last, false);
        }
    }

    /** A channel of the loaded list by its key (as the preferences store it), or by the number shown on it. */
    private ChannelCopy findChannel(String key, boolean byNumber) {
        // Linear search where the first match wins, so with two channels of the same title a typed
        // number plays the earlier one.
        for (ChannelCopy c : ChannelStore.getInstance(this).getChannels()) {
            if (key.equals(byNumber ? c.getTitle() : c.getKey())) return c;
        }
        return null;
    }

    private void step(int direction) {
        ArrayList<ChannelCopy> channels = ChannelStore.getInstance(this).getChannels();
        if (channels.isEmpty()) return;
        // The current channel is looked up by key in the loaded list, since after a reload the
        // held ChannelCopy may not be an element of it; no channel, or one no longer listed, gives
        // -1.
        int index = channel == null ? -1 : channels.indexOf(findChannel(channel.getKey(), false));
        // The double modulo wraps both ways: with 10 channels, index 9 and +1 gives 0, index 0 and
        // -1 gives (-1 % 10 + 10) % 10 = 9, index -1 and +1 gives 0, and index -1 and -1 gives 8.
        play(channels.get(((index + direction) % channels.size() + channels.size()) % channels.size()), false);
    }

    // ContentLoader.LoadListener

    @Override
    public void onBaseLoadStarted() {
    }

    @Override
    public void onBaseLoadFinished() {
        showChannels();
    }

    @Override
    public void onRefreshStarted() {
    }

    @Override
    public void onRefreshFinished() {
        showChannels();
    }

    // The player

    public void play(ChannelCopy channel, boolean showControls) {
        // The store's current channel is set and moved to live before the player starts.
        ChannelStore store = ChannelStore.getInstance(this);
        store.setChannel(channel);
        store.goLive();
        Stream stream = channel.getFirstEpisode();
        // The first stream's url is played, or null when the channel has none.
        start(channel, stream == null ? null : stream.getUrl());
        if (showControls) showControls();
    }

    /** Plays the archive from timeMs; endMs is the programme's end for {utcend}/{duration} (null: now). */
    public void playAt(ChannelCopy channel, long timeMs, Long endMs, boolean fromProgramStart) {
        // The store records the archive position, and the catch-up url is built from the start
        // time and the end.
        ChannelStore store = ChannelStore.getInstance(this);
        store.setChannel(channel);
        store.setPosition(timeMs);
        start(channel, channel.getCatchupUrl(timeMs, endMs));
    }

    public void playLive() {
        // Restarts the store's current channel at live, with the overlay left as it is.
        play(ChannelStore.getInstance(this).getChannel(), false);
    }

    public void playPreviousChannel() {
        // The stored previous channel plays only if it is still in the loaded list.
        ChannelCopy prev = findChannel(PlayerPrefs.getPrevChannel(this), false);
        if (prev != null) play(prev, false);
    }

    private void start(ChannelCopy next, String url) {
        // A new channel, or the first one, records the previous channel and drops the overlay;
        // restarting the same channel keeps its overlay.
        if (channel == null || !channel.isSameChannel(next)) {
            PlayerPrefs.restorePrevChannel(this, next);
            // The overlay reads its channel once: the next channel gets one of its own.
            if (controlsFragment != null) {
                // commitNow removes the fragment at once, before a later showControls can create
                // the new channel's overlay.
                getSupportFragmentManager().beginTransaction().remove(controlsFragment).commitNow();
                controlsFragment = null;
                // Hides the controls container as well.
                onControlsHidden();
            }
        }
        // Saved on every start, so the launch with the last-channel preference resumes the latest
        // channel.
        PlayerPrefs.setLastChannel(this, next, true);
        channel = next;
        this.url = url;
        PlayerType type = next.getPlayerType(this);
        // The controller is created once, with the first channel's player type, and given the
        // video view; later starts only switch its player.
        if (playerController == null) {
            playerController = new PlayerController(this, type, playerHost, PlayerPrefs.isLogging(this));
            playerController.getPlayer().setAspectView(aspectView);
        }
        // switchPlayer returns the player for this channel's type, and the aspect and url below go
        // to that player.
        BasePlayer player = playerController.switchPlayer(type);
        int aspect = PlayerPrefs.getAspect(this, next);
        String label = getAspect(this, next);
        // A stored aspect for the channel (0 or more) wins, then a playlist label AspectMode
        // knows, then the default preference; stored -1 with a known label uses the label, stored
        // -1 and no label uses the default.
        player.setAspectMode(aspect >= 0 ? AspectMode.fromOrdinal(aspect)
                : label != null && AspectMode.hasLabel(label) ? AspectMode.fromLabel(label)
                : AspectMode.fromOrdinal(PlayerPrefs.getDefaultAspect(this)));
        // the screen goes black after the black screen delay, until the player reports a picture or a message
        aspectView.showBlackDelayed(PlayerPrefs.getBlackScreen(this));
        player.playUrl(url);
        // The overlay is reset once the player reports that it plays.
        resetPending = true;
    }

    /** A report of the player: the first one after a start that finds it playing resets the overlay. */
    private void onPlayerReport() {
        // The once-a-second reports post nothing once the overlay is reset.
        if (!resetPending) return;
        // posted, as MediaPlayer reports its preparation before it starts
        aspectView.post(() -> {
            // Checked again inside the post, since a start or another report may run in between;
            // only a report that finds the player playing disarms the reset.
            if (resetPending && isPlaying()) {
                resetPending = false;
                if (controlsFragment != null) controlsFragment.onPlaybackReset();
            }
        });
    }

    private void stopPlayback() {
        // Does nothing when the player is missing or not playing, which leaves resumePlayback
        // unset.
        if (isPlaying()) {
            getPlayer().stop();
            resumePlayback = true;
        }
    }

    public BasePlayer getPlayer() {
        // Null until the first start creates the controller.
        return playerController == null ? null : playerController.getPlayer();
    }

    public boolean isPlaying() {
        return getPlayer() != null && getPlayer().isPlaying();
    }

    public MediaInfo getMediaInfo() {
        return getPlayer() == null ? null : getPlayer().getMediaInfo();
    }

    public boolean hasAudioTracks() {
        // A choice is offered only when there is more than one audio track.
        return getPlayer() != null && getPlayer().getTracksByType(AUDIO).size() > 1;
    }

    public ArrayList<String> getAudioTracks() {
        ArrayList<String> names = new ArrayList<>();
        // Call only after a start, when getPlayer() is set.
        ArrayList<TrackInfo> tracks = getPlayer().getTracksByType(AUDIO);
        for (int i = 0; i < tracks.size(); i++) {
            // The position in this list is the index applyListSelection takes, so the shown names
            // and the selection line up.
            names.add(getPlayer().describeTrack(i, tracks.get(i)));
        }
        return names;
    }

    public VolumeController getVolumeController() {
        return volumeController;
    }

    // The menu and the overlay

    private void showMenu() {
        // Shows the menu without touching the controls container.
        findViewById(R.id.browse).setVisibility(View.VISIBLE);
    }

    private void showControls() {
        // The menu is hidden and the controls container shown; the overlay fragment is created
        // once and reused for the same channel.
        findViewById(R.id.browse).setVisibility(View.GONE);
        findViewById(R.id.controls).setVisibility(View.VISIBLE);
        if (controlsFragment == null) {
            controlsFragment = new PlaybackControlsFragment();
            // commitNow attaches the fragment at once, so calls on it right after, such as the
            // seek in seekStep, find it attached.
            getSupportFragmentManager().beginTransaction().replace(R.id.controls, controlsFragment).commitNow();
        } else {
            controlsFragment.showControlsOverlay(true);
        }
    }

    public void showSearch() {
        ActivitySearch.startSearch(this);
    }

    public void showChannelList() {
        hideOverlays();
        showMenu();
        // The channels row is always put with order 0, so it is found with an item of that section
        // and order.
        browseFragment.setSelectedPosition(menuItems.indexOfItem(new MenuItem(MenuSection.channels, 0)));
    }

    public void hideOverlays() {
        findViewById(R.id.browse).setVisibility(View.GONE);
        // The overlay is hidden with false here, while hideControls passes true.
        if (controlsFragment != null) controlsFragment.hideControlsOverlay(false);
    }

    public void onControlsHidden() {
        // Called when the overlay goes away, so the empty container stops covering the video.
        findViewById(R.id.controls).setVisibility(View.GONE);
    }

    /** The overlay's time steps of a catch-up channel, from the remote on the player screen. */
    private void seekStep(int direction) {
        // showControls comes first so controlsFragment exists before the seek is sent.
        showControls();
        controlsFragment.seek(false, direction);
    }

    /**
     * The remote on the player screen (the video, with or without the overlay): channel keys and
     * typed numbers switch channels; without the overlay OK, LEFT/RIGHT and MENU do what the
     * navigation settings say.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-downs on the video after a first channel are handled here; key-ups, keys before
        // any channel and keys while the menu shows go to the normal dispatch.
        if (event.getAction() != KeyEvent.ACTION_DOWN || channel == null || findViewById(R.id.browse).getVisibility() == View.VISIBLE) {
            return super.dispatchKeyEvent(event);
        }
        // Keys the number input takes are consumed before any other handling.
        if (numberInput.handleKey(event)) return true;
        // Read before the switch, since showControls in it can change the container's visibility.
        boolean overlay = findViewById(R.id.controls).getVisibility() == View.VISIBLE;
        switch (event.getKeyCode()) {
            // The keys of this switch act the same with or without the overlay.
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                step(1);
                return true;
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                step(-1);
                return true;
            case KeyEvent.KEYCODE_LAST_CHANNEL:
                playPreviousChannel();
                return true;
            case KeyEvent.KEYCODE_INFO:
                showControls();
                return true;
            case KeyEvent.KEYCODE_GUIDE:
                onGuideKey(this);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlayPause(this);
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                seekStep(event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ? 1 : -1);
                return true;
        }
        // With the overlay shown, the remaining keys go to its views.
        if (overlay) return super.dispatchKeyEvent(event);
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // A setting value without a case here does nothing, yet the key is still consumed.
                switch (PlayerPrefs.getNavigationOk(this)) {
                    case channelslist: showChannelList(); break;
                    case playercontrols: showControls(); break;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                boolean right = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;
                // With a setting of neither value, LEFT and RIGHT do nothing and are consumed.
                switch (PlayerPrefs.getNavigationLeftRight(this)) {
                    case volumecontrols:
                        if (right) volumeController.increaseVolume(); else volumeController.decreaseVolume();
                        break;
                    case catchupstep: seekStep(right ? 1 : -1); break;
                }
                return true;
            case KeyEvent.KEYCODE_MENU:
                switch (PlayerPrefs.getNavigationMenu(this)) {
                    case channelslist: showChannelList(); break;
                    case playercontrols: showControls(); break;
                    case programslist: onGuideKey(this); break;
                }
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // The launcher is never left with BACK: from the menu it returns to the video, and on the
        // video it does what the navigation setting says.
        if (findViewById(R.id.browse).getVisibility() == View.VISIBLE) {
            if (channel != null) hideOverlays();
        } else {
            // A setting value without a case here makes BACK on the video do nothing.
            switch (PlayerPrefs.getNavigationBack(this)) {
                case channelslist: showChannelList(); break;
                case playercontrols: showControls(); break;
                case lastchannel: playPreviousChannel(); break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are told apart by the result code; only the RESULT_OK case also checks the
        // request code.
        switch (resultCode) {
            case 2000:
                // a channel, or a programme of it, chosen in the guide or the description
                ChannelCopy chosen = (ChannelCopy) data.getSerializableExtra("virtual_channel");
                EpgProgram program = (EpgProgram) data.getSerializableExtra("epg_program");
                // A programme plays from its start only when the channel has catch-up at that
                // time; otherwise the channel plays live.
                if (program != null && chosen.isCatchupAvailableAt(program.getStart())) {
                    playAt(chosen, program.getStart(), program.getEnd(), true);
                } else {
                    play(chosen, false);
                }
                hideOverlays();
                break;
            case 1006:
                // play/pause in a modal, or LEFT in a screen opened from the overlay
                showControls();
                break;
            case 1001:
            case 2002:
                // LEFT at the root of a menu screen, MENU in a modal
                showMenu();
                break;
            case RESULT_OK:
                // a decoder or aspect chosen in the overlay's modes: restart with it
                if (requestCode == 105 && channel != null) start(channel, url);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so volume events are followed only while
        // started.
        volumeController.registerReceiver();
        // Resumes only what stopPlayback stopped, with the same url; the flag is cleared first.
        if (resumePlayback && url != null) {
            resumePlayback = false;
            getPlayer().playUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from another app or screen: the modals may close on pause again.
        ApplicationBase.setExternalLaunch(false);
    }

    @Override
    protected void onStop() {
        // Translucent modals keep this activity started; another app or the home settings stop it.
        stopPlayback();
        // Paired with the registration in onStart.
        volumeController.unregisterReceiver();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The loader, the EPG updates and the player are released before the instance is cleared.
        loader.close();
        epgBuilder.stop();
        if (playerController != null) playerController.release();
        // Cleared only while it still points here, so a newer launcher's reference stays.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    // Hooks of the modals, the guide, the overlay and the workers

    public static void onFastForwardKey(Activity activity) {
        // Seeking needs an overlay: without one the key is ignored.
        if (instance != null && instance.controlsFragment != null) instance.controlsFragment.seek(false, 1);
    }

    public static void onRewindKey(Activity activity) {
        if (instance != null && instance.controlsFragment != null) instance.controlsFragment.seek(false, -1);
    }

    public static void onNextKey(Activity activity) {
        // Channel steps wrap around the list as in step.
        if (instance != null) instance.step(1);
    }

    public static void onPreviousKey(Activity activity) {
        if (instance != null) instance.step(-1);
    }

    public static void onLastChannelKey(Activity activity) {
        if (instance != null) instance.playPreviousChannel();
    }

    public static void onMuteKey(Activity activity) {
        if (instance != null) instance.volumeController.restoreVolume();
    }

    public static void onInfoKey(Activity activity) {
        if (instance != null) instance.showControls();
    }

    public static void onGuideKey(Activity activity) {
        // Needs a playing channel; the menu and overlay are hidden before the guide opens.
        if (instance != null && instance.channel != null) {
            instance.hideOverlays();
            // 100 and 1001 are passed as they stand to ActivityEpgChannel.start.
            ActivityEpgChannel.start(instance, instance.channel, true, 100, 1001);
        }
    }

    public static void onPlayPauseKey(Activity activity) {
        // The activity argument is passed on and not used to find the player.
        togglePlayPause(activity);
    }

    /** A modal is shown over the player: the overlays make room for it. */
    public static void onModalCreated(Activity activity) {
        // The overlay is hidden without the true flag hideControls uses.
        if (instance != null && instance.controlsFragment != null) instance.controlsFragment.hideControlsOverlay(false);
    }

    public static void onModalClosed(Activity activity) {
        // After a modal closes, focus returns to the overlay when there is one.
        if (instance != null && instance.controlsFragment != null) instance.controlsFragment.requestControlsFocus();
    }

    public static void switchToChannel(Activity activity, String number) {
        // Matches by title; an unknown number or no running launcher does nothing.
        ChannelCopy found = instance == null ? null : instance.findChannel(number, true);
        if (found != null) instance.play(found, false);
    }

    public static void returnToPlayer(Activity activity) {
        if (instance != null) instance.hideOverlays();
    }

    public static void onEpgDismissed(Activity activity) {
        if (instance != null) instance.showControls();
    }

    /** The audio track chosen in the list picker (guided-step mode 5). */
    public static void applyListSelection(Context context, int index) {
        BasePlayer player = instance == null ? null : instance.getPlayer();
        if (player == null) return;
        ArrayList<TrackInfo> tracks = player.getTracksByType(AUDIO);
        // An index outside the current audio list is ignored, since tracks may have changed since
        // the list was shown.
        if (index < 0 || index >= tracks.size()) return;
        player.selectTrack(tracks.get(index));
        // The choice is stored by channel, the current player type's short code and the index, so
        // each engine keeps its own choice.
        PlayerPrefs.setAudioTrack(context, instance.channel, instance.playerController.getPlayerType().getShortCode(), index);
    }

    public static void reload(Context context) {
        // A full load; its finish rebuilds the channel grid.
        if (instance != null) instance.loader.startBaseLoad();
    }

    /** Called from a worker thread; without a running launcher the next start loads anyway. */
    public static void refreshPlaylists(Context context) {
        // The refresh is moved to the UI thread, where the loader and its callbacks run.
        if (instance != null) instance.runOnUiThread(() -> instance.loader.startRefresh());
    }

    public static void openMain(Context context) {
        // NEW_TASK lets a non-activity context start it, and REORDER_TO_FRONT brings a running
        // launcher forward instead of stacking a new one.
        context.startActivity(new Intent(context, ActivityMain.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    public static void beforeOpenApp(Activity activity) {
        // Stopping marks the playback for resuming, so onStart plays it again on return.
        if (instance != null) instance.stopPlayback();
    }

    public static void beforeOpenSettings(Activity activity) {
        if (instance != null) instance.stopPlayback();
    }

    public static void togglePlayPause(Activity activity) {
        if (instance == null || instance.getPlayer() == null) return;
        if (instance.isPlaying()) {
            // Pausing is a stop; playing again calls playUrl with the stored url.
            instance.getPlayer().stop();
        } else if (instance.url != null) {
            instance.getPlayer().playUrl(instance.url);
            // as at a start: the overlay is reset once the player reports that it plays
            instance.resetPending = true;
        }
    }

    public static void hideControls(Activity activity) {
        // The overlay is hidden with true, while hideOverlays and onModalCreated pass false.
        if (instance != null && instance.controlsFragment != null) instance.controlsFragment.hideControlsOverlay(true);
    }

    public static void resetControls(Activity activity) {
        if (instance != null && instance.controlsFragment != null) instance.controlsFragment.onPlaybackReset();
    }

    /** The aspect label the playlist gives the channel's stream, or null. */
    public static String getAspect(Activity activity, ChannelCopy channel) {
        // Null for a null channel or a channel without a stream.
        Stream stream = channel == null ? null : channel.getFirstEpisode();
        return stream == null ? null : stream.getAspect();
    }

    /** What the players report to their host. */
    private final PlayerEngine playerHost = new PlayerEngine() {

        @Override
        public String getDataSource() {
            // The players get the app's files directory as their data path.
            return ActivityMain.this.getFilesDir().getAbsolutePath();
        }

        @Override
        public String getPlayerName() {
            // The user-agent preference, or its default.
            return PlayerPrefs.getPlayerUserAgentOrDefault(ActivityMain.this);
        }

        @Override
        public ArrayList<Pair<String, String>> getMetadata() {
            return null;
        }

        @Override
        public boolean isAc3Disabled() {
            // Inverts the preference: AC3 is reported disabled when it is not enabled.
            return !PlayerPrefs.isEnableAc3(ActivityMain.this);
        }

        @Override
        public boolean useExtensionRenderers() {
            return false;
        }

        @Override
        public void setHeader(String message, Integer code) {
            // A header message also lifts the black screen, while setOption only shows its
            // message.
            aspectView.hideBlack();
            aspectView.showMessage(message, 5000);
        }

        @Override
        public void setOption(String message, Integer value) {
            aspectView.showMessage(message, 5000);
        }

        @Override
        public void start() {
            // Earlier messages are cleared before the report is checked for a pending reset.
            aspectView.clearMessages();
            onPlayerReport();
        }

        @Override
        public void pause() {
            // A pause refreshes the overlay's programme info before the report is checked.
            if (controlsFragment != null) controlsFragment.updateEpgInfoViews();
            onPlayerReport();
        }

        @Override
        public void setVideoSize(int width, int height) {
            // A reported video size means a picture, so the black screen is lifted.
            aspectView.hideBlack();
        }

        @Override
        public void setBufferedPercent(float percent) {
        }

        @Override
        public void setFrameCounts(float rendered, float skipped) {
        }

        @Override
        public void addEpgEntry(long startTime, long endTime, int type, String text, String code, String category, String detail) {
        }

        @Override
        public void setDisplay(android.view.SurfaceHolder surfaceHolder) {
        }

        @Override
        public void surfaceChanged(android.view.SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void clearDisplay(android.view.SurfaceHolder surfaceHolder) {
        }

        @Override
        public void setDataSourceUrl(String url) {
        }

        @Override
        public void stop() {
            // Every lifecycle report goes through onPlayerReport, which acts only while a reset is
            // pending and the player plays.
            onPlayerReport();
        }

        @Override
        public void release() {
            onPlayerReport();
        }

        @Override
        public void prepare() {
            onPlayerReport();
        }

        @Override
        public void reset() {
            onPlayerReport();
        }
    };
}
