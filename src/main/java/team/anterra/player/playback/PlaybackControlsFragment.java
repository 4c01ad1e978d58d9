/*
 * Drives the on-screen playback overlay for the current channel: a Leanback controls row with
 * transport and secondary actions, an orb row and title above it, and program rows below it. An
 * EpgBuilder callback (onBuilt) resolves the current program and its catch-up neighbours, then
 * switches each action on or off by setting its id, where -1 means inactive. It also rebuilds the
 * rows below when the program changes and restarts a one-second progress ticker. Seek key presses
 * add up in seekTimeMs and are handed to the host activity in one delayed call. The order is
 * fixed: onCreate builds the handlers, EPG builder and row; onCreateView adds the orbs and title;
 * onResume starts EPG updates.
 */
package team.anterra.player.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseOnItemViewSelectedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.DetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.leanback.widget.PlaybackControlsRow;
import androidx.leanback.widget.PlaybackControlsRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.player.MediaInfo;
import team.anterra.player.ActivityMain;
import team.anterra.player.ApplicationBase;
import team.anterra.player.BackgroundUtils;
import team.anterra.player.Config;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.epg.EpgBuilder;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.epg.EpgRowsFactory;
import team.anterra.player.sources.ChannelStore;
import team.anterra.player.ui.CustomListRow;
import team.anterra.player.ui.LogoCycler;
import team.anterra.player.ui.LogoRenderer;
import team.anterra.player.ui.MarqueeHelper;
import team.anterra.player.ui.SearchOrbRow;
import team.anterra.player.ui.VolumeController;
import team.anterra.player.rows.presenter.ActionButtonPresenter;
import team.anterra.player.rows.presenter.ContentPresenterSelector;
import team.anterra.player.rows.presenter.DetailsPresenter;
import team.anterra.player.rows.presenter.HeaderHidingRowPresenter;
import team.anterra.player.rows.presenter.SecondaryActionPresenter;
import team.anterra.player.util.KeycodeViewHelper;
import team.anterra.player.util.TimeFormatter;
import team.anterra.player.util.UrlUtils;
import team.anterra.player.ui.activities.ActivityEpgChannel;
import team.anterra.player.ui.activities.ActivityEpgChannelDescription;
import team.anterra.player.ui.activities.ActivityGuidestepModes;
import team.anterra.player.ui.activities.ActivitySearch;
import team.anterra.virtualmediaplayer.aspect.AspectMode;

public class PlaybackControlsFragment extends PlaybackSupportFragment {

    /**
     * Ids 100 to 106 mark primary transport actions and ids in the 200 range mark secondary
     * actions. The click listener, key interceptor and selection listener all dispatch on these
     * values. An action whose id is set to -1 matches none of them and counts as inactive.
     */
    private static final int PREVIOUS_CHANNEL = 105;
    private static final int PLAY_ARCHIVE_NEXT = 106;
    private static final int MULTI_ACTION_AUDIOTRACK = 202;
    private static final int MULTI_ACTION_ASPECT = 203;
    private static final int MULTI_ACTION_BOOKMARK = 204;
    private static final int MULTI_ACTION_MUTE = 201;
    private static final int MULTI_ACTION_DECODER = 207;
    private static final int MULTI_ACTION_STREAMINFO = 206;
    private static final int PLAY_ARCHIVE_PREV = 102;
    private static final int PLAY_PREV_PROGRAM = 101;
    private static final int PLAY_NEXT_PROGRAM = 103;
    private static final int PLAY_LIVE = 104;
    private static final int PLAY_PAUSE = 100;
    /**
     * Passed as the last argument to every activity launched from the overlay: mode pickers, the
     * EPG list and the program description.
     */
    private static final int EPG_CALL = 1006;
    /**
     * Quiet time after the last seek press before seekRunnable fires; each press removes and
     * reposts it, so a burst of presses ends in a single playback call.
     */
    public static int seekDelayMs = 700;
    /**
     * While a seek key is held, the step is the current program's length divided by this value: a
     * 60-minute program (3,600,000 ms) / 100 gives 36,000 ms per repeat.
     */
    public static int seekDivisor = 100;
    private Context context;
    /**
     * Picked by getEpgStateDrawable from where the current time falls relative to a program.
     */
    private Drawable futureIcon;
    private Drawable archiveIcon;
    private Drawable liveIcon;
    /**
     * The single controls row; setupActions adds it first to rowAdapter, and the removal loop in
     * onBuilt leaves it in place.
     */
    private PlaybackControlsRow playbackRow;
    private ArrayObjectAdapter primaryActions;
    private ArrayObjectAdapter secondaryActions;
    private EpgInfoPresenter epgInfoPresenter;
    private PlaybackControlsRow.PlayPauseAction playPauseAction;
    /**
     * Direction argument for seek(); only its sign is read (direction > 0 means forward).
     */
    private final static int SEEK_BACK = -1;
    private final static int SEEK_FORWARD = 1;
    private PlaybackControlsRow.SkipPreviousAction skipPreviousAction;
    private PlaybackControlsRow.RewindAction rewindAction;
    private PlaybackControlsRow.FastForwardAction fastForwardAction;
    private PlaybackControlsRow.SkipNextAction skipNextAction;
    private ArrayObjectAdapter rowAdapter;
    /**
     * True only while a primary transport action (id 100 to 106) is selected; it drives the orb
     * and title alpha and whether requestControlsFocus moves focus.
     */
    private boolean controlsVisibleFlag = true;
    /**
     * When true, onBackPressedInternal consumes back and updateControlsAlpha keeps the orbs
     * visible regardless of the selection.
     */
    private boolean backPressedFlag = false;
    /**
     * prevProgram and nextProgram hold neighbours that can be played from catch-up; the candidate
     * fields hold the neighbours found in the store whether playable or not; lastProgram is the
     * program from the previous build, used to detect a change.
     */
    private EpgProgram prevProgram;
    private EpgProgram currentProgram;
    private EpgProgram lastProgram;
    private EpgProgram nextProgram;
    private EpgProgram nextCandidate;
    private EpgProgram previousCandidate;
    /**
     * Gates key-driven seeking. Play/pause clears it and so does seekRunnable after it fires;
     * onCreate and onPlaybackReset set it again.
     */
    private boolean seekEnabled;
    /**
     * Pending seek target in milliseconds, null when no seek is pending; while set, getTimeMs
     * returns it ahead of any other time source.
     */
    private Long seekTimeMs;
    private ChannelCopy channel;
    private View titleView;
    private LogoCycler logoCycler;
    private EpgBuilder epgBuilder;
    /**
     * Set in onCreate when the channel has no catch-up; such channels use wall-clock time, and the
     * pause drawable becomes a stop icon.
     */
    private boolean isLiveFlag;
    /**
     * Set by a forward seek that would pass the current time; seekRunnable then returns to live
     * instead of playing at a position.
     */
    private boolean seekingFlag;
    private Handler mainHandler;
    private Handler progressHandler;
    /**
     * Removes any queued copy of itself before running, so repeated startProgressTicker posts do
     * not stack up. It reposts every second only while the builder reports a scheduled update, so
     * a paused archive build stops the ticking.
     */
    private Runnable progressTicker = new Runnable() {
        public void run() {
            if (!isAdded()) return;
            progressHandler.removeCallbacks(this);
            updateProgressBar();
            if (epgBuilder.isScheduled()) {
                progressHandler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Created in createRowViewHolder, so they stay null until the row view exists;
     * updateEpgInfoViews checks for that.
     */
    LinearLayout prevInfoLayout;
    LinearLayout nextInfoLayout;
    TextView prevInfoTitleView;
    TextView prevInfoSubtitleView;
    TextView nextInfoTitleView;
    TextView nextInfoSubtitleView;
    /**
     * Last action selected in the rows, or null when the selection is not an Action; the key
     * interceptor reads it.
     */
    Action selectedAction;
    /**
     * Moves focus to play/pause by finding its current index in primaryActions. Exceptions from
     * focusChild are caught and printed so a failed focus move does not escape the posted
     * runnable.
     */
    private Runnable focusUpdater = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                try {
                    int index = primaryActions.indexOf(playPauseAction);
                    if (index > -1) {
                        actionPresenter.focusChild(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Runs once the seek keys have been quiet for seekDelayMs. If the target went past now, it
     * switches the store to live, replays the channel and refocuses play/pause. Otherwise it
     * stores the position and plays from it. In both cases seekEnabled stays false until
     * onPlaybackReset, and seekTimeMs is not cleared here.
     */
    Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded() && seekTimeMs != null) {
                ActivityMain activityMain = (ActivityMain) getActivity();
                ChannelStore store = ChannelStore.getInstance(activityMain);
                if (seekingFlag) {
                    store.goLive();
                    activityMain.play(store.getChannel(), false);
                    delayHandler.post(focusUpdater);
                } else {
                    store.setPosition(seekTimeMs);
                    activityMain.playAt(store.getChannel(), seekTimeMs, null, false);
                }
                seekEnabled = false;
            }
        }
    };

    /**
     * Starts from the future icon and replaces it only once now has reached the start. Example for
     * a 10:00 to 11:00 program: at 09:59 it is future, at 10:30 and at exactly 11:00 it is live,
     * and one millisecond after 11:00 it is archive.
     */
    public Drawable getEpgStateDrawable(EpgProgram epg) {
        long time = ApplicationBase.getCurrentTime();
        Drawable serviceDrawable = futureIcon;
        if (time >= epg.getStart()) {
            if (time > epg.getEnd()) {
                serviceDrawable = archiveIcon;
            } else {
                serviceDrawable = liveIcon;
            }
        }
        return serviceDrawable;
    }

    /**
     * Syncs the play/pause icon with the player state, then re-enables or disables every other
     * primary action from the cached neighbours and the playback mode.
     */
    private void updateControls() {
        if (!isAdded()) return;
        long time = ApplicationBase.getCurrentTime();
        playPauseAction.setIndex(isPlaying() ? PlaybackControlsRow.PlayPauseAction.PAUSE : PlaybackControlsRow.PlayPauseAction.PLAY);
        refreshAction(playPauseAction);
        // A next program whose start is already past can be played from catch-up, so the skip
        // actions are offered even in live mode; otherwise they are offered only outside live
        // mode.
        if (nextProgram != null && nextProgram.getStart() < time) {
            updateSkipActions(true);
        } else {
            updateSkipActions(!isLiveMode());
        }
        if (prevProgram != null) {
            updateRewindActions(true);
        } else {
            updateRewindActions(false);
        }
        updateLiveActionVisibility();
        updateChannelSwapAction();
    }

    /**
     * Rebuilds the secondary list from scratch on each call, in this order: stream info (only
     * while playing), mute (only if it was created), decoder (only if enabled in config), aspect,
     * then audio track (only if the activity reports tracks). It then syncs the mute icon.
     */
    private void updateSecondaryActions() {
        ActivityMain activityMain = getMainActivity();
        if (!isAdded() || secondaryActions == null) {
            return;
        }
        if (secondaryActions != null) {
            if (secondaryActions.size() > 0) {
                secondaryActions.clear();
            }
        }
        if (isPlaying()) {
            secondaryActions.add(streamInfoAction);
        }
        if (muteAction != null) {
            secondaryActions.add(muteAction);
        }
        if (Config.isDecoderSwitchEnabled()) {
            secondaryActions.add(decoderAction);
        }
        secondaryActions.add(aspectAction);
        if (activityMain.hasAudioTracks()) {
            secondaryActions.add(audioTrackAction);
        }
        updateMuteAction();
    }

    /**
     * Active only when a previous channel key is stored and differs from the current channel;
     * otherwise the id -1 makes the click listener ignore it.
     */
    private void updateChannelSwapAction() {
        String lastChannelCode = PlayerPrefs.getPrevChannel(context);
        if (TextUtils.isEmpty(lastChannelCode) || lastChannelCode.equals(channel.getKey())) {
            channelSwapAction.setId(-1);
        } else {
            channelSwapAction.setId(PREVIOUS_CHANNEL);
        }
        refreshAction(channelSwapAction);
    }

    /**
     * For a paused archive position it stops periodic updates and builds once at that time.
     * Otherwise it schedules updates and starts the ticker. Either way the primary and secondary
     * actions are refreshed afterwards.
     */
    private void updateEpgState() {
        if (epgBuilder != null) {
            epgBuilder.setTime(getTimeMs());
            if (!isPlaying() && !isLiveFlag) {
                epgBuilder.stop();
                epgBuilder.build();
            } else {
                epgBuilder.scheduleUpdate(true);
                startProgressTicker();
            }
            updateControls();
            updateSecondaryActions();
        }
    }

    /**
     * Cancels any pending hide first so each call restarts the countdown. Nothing is posted while
     * paused, so a paused overlay stays up. The delay comes from the Leanback show-time integer
     * resource.
     */
    private void scheduleControlsHide() {
        cancelControlsHide();
        if (isPlaying() && delayHandler != null) {
            delayHandler.postDelayed(hideControlsRunnable,
                    getResources().getInteger(
                            ua.telelan.android.stb.tvplayer.release.R.integer.lb_playback_controls_show_time_ms));
        }
    }

    /**
     * Builds the presenters and listeners, registers one presenter per row class, then creates the
     * actions and sets the adapter. It runs from onCreate, so the colors, context, channel and
     * isLiveFlag must already be set.
     */
    private void setupPlaybackRow() {
        epgInfoPresenter = new EpgInfoPresenter(getActivity());
        // Wraps the stock row view: hides the image, recolors the dock, and adds an "earlier"
        // panel on the left and a "next" panel on the right of the controls container.
        playbackPresenter = new PlaybackControlsRowPresenter(epgInfoPresenter) {
            @Override
            protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
                Context ctx = parent.getContext();
                PlaybackControlsRowPresenter.ViewHolder viewHolder = (PlaybackControlsRowPresenter.ViewHolder) super.createRowViewHolder(parent);
                View v = viewHolder.view;
                // Looked up through the root view rather than the row view, so updateProgressBar
                // can also drive this bar directly.
                progressBar = (ProgressBar) v.getRootView().findViewById(ua.telelan.android.stb.tvplayer.release.R.id.playback_progress);
                v.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.image).setVisibility(View.GONE);
                LinearLayout bgView = (LinearLayout) ((FrameLayout) v.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.controls_dock)).getParent();
                bgView.setBackgroundColor(backgroundColor);
                totalTimeView = v.getRootView().findViewById(ua.telelan.android.stb.tvplayer.release.R.id.total_time);
                currentTimeView = v.getRootView().findViewById(ua.telelan.android.stb.tvplayer.release.R.id.current_time);
                int color = ctx.getResources().getColor(ua.telelan.android.stb.tvplayer.release.R.color.base_brand_third_text);
                ViewGroup controlsContainer = v.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.controls_container);
                // Each side panel is 102 dp wide with 5 dp padding on its outer edge.
                int width = UrlUtils.dpToPx(ctx, 102);
                int padding = UrlUtils.dpToPx(ctx, 5);

                prevInfoLayout = new LinearLayout(ctx);
                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.LEFT
                        | Gravity.CENTER_VERTICAL;
                prevInfoLayout.setLayoutParams(params);
                prevInfoLayout.setOrientation(LinearLayout.VERTICAL);
                prevInfoLayout.setPadding(padding, 0, 0, 0);
                TextView earlier = createEpgTextView(ctx, ctx.getString(ua.telelan.android.stb.tvplayer.release.R.string.earlier), epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_END);
                earlier.setTextColor(color);
                prevInfoTitleView = createEpgTextView(ctx, "", epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                prevInfoSubtitleView = createEpgTextView(ctx, "", epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_END);
                MarqueeHelper marqueeHelper = new MarqueeHelper(prevInfoTitleView);
                marqueeHelper.scheduleStart();
                prevInfoLayout.addView(earlier);
                prevInfoLayout.addView(prevInfoTitleView);
                prevInfoLayout.addView(prevInfoSubtitleView);
                // Both panels start hidden; updateEpgInfoViews shows each one only when a
                // non-empty candidate exists on that side.
                prevInfoLayout.setVisibility(View.GONE);
                controlsContainer.addView(prevInfoLayout);


                nextInfoLayout = new LinearLayout(ctx);
                params =
                        new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.RIGHT
                        | Gravity.CENTER_VERTICAL;
                nextInfoLayout.setLayoutParams(params);
                nextInfoLayout.setOrientation(LinearLayout.VERTICAL);
                nextInfoLayout.setPadding(0, 0, padding, 0);
                TextView next = createEpgTextView(ctx, ctx.getString(ua.telelan.android.stb.tvplayer.release.R.string.next), epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                next.setTextColor(color);
                nextInfoTitleView = createEpgTextView(ctx, "", epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                nextInfoSubtitleView = createEpgTextView(ctx, "", epgInfoTextSize, View.TEXT_ALIGNMENT_TEXT_START);
                // setLetterSpacing needs API 21, so it is applied only on Lollipop and later.
                if (UrlUtils.isLollipop()) {
                    nextInfoSubtitleView.setLetterSpacing(.1f);
                    prevInfoSubtitleView.setLetterSpacing(.1f);
                }
                marqueeHelper = new MarqueeHelper(nextInfoTitleView);
                marqueeHelper.scheduleStart();
                nextInfoLayout.addView(next);
                nextInfoLayout.addView(nextInfoTitleView);
                nextInfoLayout.addView(nextInfoSubtitleView);
                nextInfoLayout.setVisibility(View.GONE);
                controlsContainer.addView(nextInfoLayout);
                KeycodeViewHelper.applyFont(v);
                // The row view can be created after onBuilt has already found candidates, so the
                // panels are filled right away.
                updateEpgInfoViews();
                return viewHolder;
            }
        };
        // PLAY_PAUSE and PLAY_LIVE are tested with separate ifs; the remaining ids form one
        // else-if chain. Ids 102 and 106 (rewind and fast-forward) have no branch here because
        // they are handled as seeks by the key interceptor.
        playbackPresenter.setOnActionClickedListener(new OnActionClickedListener() {
            public void onActionClicked(Action action) {
                ActivityMain activityMain = getMainActivity();
                long id = action.getId();
                if (id == PLAY_PAUSE) {
                    seekEnabled = false;
                    ActivityMain.togglePlayPause(getActivity());
                    // Auto-hide is turned off after toggling; scheduleControlsHide takes over the
                    // hide countdown and posts it only while playing.
                    setControlsOverlayAutoHideEnabled(false);
                }
                if (id == PLAY_LIVE) {
                    activityMain.playLive();
                    ActivityMain.hideControls(getActivity());
                    ActivityMain.resetControls(getActivity());
                }
                if (id == PREVIOUS_CHANNEL) {
                    activityMain.playPreviousChannel();
                    ActivityMain.hideControls(getActivity());
                } else if (id == PLAY_PREV_PROGRAM) {
                    // Moving the builder to start + 1 ms places it inside the chosen program
                    // rather than on the edge it shares with the previous one: a start of
                    // 20:00:00.000 becomes 20:00:00.001.
                    if (prevProgram == null) {
                        return;
                    }
                    epgBuilder.setTimeAndUpdate(prevProgram.getStart() + 1, true);
                    playProgram(prevProgram);
                    ActivityMain.hideControls(getActivity());
                    ActivityMain.resetControls(getActivity());
                } else if (id == PLAY_NEXT_PROGRAM) {
                    // With no playable next program, the button falls back to live playback.
                    if (nextProgram == null) {
                        activityMain.playLive();
                    } else {
                        epgBuilder.setTimeAndUpdate(nextProgram.getStart() + 1, true);
                        playProgram(nextProgram);
                    }
                    ActivityMain.hideControls(getActivity());
                    ActivityMain.resetControls(getActivity());
                } else if (id == MULTI_ACTION_MUTE) {
                    // Restores the volume first, then updateMuteAction reads the controller's mute
                    // state back to pick the icon.
                    activityMain.getVolumeController().restoreVolume();
                    updateMuteAction();
                } else if (id == MULTI_ACTION_BOOKMARK) {
                    // Toggles between index 0 and 1, which selects the matching drawable and
                    // label.
                    bookmarkAction.setIndex(bookmarkAction.getIndex() == 0 ? 1 : 0);
                    refreshSecondaryAction(bookmarkAction);
                } else if (id == MULTI_ACTION_STREAMINFO) {
                    // Opens the mode picker only when both a channel and stream media info are
                    // available.
                    MediaInfo mediaInfo = activityMain.getMediaInfo();
                    if (channel != null && mediaInfo != null)
                        ActivityGuidestepModes.startWithSecondary(getActivity(),
                                1,
                                mediaInfo,
                                channel, EPG_CALL);
                } else if (id == MULTI_ACTION_AUDIOTRACK) {
                    // The list picker opens on the track stored for the channel and player.
                    ActivityGuidestepModes.startWithList(getActivity(), activityMain.getAudioTracks(),
                            Math.max(0, PlayerPrefs.getAudioTrackIndex(activityMain, channel, channel.getPlayerType(activityMain).getShortCode())),
                            channel, EPG_CALL);
                } else if (id == MULTI_ACTION_DECODER) {
                    // The decoder and aspect pickers both need a channel and return early without
                    // one.
                    if (channel == null) return;
                    ActivityGuidestepModes.start(getActivity(),
                            2,
                            channel,
                            EPG_CALL);
                } else if (id == MULTI_ACTION_ASPECT) {
                    if (channel == null) return;
                    ActivityGuidestepModes.start(getActivity(),
                            4,
                            channel,
                            EPG_CALL);
                }
            }
        });
        setOnItemViewSelectedListener(new BaseOnItemViewSelectedListener() {
            @Override
            public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                       RowPresenter.ViewHolder rowViewHolder, Object row) {

                // Cleared first so any selection outside the primary ids fades the orbs.
                controlsVisibleFlag = false;
                if (item instanceof Action) {
                    Action action = (Action) item;
                    long id = action.getId();
                    // Only ids from PLAY_PAUSE (100) to PLAY_ARCHIVE_NEXT (106), the primary
                    // transport actions, count as visible controls. Secondary actions (200 range),
                    // inactive actions (-1) and content rows do not, which fades the orbs and
                    // title.
                    controlsVisibleFlag = id >= PLAY_PAUSE && id <= PLAY_ARCHIVE_NEXT;
                    selectedAction = action;
                } else {
                    selectedAction = null;
                }
                updateControlsAlpha();

                // Selecting a content row cancels the hide countdown so the overlay stays while
                // browsing; selecting an action restarts it.
                if (!(item instanceof Action)) {
                    cancelControlsHide();
                } else {
                    scheduleControlsHide();
                }
            }
        });

        setOnKeyInterceptListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // With no action selected, no key is intercepted.
                if (selectedAction != null) {
                    // Keep focus inside the row at its outermost visible actions
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && selectedAction.getId() == findPrevAction().getId()) ||
                            (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && selectedAction.getId() == findNextAction().getId())) {
                        return true;
                    }
                    // The fast-forward action carries the PLAY_ARCHIVE_NEXT id and rewind carries
                    // PLAY_ARCHIVE_PREV, so these seek forward and back. A repeat count above zero
                    // means the key is held, which switches seek() to larger steps.
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
                                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        if (selectedAction.getId() == PLAY_ARCHIVE_NEXT && seekEnabled) {
                            seek(event.getRepeatCount() > 0, SEEK_FORWARD);
                        } else if (selectedAction.getId() == PLAY_ARCHIVE_PREV && seekEnabled) {
                            seek(event.getRepeatCount() > 0, SEEK_BACK);
                        }
                    }
                }
                // Returning false passes every key on to normal Leanback handling, the seek keys
                // included; their click finds no branch in the click listener.
                return false;
            }
        });
        // Colors the stock progress track with the theme color read in onCreate.
        playbackPresenter.setProgressColor(progressColor);

        // Renders DetailsOverviewRow items, which onBuilt adds for programs that have a
        // description.
        detailsPresenter = new DetailsPresenter();
        DetailsOverviewRowPresenter dorPresenter = new DetailsOverviewRowPresenter(detailsPresenter);
        dorPresenter.setStyleLarge(true);
        dorPresenter.setBackgroundColor(getResources().getColor(ua.telelan.android.stb.tvplayer.release.R.color.base_brand_transparent));

        // Maps each row class to its presenter; the playback row, program list rows, custom rows
        // and the details row each get their own.
        ClassPresenterSelector presenterSelector = new ClassPresenterSelector();

        presenterSelector.addClassPresenter(PlaybackControlsRow.class, playbackPresenter);
        presenterSelector.addClassPresenter(ListRow.class, new HeaderHidingRowPresenter(false));
        presenterSelector.addClassPresenter(CustomListRow.class, new HeaderHidingRowPresenter(false, false, false));
        presenterSelector.addClassPresenter(DetailsOverviewRow.class, dorPresenter);

        // rowAdapter must exist before setupActions, which adds the playback row to it. The
        // presenterSelector field, distinct from the local one above, renders the items inside the
        // program rows built later.
        rowAdapter = new ArrayObjectAdapter(presenterSelector);
        this.presenterSelector = new ContentPresenterSelector(getActivity(), null);
        setupActions();
        setAdapter(rowAdapter);
    }

    /**
     * Posting is safe to repeat because the ticker removes its queued copies before it runs.
     */
    private void startProgressTicker() {
        progressHandler.post(progressTicker);
    }

    /**
     * Computes the elapsed and remaining time of the current program from getTimeMs, adding one
     * second to the remaining time. Example for 10:00 to 11:00 at 10:15: passed is 900,000 ms and
     * left is 2,701,000 ms. When left turns negative, the program is more than a second over, so
     * the timers are hidden and the builder is asked to rebuild.
     */
    private void updateProgressBar() {
        long time = getTimeMs();
        if (currentProgram != null) {
            long passed = time - currentProgram.getStart();
            long left = currentProgram.getEnd() - time + 1000;
            if (left < 0) {
                resetProgress();
                hideEpgInfo();
                if (epgBuilder != null) {
                    epgBuilder.scheduleUpdate(true);
                }
            } else {
                playbackRow.setTotalTime(currentProgram.getDuration());
                playbackRow.setCurrentTime((int) passed);
                if (progressBar != null) {
                    progressBar.setMax(currentProgram.getDuration());
                    progressBar.setProgress((int) passed);
                }
                // The stock time labels are hidden; the presenter's own timers show the values
                // instead.
                if (totalTimeView != null) totalTimeView.setVisibility(View.GONE);
                if (currentTimeView != null) currentTimeView.setVisibility(View.GONE);
                epgInfoPresenter.showTimers(TimeFormatter.formatHoursMinutesSeconds(passed), TimeFormatter.formatHoursMinutesSeconds(left));
            }
        } else {
            hideEpgInfo();
        }
    }

    private ProgressBar progressBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    /**
     * Posted by scheduleControlsHide and removed by cancelControlsHide; the isAdded check skips it
     * once the fragment is detached.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                hideControlsOverlay(true);
            }
        }
    };

    /**
     * Text size is applied in pixels because epgInfoTextSize comes from getDimensionPixelSize.
     */
    private TextView createEpgTextView(Context ctx, String textValue, int textSize, int textAligment) {
        TextView view = new TextView(ctx);
        view.setSingleLine();
        view.setTextAlignment(textAligment);
        view.setText(textValue);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return view;
    }

    /**
     * Notifies only the changed slot so its view rebinds with the new id or icon. An action not in
     * the adapter is ignored, and exceptions from the notification are printed rather than thrown.
     */
    private void refreshAction(Action action) {
        if (primaryActions != null) {
            int index = primaryActions.indexOf(action);
            if (index >= 0) {
                try {
                    primaryActions.notifyArrayItemRangeChanged(index, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same single-slot refresh for the secondary adapter, skipped while the adapter is null.
     */
    private void refreshSecondaryAction(Action action) {
        if (secondaryActions == null) return;
        int index = secondaryActions.indexOf(action);
        if (index >= 0) {
            secondaryActions.notifyArrayItemRangeChanged(secondaryActions.indexOf(action), 1);
        }
    }

    /**
     * Passes the same flag to both updaters. Called with false during setup, when prevProgram is
     * still null, it disables rewind, skip previous, fast-forward and skip next until the first
     * EPG build.
     */
    private void updateLiveActions(boolean liveMode) {
        updateRewindActions(liveMode);
        updateSkipActions(liveMode);
    }

    /**
     * Fast-forward and skip next are active only when the flag is true and
     * channel.isCatchupAvailable(0L) holds; otherwise both get -1.
     */
    private void updateSkipActions(boolean liveMode) {
        if (channel != null && liveMode && channel.isCatchupAvailable(0L)) {
            fastForwardAction.setId(PlaybackControlsFragment.PLAY_ARCHIVE_NEXT);
            skipNextAction.setId(PlaybackControlsFragment.PLAY_NEXT_PROGRAM);
        } else {
            fastForwardAction.setId(-1);
            skipNextAction.setId(-1);
        }
        refreshAction(fastForwardAction);
        refreshAction(skipNextAction);
    }

    /**
     * Rewind needs the flag and a playable previous program, while skip previous depends only on
     * prevProgram.
     */
    private void updateRewindActions(boolean liveMode) {
        if (channel != null && liveMode && prevProgram != null) {
            rewindAction.setId(PlaybackControlsFragment.PLAY_ARCHIVE_PREV);
        } else {
            rewindAction.setId(-1);
        }
        skipPreviousAction.setId(prevProgram != null ? PlaybackControlsFragment.PLAY_PREV_PROGRAM : -1);
        refreshAction(rewindAction);
        refreshAction(skipPreviousAction);
    }

    private void cancelControlsHide() {
        if (delayHandler != null) {
            delayHandler.removeCallbacks(hideControlsRunnable);
        }
    }


    /**
     * Casts the host, so the fragment must be hosted by ActivityMain; returns null once detached.
     */
    private ActivityMain getMainActivity() {
        return (ActivityMain) getActivity();
    }

    private DetailsPresenter detailsPresenter;
    private ContentPresenterSelector presenterSelector;
    private ActionButtonPresenter actionPresenter;
    private Handler delayHandler;
    private PlaybackControlsRowPresenter playbackPresenter;

    /**
     * Precedence: a pending seek position wins, then wall-clock time for live-only channels and live
     * playback, then the stored archive position.
     */
    private long getTimeMs() {
        if (seekTimeMs != null) return seekTimeMs;
        if (isLiveFlag || isLiveMode()) {
            return ApplicationBase.getCurrentTime();
        }
        return ChannelStore.getInstance(getActivity()).getPosition();
    }

    /**
     * Creates the primary and secondary adapters and the controls row, then fills the primary row
     * in a fixed order and builds the secondary actions.
     */
    private void setupActions() {
        ActivityMain activityMain = getMainActivity();
        actionPresenter = new ActionButtonPresenter(ua.telelan.android.stb.tvplayer.release.R.layout.lb_control_button_primary);
        primaryActions = new ArrayObjectAdapter(actionPresenter);
        secondaryActions = new ArrayObjectAdapter(new SecondaryActionPresenter(ua.telelan.android.stb.tvplayer.release.R.layout.lb_control_button_secondary_custom));

        // The Action passed here is only the row's item; the buttons come from the two adapters.
        playbackRow = new PlaybackControlsRow(new Action(0));
        playbackRow.setPrimaryActionsAdapter(primaryActions);
        playbackRow.setSecondaryActionsAdapter(secondaryActions);

        // Resets the row to 0 of 100 until the ticker has a program to measure.
        resetProgress();

        rowAdapter.add(playbackRow);

        // Index 0 of the drawables is play and index 1 is pause, or stop for live-only channels,
        // matching the PLAY and PAUSE indexes used by setIndex.
        playPauseAction = new PlaybackControlsRow.PlayPauseAction(activityMain);
        Drawable drawablePlay = playPauseAction.getDrawable(PlaybackControlsRow.PlayPauseAction.PLAY);
        playPauseAction.setDrawables(new Drawable[]{drawablePlay, AppCompatResources.getDrawable(context, isLiveFlag ? ua.telelan.android.stb.tvplayer.release.R.drawable.ic_action_player_stop : ua.telelan.android.stb.tvplayer.release.R.drawable.ic_action_player_pause)});
        playPauseAction.setId(PLAY_PAUSE);
        playPauseAction.setIndex(isPlaying() ? PlaybackControlsRow.PlayPauseAction.PAUSE :
                PlaybackControlsRow.PlayPauseAction.PLAY);
        skipPreviousAction = new PlaybackControlsRow.SkipPreviousAction(activityMain);
        skipPreviousAction.setIcon(AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_action_player_prev));
        rewindAction = new PlaybackControlsRow.RewindAction(activityMain);
        fastForwardAction = new PlaybackControlsRow.FastForwardAction(activityMain);
        skipNextAction = new PlaybackControlsRow.SkipNextAction(activityMain);
        skipNextAction.setIcon(AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_action_player_next));
        channelSwapAction = new ChannelAction(PREVIOUS_CHANNEL);
        channelSwapAction.setIcon(AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_player_swap_channels));
        liveAction = new ChannelAction(PLAY_LIVE);
        liveAction.setIcon(AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_action_live_primary));
        // Replaces the ids that the Leanback action constructors assign, so the click and key
        // dispatch compares against this fragment's constants.
        skipPreviousAction.setId(PLAY_PREV_PROGRAM);
        rewindAction.setId(PLAY_ARCHIVE_PREV);
        skipNextAction.setId(PLAY_NEXT_PROGRAM);
        fastForwardAction.setId(PLAY_ARCHIVE_NEXT);

        // The order sets the indexes used elsewhere: rewind is 2, play/pause 3 and fast-forward 4,
        // which seek() passes to focusChild.
        primaryActions.add(channelSwapAction);
        primaryActions.add(skipPreviousAction);
        primaryActions.add(rewindAction);
        primaryActions.add(playPauseAction);
        primaryActions.add(fastForwardAction);
        primaryActions.add(skipNextAction);
        primaryActions.add(liveAction);

        updateLiveActions(false);

        streamInfoAction = new ChannelAction(MULTI_ACTION_STREAMINFO);
        streamInfoAction.setIcon(AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_player_info));
        streamInfoAction.setLabel1(context.getResources().getString(ua.telelan.android.stb.tvplayer.release.R.string.player_action_label_streaminfo));

        decoderAction = new ChannelAction(MULTI_ACTION_DECODER);
        decoderAction.setIcon(getDecoderIcon());
        decoderAction.setLabel1(context.getResources().getString(ua.telelan.android.stb.tvplayer.release.R.string.player_action_label_switchdecoder));

        // Mute is offered only when a volume controller exists and its volume is not locked;
        // otherwise muteAction stays null and updateSecondaryActions leaves it out.
        VolumeController volumeController = getMainActivity().getVolumeController();
        if ((volumeController != null) && !volumeController.isVolumeLocked()) {

            muteAction = new ChannelAction(MULTI_ACTION_MUTE);

            // Index 0 pairs the volume-off icon with the mute-on label, and index 1 pairs
            // volume-on with mute-off; updateMuteAction picks 0 when muted.
            muteAction.setDrawables(new Drawable[]{AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_player_volume_off), AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_player_volume_on)});
            muteAction.setLabels(new String[]{context.getResources().getString(ua.telelan.android.stb.tvplayer.release.R.string.player_action_label_mute_on), context.getResources().getString(ua.telelan.android.stb.tvplayer.release.R.string.player_action_label_mute_off)});
            muteAction.setIndex(1);
        } else {
            muteAction = null;
        }

        aspectAction = new ChannelAction(MULTI_ACTION_ASPECT);
        aspectAction.setIcon(getAspectIcon());
        aspectAction.setLabel1(context.getResources().getString(ua.telelan.android.stb.tvplayer.release.R.string.player_action_label_aspect));

        audioTrackAction = new ChannelAction(MULTI_ACTION_AUDIOTRACK);
        audioTrackAction.setIcon(getAudioTrackIcon());
        audioTrackAction.setLabel1(context.getResources().getString(ua.telelan.android.stb.tvplayer.release.R.string.player_action_label_audiotrack));

        bookmarkAction = new ChannelAction(MULTI_ACTION_BOOKMARK);
        bookmarkAction.setDrawables(new Drawable[]{AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_player_bookmark_on), AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_player_bookmark_off)});
        bookmarkAction.setLabels(new String[]{context.getResources().getString(ua.telelan.android.stb.tvplayer.release.R.string.player_action_label_bookmarks_off), context.getResources().getString(ua.telelan.android.stb.tvplayer.release.R.string.player_action_label_bookmarks_on)});
        // Posted so the focus move runs after the row has been populated and bound.
        delayHandler.post(focusUpdater);
        updateSecondaryActions();
    }

    private PlaybackControlsRow.MultiAction channelSwapAction;
    private PlaybackControlsRow.MultiAction liveAction;
    private PlaybackControlsRow.MultiAction streamInfoAction;
    private PlaybackControlsRow.MultiAction aspectAction;
    private PlaybackControlsRow.MultiAction muteAction;
    private PlaybackControlsRow.MultiAction bookmarkAction;
    private PlaybackControlsRow.MultiAction audioTrackAction;
    private PlaybackControlsRow.MultiAction decoderAction;

    /**
     * Consumes back only when backPressedFlag is set, returning focus to the row's default target;
     * the lint suppression covers the restricted resetFocus call.
     */
    @SuppressLint("RestrictedApi")
    public boolean onBackPressedInternal() {
        if (backPressedFlag) {
            resetFocus();
            return true;
        }
        return false;
    }

    /**
     * Reports not playing once the fragment has no host activity.
     */
    private boolean isPlaying() {
        ActivityMain activityMain = getMainActivity();
        if (activityMain != null) {
            return activityMain.isPlaying();
        }
        return false;
    }

    /**
     * The live button is active only outside live mode.
     */
    private void updateLiveActionVisibility() {
        boolean liveMode = isLiveMode();
        liveAction.setId(!liveMode ? PLAY_LIVE : -1);
        refreshAction(liveAction);
    }

    /**
     * Auto-hide is enabled only if the player is playing when the activity is created, so a paused
     * start keeps the overlay up.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the overlay fades out, the activity is notified and the orb row is detached from
        // the root; setupOrbs attaches it on view creation and each fade-in puts it back.
        setFadeCompleteListener(new OnFadeCompleteListener() {
            public void onFadeInComplete() {
                // The parent check stops the orb row from being added twice when fade-ins repeat.
                if (orbView.getParent() == null) {
                    rootView.addView(orbView);
                }
            }

            public void onFadeOutComplete() {
                ActivityMain activityMain = getMainActivity();
                if (activityMain != null) {
                    activityMain.onControlsHidden();
                    rootView.removeView(orbView);
                }
            }
        });
        setControlsOverlayAutoHideEnabled(isPlaying());
    }

    /**
     * Read from the theme and resources in onCreate, then applied when the row and description
     * views are bound.
     */
    private int backgroundColor;
    private int progressBarColor;
    private int progressColor;
    private int logoBackgroundColor;
    private int epgInfoTextSize;
    private ViewGroup rootView;

    /**
     * The handlers must exist before setupPlaybackRow, because setupActions posts focusUpdater on
     * delayHandler. The channel is read from the store here, and isLiveFlag is derived from it
     * before the row is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        mainHandler = new Handler();
        progressHandler = new Handler();
        delayHandler = new Handler();
        seekEnabled = true;
        seekTimeMs = null;
        backgroundColor = ThemeHelper.getThemeColor(getActivity(), ua.telelan.android.stb.tvplayer.release.R.attr.colorPlayerBackground, ua.telelan.android.stb.tvplayer.release.R.color.base_brand);
        progressBarColor = context.getResources().getColor(ua.telelan.android.stb.tvplayer.release.R.color.base_brand_secondary);
        logoBackgroundColor = ThemeHelper.getThemeColor(getActivity(), ua.telelan.android.stb.tvplayer.release.R.attr.colorLogoChannelBackground, ua.telelan.android.stb.tvplayer.release.R.color.base_brand);

        ThemeHelper.getThemeColor(getActivity(), ua.telelan.android.stb.tvplayer.release.R.attr.colorPlayerNumberBackgroung,
                ua.telelan.android.stb.tvplayer.release.R.color.base_brand);

        ThemeHelper.getThemeColor(getActivity(), ua.telelan.android.stb.tvplayer.release.R.attr.colorPlayerNumberText,
                ua.telelan.android.stb.tvplayer.release.R.color.base_brand);

        ThemeHelper.getThemeColor(getActivity(), ua.telelan.android.stb.tvplayer.release.R.attr.colorPlayerTitleText,
                ua.telelan.android.stb.tvplayer.release.R.color.base_brand);

        ThemeHelper.getThemeColor(getActivity(), ua.telelan.android.stb.tvplayer.release.R.attr.colorPlayerProgramText,
                ua.telelan.android.stb.tvplayer.release.R.color.base_brand);

        ThemeHelper.getThemeColor(getActivity(), ua.telelan.android.stb.tvplayer.release.R.attr.colorPlayerTimeText,
                ua.telelan.android.stb.tvplayer.release.R.color.base_brand);

        ThemeHelper.getThemeColor(getActivity(), ua.telelan.android.stb.tvplayer.release.R.attr.colorPlayerRestTimeText,
                ua.telelan.android.stb.tvplayer.release.R.color.base_brand);
        progressColor = ThemeHelper.getThemeColor(getActivity(), ua.telelan.android.stb.tvplayer.release.R.attr.colorPlayerProgress,
                ua.telelan.android.stb.tvplayer.release.R.color.base_highlight);

        epgInfoTextSize = context.getResources().getDimensionPixelSize(ua.telelan.android.stb.tvplayer.release.R.dimen.player_epg_info_text);

        futureIcon = AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_controls_epg_future);
        archiveIcon = AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_controls_epg_archive);
        liveIcon = AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_controls_epg_live);
        channel = ChannelStore.getInstance(context).getChannel();
        // Channels without catch-up are treated as live-only.
        isLiveFlag = !channel.isCatchupAvailable(0L);
        // The builder is given this channel's id alone, and its callback runs the rest of the EPG
        // logic.
        epgBuilder = new EpgBuilder(context, BackgroundUtils.DEFAULT_SOURCE, new long[]{channel.getId()}, 1, 30000L, new EpgBuilder.BuildListener() {
            @Override
            public void onBuilt(long newProgramPos, HashMap<String, ArrayList<EpgProgram>> programs, long ts) {
                if (!isAdded()) return;
                // Programs are keyed by the channel id as a string; a missing entry is treated
                // like an empty list.
                ArrayList<EpgProgram> channelPrograms = programs != null ? programs.get(channel.getId().toString()) : null;
                // Cleared on each build so neighbours from an earlier program cannot linger.
                prevProgram = null;
                nextProgram = null;
                previousCandidate = null;
                nextCandidate = null;
                if (channelPrograms != null && channelPrograms.size() > 0) {
                    // Only the first returned program is used, and only if it contains the build
                    // position; otherwise an empty placeholder at that position stands in.
                    currentProgram = channelPrograms.get(0);
                    if (!currentProgram.contains(newProgramPos)) {
                        currentProgram = EpgProgram.createEmpty(newProgramPos);
                    }
                } else {
                    currentProgram = EpgProgram.createEmpty(newProgramPos);
                }
                if (currentProgram != null) {
                    // The description orb (id 4) is toggled by the empty state of the program.
                    View scheduleButton = SearchOrbRow.findOrbByTag(orbView, 4);
                    if (scheduleButton != null) {
                        scheduleButton.setVisibility(currentProgram.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                    ChannelStore store = ChannelStore.getInstance(context);
                    // Neighbours are looked up one millisecond past the end and one before the
                    // start. They become playable prev/next only if catch-up covers their start;
                    // otherwise they stay as candidates for the info panels.
                    nextCandidate = store.findProgram(channel, currentProgram.getEnd() + 1);
                    previousCandidate = store.findProgram(channel, currentProgram.getStart() - 1);
                    if (nextCandidate != null && channel != null && channel.isCatchupAvailableAt(nextCandidate.getStart())) {
                        nextProgram = nextCandidate;
                    }
                    if (previousCandidate != null && channel != null && channel.isCatchupAvailableAt(previousCandidate.getStart())) {
                        prevProgram = previousCandidate;
                    }
                }
                updateControls();
                // Rebuild the detail rows only when the program changed
                if (currentProgram != null && !currentProgram.isSame(lastProgram)) {
                    // The index advances only when nothing was removed, because removeItems shifts
                    // later rows down. The playback row is neither a DetailsOverviewRow nor a
                    // ListRow, so it stays.
                    int i = 0;
                    while (i < rowAdapter.size()) {
                        Object item = rowAdapter.get(i);
                        if (item instanceof DetailsOverviewRow || item instanceof ListRow) {
                            rowAdapter.removeItems(i, 1);
                        } else {
                            i++;
                        }
                    }
                    // A details row is added only when the program has a description.
                    if (!TextUtils.isEmpty(currentProgram.getDescription())) {
                        rowAdapter.add(new DetailsOverviewRow(currentProgram));
                    }
                    ArrayList<ListRow> rows = EpgRowsFactory.createProgramRows(getActivity(), currentProgram, presenterSelector);
                    if (rows != null) {
                        rowAdapter.addAll(rowAdapter.size(), rows);
                    }
                    if (Config.isExtraRowsEnabled()) {
                        rowAdapter.addAll(rowAdapter.size(), EpgRowsFactory.createExtraRows(getActivity(), presenterSelector));
                    }
                    updateEpgInfoViews();
                }

                // Recorded on each build so the next build can tell whether the program changed;
                // the ticker is restarted to pick up the new program.
                lastProgram = currentProgram;
                startProgressTicker();
            }
        });
        setupPlaybackRow();

    }

    /**
     * The orb row and title are added on top of the root view that the Leanback fragment creates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        setupOrbs(rootView);
        return rootView;
    }

    private ViewGroup orbView;

    /**
     * Builds the orb row with search and channel list always shown, plus the EPG list and
     * description orbs when config enables them. It then adds the title view under the same root.
     */
    public void setupOrbs(ViewGroup root) {
        int epgColor = ThemeHelper.getThemeColor(context, ua.telelan.android.stb.tvplayer.release.R.attr.colorOrb,
                ua.telelan.android.stb.tvplayer.release.R.color.base_brand_secondary);
        int searchColor = ApplicationBase.getAccentColor(getActivity());
        ArrayList<SearchOrbRow.OrbItem> orbItems = new ArrayList<>();
        orbItems.add(new SearchOrbRow.OrbItem(1, searchColor, AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.orb_search)));
        orbItems.add(new SearchOrbRow.OrbItem(2, epgColor, AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.orb_listchannels)));
        if (Config.isEpgListEnabled(context)) {
            orbItems.add(new SearchOrbRow.OrbItem(3, epgColor, AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.orb_epg_list)));
        }
        if (Config.isEpgDetailsEnabled(context)) {
            orbItems.add(new SearchOrbRow.OrbItem(4, epgColor, AppCompatResources.getDrawable(context, ua.telelan.android.stb.tvplayer.release.R.drawable.orb_epg_description)));
        }
        orbView = SearchOrbRow.createOrbRow(context, root, orbItems.toArray(new SearchOrbRow.OrbItem[0]), new SearchOrbRow.OrbActionListener() {
            @Override
            public void onUpPressed() {
                Log.w("onOutUpFocus", "onOutUpFocus");
            }

            @Override
            public void onOrbFocusChanged(int orbId, boolean focused) {
                // Any focus change on an orb restarts the hide countdown.
                scheduleControlsHide();
            }

            @Override
            public void onOrbClicked(int orbId) {
                ActivityMain activity = getMainActivity();
                switch (orbId) {
                    case 1:
                        ActivitySearch.startSearch(getActivity());
                        break;
                    case 2:
                        activity.showChannelList();
                        break;
                    case 3:
                        activity.hideOverlays();
                        ActivityEpgChannel.start(activity, channel, true, 100, EPG_CALL);
                        break;
                    case 4:
                        // The description screen needs a program, so this orb does nothing until
                        // one is known.
                        if (currentProgram == null) break;
                        activity.hideOverlays();
                        ActivityEpgChannelDescription.start(activity, channel, currentProgram, true, 100, EPG_CALL);
                        break;
                }
            }

            @Override
            public void onRightEdge() {

            }

            @Override
            public void onLeftEdge() {

            }
        });
        // Left and top padding come from dimensions; the right and bottom padding keep their
        // existing values.
        orbView.setPadding(
                getResources().getDimensionPixelSize(ua.telelan.android.stb.tvplayer.release.R.dimen.orb_complex_margin_left),
                getResources().getDimensionPixelSize(ua.telelan.android.stb.tvplayer.release.R.dimen.orb_complex_margin_top),
                orbView.getPaddingRight(), orbView.getPaddingBottom());
        // Inflated without a parent and then added to the root, so updateControlsAlpha can fade it
        // together with the orbs.
        titleView = getActivity().getLayoutInflater().inflate(ua.telelan.android.stb.tvplayer.release.R.layout.title_playercontorl, null);
        KeycodeViewHelper.applyFont(titleView, KeycodeViewHelper.FontStyle.wide_light);
        root.addView(titleView);
    }

    /**
     * Stops EPG building and the logo rotation so neither keeps posting work after the fragment is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        epgBuilder.stop();
        if (logoCycler != null) {
            logoCycler.stopRotation();
        }
    }

    /**
     * EPG updates stop while paused; onResume starts them again through updateEpgState.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (epgBuilder != null) {
            epgBuilder.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEpgState();
    }

    @Override
    public void onStart() {
        super.onStart();
        delayHandler.post(focusUpdater);
    }

    /**
     * Reads the mode from the shared ChannelStore instance rather than from local state.
     */
    public boolean isLiveMode() {
        return ChannelStore.getInstance(getActivity()).getMode() == ChannelStore.PlaybackMode.live;
    }

    /**
     * Moves the seek position by ten seconds, or by a fraction of the current program
     * while the key is held, and schedules playback from the new position.
     */
    public void seek(boolean autoHold, int direction) {
        // No seeking unless catch-up covers the current position.
        if (channel == null || !channel.isCatchupAvailableAt(getTimeMs())) return;
        // The first press captures the current position; later presses build on seekTimeMs until
        // it is cleared.
        if (seekTimeMs == null) {
            seekTimeMs = getTimeMs();
        }
        long seekDuration = 10 * 1000;
        seekingFlag = false;
        if (autoHold) {
            // Example: a 90-minute program spans 5,400,000 ms, and dividing by 100 gives 54,000 ms
            // per held repeat.
            seekDuration = currentProgram != null ? (currentProgram.getEnd() - currentProgram.getStart()) / seekDivisor : 10 * 1000;
        }
        boolean verify = false;
        if (direction > 0) {
            long newTime = seekTimeMs + seekDuration;
            long systemTime = ApplicationBase.getCurrentTime();
            // Clamping to now marks the seek as reaching live, so seekRunnable switches to live
            // instead of playing at a position.
            if (newTime > systemTime) {
                newTime = systemTime;
                seekingFlag = true;
                seekTimeMs = newTime;
                verify = true;
            } else {
                // Without a current program, seekTimeMs is left unchanged and nothing is
                // scheduled.
                if (currentProgram != null) {
                    // Example: with the end at 21:00:00 and seekTimeMs at 20:59:55, a 10 s step
                    // lands on 21:00:00.
                    if (newTime > currentProgram.getEnd()) {
                        newTime = currentProgram.getEnd();
                    }
                    seekTimeMs = newTime;
                    verify = true;
                }
            }
            actionPresenter.focusChild(4);
        } else {
            // Backward steps stop at the program start: 20:00:05 minus 10 s becomes 20:00:00 for a
            // program starting at 20:00.
            long newTime = seekTimeMs - seekDuration;
            if (currentProgram != null) {
                if (newTime < currentProgram.getStart()) {
                    newTime = currentProgram.getStart();
                }
                seekTimeMs = newTime;
                verify = true;
            }
            actionPresenter.focusChild(2);
        }
        // Only a changed target restarts the delayed seek, refreshes the bar from the new
        // seekTimeMs and updates the live button.
        if (verify) {
            mainHandler.removeCallbacks(seekRunnable);
            mainHandler.postDelayed(seekRunnable, seekDelayMs);
            updateProgressBar();
            updateLiveActionVisibility();
        }
        scheduleControlsHide();
    }

    /**
     * Plays from the program start with its end as the bound, on the store's current channel.
     */
    public void playProgram(EpgProgram epg) {
        ActivityMain activityMain = getMainActivity();
        activityMain.playAt(ChannelStore.getInstance(activityMain).getChannel(), epg.getStart(), epg.getEnd(), true);
    }

    /**
     * Faded orbs are made unfocusable so D-pad focus cannot land on invisible items.
     */
    public void setChildrenFocusable(boolean focus) {
        if (orbView != null) {
            orbView.setFocusable(focus);
            for (int i = 0; i < orbView.getChildCount(); i++) {
                orbView.getChildAt(i).setFocusable(focus);
            }
        }
    }

    /**
     * Sets a neutral 0 of 100 until a program provides real times.
     */
    public void resetProgress() {
        playbackRow.setTotalTime(100);
        playbackRow.setCurrentTime(0);
    }

    public void hideEpgInfo() {
        epgInfoPresenter.hideTimers();
    }

    /**
     * Only reposts the focus move to play/pause, and only while the fragment is attached.
     */
    public void refreshEpgSchedule() {
        if (isAdded()) {
            if (delayHandler != null) {
                delayHandler.post(focusUpdater);
            }
        }
    }

    /**
     * A per-channel aspect choice gives its icon tinted with the highlight color. Without one, or
     * when iconIdAt finds no icon for it, the default aspect's untinted icon is returned.
     */
    public Drawable getAspectIcon() {
        FragmentActivity activity = getActivity();
        if (PlayerPrefs.hasAspect(activity, channel)) {
            Integer layoutMode = AspectMode.iconIdAt(PlayerPrefs.getAspect(activity, channel));
            if (layoutMode != null) {
                return UrlUtils.tint(AppCompatResources.getDrawable(activity, layoutMode), getResources().getColor(ua.telelan.android.stb.tvplayer.release.R.color.base_highlight));
            }
        }
        return AppCompatResources.getDrawable(activity, AspectMode.iconIdAt(PlayerPrefs.getDefaultAspect(activity)));
    }

    /**
     * A per-channel player choice is tinted with the highlight color; otherwise the default
     * player's icon is returned untinted.
     */
    public Drawable getDecoderIcon() {
        FragmentActivity activity = getActivity();
        if (PlayerPrefs.hasPlayerPref(activity, channel)) {
            return UrlUtils.tint(AppCompatResources.getDrawable(activity, PlayerPrefs.getPlayer(activity, channel).getIconRes()), getResources().getColor(ua.telelan.android.stb.tvplayer.release.R.color.base_highlight));
        }
        return AppCompatResources.getDrawable(activity, PlayerPrefs.getDefaultPlayer(activity).getIconRes());
    }

    /**
     * Scans from the left, excluding the last slot, and returns the first action with an id other
     * than -1, or null if none is found.
     */
    public Action findPrevAction() {
        for (int i = 0; i < primaryActions.size() - 1; i++) {
            Action a = (Action) primaryActions.get(i);
            if (a.getId() != -1) return a;
        }
        return null;
    }

    /**
     * The audio track icon is tinted when a track is stored for this channel and player type.
     */
    public Drawable getAudioTrackIcon() {
        ActivityMain activity = getMainActivity();
        Drawable icon = AppCompatResources.getDrawable(activity, ua.telelan.android.stb.tvplayer.release.R.drawable.ic_player_audiotrack);
        if (PlayerPrefs.hasAudioTrack(activity, channel, channel.getPlayerType(activity).getShortCode())) {
            return UrlUtils.tint(icon, getResources().getColor(ua.telelan.android.stb.tvplayer.release.R.color.base_highlight));
        }
        return icon;
    }

    /**
     * Scans from the right and returns the last active action, or null if every id is -1.
     */
    public Action findNextAction() {
        for (int i = primaryActions.size() - 1; i >= 0; i--) {
            Action a = (Action) primaryActions.get(i);
            if (a.getId() != -1) return a;
        }
        return null;
    }

    /**
     * Named MultiAction type used for every custom action; its index selects among the drawables
     * and labels it was given.
     */
    private class ChannelAction extends PlaybackControlsRow.MultiAction {

        public ChannelAction(int id) {
            super(id);
        }
    }

    /**
     * Description presenter of the controls row: on bind it captures views from the whole row
     * layout, and update() later refreshes them from the channel and currentProgram.
     */
    class EpgInfoPresenter extends AbstractDetailsDescriptionPresenter {
        Context context;
        View timersView;
        TextView passView;
        TextView leftView;
        TextView titleView;
        TextView subtitleView;
        TextView subtitleSpacingView;
        TextView dayView;
        AbstractDetailsDescriptionPresenter.ViewHolder descriptionHolder;
        ImageView channelLogoView;
        ImageView catchupIcon;
        ImageView audiotrackIcon;
        ImageView parentControlIcon;
        ImageView subtitleIcon;
        ImageView teletextIcon;
        ImageView actionIcon;
        ImageView adsIcon;
        TextView playerNameView;
        FrameLayout ageLimitContainer;

        public EpgInfoPresenter(Context context) {
            this.context = context;
        }

        /**
         * timersView stays null until the first bind, so both timer methods do nothing before
         * then.
         */
        public void hideTimers() {
            if (timersView != null) {
                timersView.setVisibility(View.GONE);
            }
        }

        public void showTimers(String pass, String left) {
            if (timersView != null) {
                timersView.setVisibility(View.VISIBLE);
                passView.setText(pass);
                leftView.setText(left);
            }
        }

        /**
         * Does nothing until the first bind. Channel fields are filled every time, but program
         * fields only when a current program exists.
         */
        public void update() {
            if (descriptionHolder != null) {
                titleView.setText(channel.getSubtitle());
                if (PlayerPrefs.isShowPlayer(context)) {
                    // The player name is drawn at 70% of the card title size.
                    playerNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ua.telelan.android.stb.tvplayer.release.R.dimen.card_inc_title) * .7f);
                    playerNameView.setText(channel.getPlayerType(context).getLocalName(context));
                    KeycodeViewHelper.applyFont(playerNameView, KeycodeViewHelper.FontStyle.light);
                    playerNameView.setAllCaps(true);
                    playerNameView.setVisibility(View.VISIBLE);
                } else {
                    playerNameView.setVisibility(View.GONE);
                }
                catchupIcon.setVisibility(PlayerPrefs.isCatchupIconFor(context, channel) ? View.VISIBLE : View.GONE);
                audiotrackIcon.setVisibility(PlayerPrefs.isAudiotrackIconFor(context, channel) ? View.VISIBLE : View.GONE);
                parentControlIcon.setVisibility(PlayerPrefs.isParentControlIconFor(context, channel) ? View.VISIBLE : View.GONE);
                subtitleIcon.setVisibility(PlayerPrefs.isSubtitleIconFor(context, channel) ? View.VISIBLE : View.GONE);
                teletextIcon.setVisibility(PlayerPrefs.isTeletextIconFor(context, channel) ? View.VISIBLE : View.GONE);
                actionIcon.setVisibility(PlayerPrefs.isActionIconFor(context, channel) ? View.VISIBLE : View.GONE);
                adsIcon.setVisibility(PlayerPrefs.isAdsIconFor(context, channel) ? View.VISIBLE : View.GONE);
                if (currentProgram != null) {
                    subtitleView.setText(currentProgram.getTitle());
                    dayView.setText(TimeFormatter.formatTime(currentProgram.getStart()) + " •");
                    subtitleSpacingView.setText(currentProgram.getSubtitle());
                    if (ageLimitContainer != null) {
                        View v = currentProgram.buildAgeLimitView(getActivity(), ageLimitContainer, getResources().getDimensionPixelOffset(ua.telelan.android.stb.tvplayer.release.R.dimen.card_inc_subtitle));
                        // Old content is cleared before the new age-limit view is added, so
                        // repeated updates do not stack views.
                        ageLimitContainer.removeAllViews();
                        if (v != null) {
                            ageLimitContainer.addView(v);
                            ageLimitContainer.setVisibility(View.VISIBLE);
                        } else {
                            ageLimitContainer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        @Override
        protected void onBindDescription(AbstractDetailsDescriptionPresenter.ViewHolder vh, Object item) {
            // Views are found through the title's root view because most of them sit outside the
            // description area.
            descriptionHolder = vh;
            ViewGroup holderContainer = (ViewGroup) vh.getTitle().getRootView();
            channelLogoView = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.logo_channel);
            titleView = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.title);
            subtitleView = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.subtitle);
            subtitleSpacingView = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.subtitle_spacing);
            dayView = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.day);
            leftView = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.left);
            passView = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.pass);
            timersView = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.timers);
            holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.controls_container).setBackgroundColor(backgroundColor);
            holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.playback_progress).setBackgroundColor(progressBarColor);
            LinearLayout controlBar = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.control_bar);
            controlBar.setBackgroundColor(logoBackgroundColor);
            ageLimitContainer = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.agelimit_container);

            playerNameView = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.player_name);
            catchupIcon = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.has_catchup);
            audiotrackIcon = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.has_audiotrack);
            parentControlIcon = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.has_parentcontrol);
            subtitleIcon = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.has_subtitle);
            teletextIcon = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.has_teletext);
            actionIcon = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.has_action);
            adsIcon = holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.has_ads);
            update();
            new MarqueeHelper(titleView).scheduleStart();
            new MarqueeHelper(subtitleView).scheduleStart();
            new MarqueeHelper(subtitleSpacingView).scheduleStart();
            KeycodeViewHelper.applyFont(titleView);
            KeycodeViewHelper.applyFont(subtitleSpacingView);
            KeycodeViewHelper.applyFont(subtitleView);
            // A new cycler is made on every bind, so the previous one is stopped first.
            if (logoCycler != null) {
                logoCycler.stopRotation();
            }
            // The cycler rotates logos for the channel into the logo view, at the card logo width.
            logoCycler = new LogoCycler(context, new Handler(), channelLogoView, LogoRenderer.LogoType.logo_complex_icon_channel, context.getResources().getDimensionPixelOffset(ua.telelan.android.stb.tvplayer.release.R.dimen.card_inc_logo_width));
            logoCycler.setChannel(channel);
            ViewGroup descriptionDock = (ViewGroup) holderContainer.findViewById(ua.telelan.android.stb.tvplayer.release.R.id.description_dock);
            // Zero padding and margins let the description fill its dock.
            descriptionDock.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) descriptionDock.getLayoutParams();
            layoutParams.setMarginEnd(0);
            layoutParams.setMarginStart(0);
            layoutParams.setMargins(0, 0, 0, 0);
            descriptionDock.setLayoutParams(layoutParams);
        }

    }

    /**
     * Focus moves to the orbs only while a primary transport action is selected; the return value
     * tells the caller whether focus moved.
     */
    public boolean requestControlsFocus() {
        if (controlsVisibleFlag && orbView != null) {
            orbView.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Orbs and title fade fully in or out together, and the orbs' focusability is switched with
     * them.
     */
    public void updateControlsAlpha() {
        float alpha;
        if (backPressedFlag || controlsVisibleFlag) {
            alpha = 1;
            setChildrenFocusable(true);
            orbView.animate().alpha(alpha).start();
        } else {
            alpha = 0;
            setChildrenFocusable(false);
            orbView.animate().alpha(alpha).start();
        }
        titleView.animate().alpha(alpha).start();
    }

    /**
     * Index 0 is the muted state, matching the drawable order set in setupActions.
     */
    public void updateMuteAction() {
        if (muteAction != null) {
            boolean muted = getMainActivity().getVolumeController().isMuted();
            muteAction.setIndex(muted ? 0 : 1);
            refreshSecondaryAction(muteAction);
        }
    }

    /**
     * updateEpgState runs before seekTimeMs is cleared, so the builder is set to any pending seek
     * target; seeking is then re-enabled. While paused, the hide countdown is cancelled.
     */
    public void onPlaybackReset() {
        updateEpgState();
        seekEnabled = true;
        seekTimeMs = null;
        if (!isPlaying()) {
            cancelControlsHide();
        }
    }

    /**
     * Refreshes the presenter, then shows each side panel only for a non-empty candidate, placing
     * the state icon left of the earlier subtitle and right of the next subtitle.
     */
    public void updateEpgInfoViews() {
        if (epgInfoPresenter != null) {
            epgInfoPresenter.update();
        }
        if (previousCandidate != null && prevInfoTitleView != null && !previousCandidate.isEmpty()) {
            prevInfoLayout.setVisibility(View.VISIBLE);
            prevInfoTitleView.setText(previousCandidate.getTitle());
            prevInfoSubtitleView.setText(previousCandidate.getSubtitle());
            prevInfoSubtitleView.setCompoundDrawablesWithIntrinsicBounds(getEpgStateDrawable(previousCandidate), null, null, null);
        } else if (prevInfoLayout != null) {
            prevInfoLayout.setVisibility(View.GONE);
        }
        if (nextCandidate != null && nextInfoTitleView != null && !nextCandidate.isEmpty()) {
            nextInfoLayout.setVisibility(View.VISIBLE);
            nextInfoTitleView.setText(nextCandidate.getTitle());
            nextInfoSubtitleView.setText(nextCandidate.getSubtitle());
            nextInfoSubtitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getEpgStateDrawable(nextCandidate), null);
        } else if (nextInfoLayout != null) {
            nextInfoLayout.setVisibility(View.GONE);
        }
    }

}
