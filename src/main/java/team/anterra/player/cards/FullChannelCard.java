/*
 * Renders a channel card with its number, name, cycling logo, the on-air program's title, times,
 * progress and age-limit icons, and per-channel feature icons. bindChannel stores the channel and
 * EPG source in one reusable EpgUpdater and posts it to the shared handler, so the view work
 * happens later in run() on that handler's thread. Each post reads whichever data was stored last,
 * and run() writes the program it found back into ChannelItem.currentProgram. Focus changes start
 * or stop the marquees on the name and program title, and recycle stops the logo animation of a
 * card being replaced.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.os.Handler;
import androidx.leanback.widget.BaseCardView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import team.anterra.player.PlayerPrefs;
import team.anterra.player.ThemeHelper;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.epg.EpgBuilder;
import team.anterra.player.epg.EpgProgram;
import team.anterra.player.ui.LogoCycler;
import team.anterra.player.ui.LogoRenderer;
import team.anterra.player.ui.MarqueeHelper;
import team.anterra.player.util.KeycodeViewHelper;
import team.anterra.player.util.TimeFormatter;
import ua.telelan.android.stb.tvplayer.release.R;

public class FullChannelCard extends BaseCardView {
    private Handler handler;
    private TextView numberView;
    private TextView nameView;
    private ImageView logoView;
    private ImageView catchupIcon;
    private ImageView audioIcon;
    private ImageView parentalIcon;
    private ImageView subtitleIcon;
    private ImageView teletextIcon;
    private ImageView actionIcon;
    private ImageView adsIcon;
    private LinearLayout epgContainer;
    private LinearLayout epgTimeContainer;
    private TextView epgTitle;
    private TextView epgStart;
    private TextView epgEnd;
    private TextView epgLeft;
    private ProgressBar progressBar;
    private TextView epgDay;
    private View epgList;
    private LogoCycler logoLoader;

    /**
     * One runnable per card; every bindChannel posts this same instance, so each run shows the
     * most recently stored channel.
     */
    EpgUpdater epgUpdater = new EpgUpdater();
    /**
     * Placeholders only; init replaces both with helpers bound to the name and program title
     * views.
     */
    MarqueeHelper nameMarquee = new MarqueeHelper();
    MarqueeHelper epgTitleMarquee = new MarqueeHelper();
    private FrameLayout ageLimitContainer;

    public FullChannelCard(Context context, Handler handler) {
        super(context);
        setFocusable(true);
        this.handler = handler;
        init();
        // Number color for channels with multiple episodes versus all others, resolved from theme
        // attributes with color resources as fallbacks.
        highlightColor = ThemeHelper.resolveColor(context, R.attr.colorSplittedText, R.color.base_highlight);
        dimColor = ThemeHelper.resolveColor(context, R.attr.colorNotSplittedText, R.color.white_soft);

        subtitleSize = context.getResources().getDimensionPixelOffset(R.dimen.card_base_subtitle);
        // Number text size scales with the logo height, e.g. a 52px logo gives 52 / 2.6 = 20px,
        // truncated to int.
        numberTextSize = (int) ((context.getResources().getDimensionPixelSize(R.dimen.card_base_logo_height)) / 2.6f);
    }

    /**
     * Static, so all cards share these sizes; each constructor rewrites them from the same
     * resources.
     */
    static int numberTextSize;
    static int subtitleSize;
    int dimColor;
    int highlightColor;
    /**
     * Marquee runs only while the card is focused; losing focus stops both so unfocused cards stay
     * still.
     */
    OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                nameMarquee.scheduleStart();
                epgTitleMarquee.scheduleStart();
            } else {
                nameMarquee.stopMarquee();
                epgTitleMarquee.stopMarquee();
            }
        }
    };

    private class EpgUpdater implements Runnable {
        public ChannelItem channel;
        EpgBuilder epgSource;

        /**
         * Stores the data the next run() will show; bindChannel calls this just before posting.
         */
        public synchronized void update(ChannelItem channel, EpgBuilder epgSource) {
            this.channel = channel;
            this.epgSource = epgSource;
        }


        @Override
        public void run() {
            // Needs update() to have set a channel first; a null epgSource is allowed and leads to
            // hideEpg.
            ChannelCopy item = channel.getChannel();
            Context context = catchupIcon.getContext();
            logoLoader.setChannel(item);
            numberView.setText(item.getTitle());
            numberView.setTextColor(item.hasMultipleEpisodes() ? highlightColor : dimColor);

            nameView.setText(item.getSubtitle());
            numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberTextSize);

            ArrayList<EpgProgram> programs = null;
            if (epgSource != null) {
                // Programs are looked up by the channel id as a string.
                programs = epgSource.getPrograms(item.getId().toString());
            }
            // Only the first program of the list is shown, and only while it is on air.
            if (programs != null && programs.size() > 0 && programs.get(0).contains(epgSource.getTimeSource().getCurrentTime())) {
                EpgProgram program = programs.get(0);
                bindProgram(program, epgSource.getTimeSource().getCurrentTime());
                // Writes the live program back into the item so getCurrentProgram reports what the
                // card shows, or null when nothing is on air.
                channel.currentProgram = program;
            } else {
                hideEpg();
                channel.currentProgram = null;
            }
            // The catch-up list indicator follows the global EPG list setting, while each feature
            // icon below depends on per-channel preferences.
            epgList.setVisibility(channel.hasCatchup() ? VISIBLE : GONE);
            catchupIcon.setVisibility(PlayerPrefs.isCatchupIconFor(context, item) ? VISIBLE : GONE);
            audioIcon.setVisibility(PlayerPrefs.isAudiotrackIconFor(context, item) ? VISIBLE : GONE);
            parentalIcon.setVisibility(PlayerPrefs.isParentControlIconFor(context, item) ? VISIBLE : GONE);
            subtitleIcon.setVisibility(PlayerPrefs.isSubtitleIconFor(context, item) ? VISIBLE : GONE);
            teletextIcon.setVisibility(PlayerPrefs.isTeletextIconFor(context, item) ? VISIBLE : GONE);
            actionIcon.setVisibility(PlayerPrefs.isActionIconFor(context, item) ? VISIBLE : GONE);
            adsIcon.setVisibility(PlayerPrefs.isAdsIconFor(context, item) ? VISIBLE : GONE);
        }
    }

    /**
     * Fills title, start and end times, day, progress and time left at the instant now. Example:
     * start 10:00, end 11:00, now 10:15 gives max 3,600,000 ms, progress 900,000 ms and left
     * (3,600,000 − 900,000) / 1000 = 2700 seconds, passed on to be shown as hours and minutes.
     */
    private void bindProgram(EpgProgram program, Long now) {
        epgContainer.setVisibility(View.VISIBLE);
        epgTimeContainer.setVisibility(View.VISIBLE);
        epgTitle.setText(program.getTitle());
        epgStart.setText(TimeFormatter.formatTime(program.getStart()));
        epgEnd.setText(TimeFormatter.formatTime(program.getEnd()));

        epgDay.setText(TimeFormatter.formatDayAndDate(program.getStart()) + " " + "\u2022");
        // Durations are cast to int milliseconds, which holds spans up to about 24.8 days.
        int totalDuration = (int) (program.getEnd() - program.getStart());
        int currentDuration = (int) (now - program.getStart());
        long left = (totalDuration - currentDuration) / 1000L;
        progressBar.setMax(totalDuration);
        progressBar.setProgress(currentDuration);
        epgLeft.setText(TimeFormatter.formatHoursMinutes(left));

        View iconsView = program.buildAgeLimitView(getContext(), ageLimitContainer, subtitleSize);

        // The age-limit view may be null, meaning nothing to show; the container is emptied first
        // so a reused card does not keep an earlier program's icons.
        ageLimitContainer.removeAllViews();

        if (iconsView != null) {
            ageLimitContainer.setVisibility(View.VISIBLE);
            ageLimitContainer.addView(iconsView);
        } else {
            ageLimitContainer.setVisibility(View.GONE);
        }

        // Asks for a new layout pass so the container resizes after its child changed.
        ageLimitContainer.requestLayout();
    }

    /**
     * Hides the program rows and age-limit icons when no program is on air; the title and time
     * texts keep their old values while hidden.
     */
    private void hideEpg() {
        ageLimitContainer.setVisibility(View.GONE);
        epgContainer.setVisibility(View.GONE);
        epgTimeContainer.setVisibility(View.GONE);
    }


    /**
     * Inflates the layout into this card and looks up the child views; must run before any bind,
     * since run() and bindProgram use these fields without null checks.
     */
    public void init() {
        setCardType(CARD_TYPE_MAIN_ONLY);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.card_virtual_channel, this);
        setOnFocusChangeListener(focusListener);
        numberView = findViewById(R.id.channel_number);
        nameView = findViewById(R.id.channel_name);
        logoView = findViewById(R.id.channel_logo);

        catchupIcon = findViewById(R.id.has_catchup);
        audioIcon = findViewById(R.id.has_audiotrack);
        parentalIcon = findViewById(R.id.has_parentcontrol);
        subtitleIcon = findViewById(R.id.has_subtitle);
        teletextIcon = findViewById(R.id.has_teletext);
        actionIcon = findViewById(R.id.has_action);
        adsIcon = findViewById(R.id.has_ads);

        epgContainer = findViewById(R.id.epg_container);
        epgTimeContainer = findViewById(R.id.epg_time_container);
        epgTitle = findViewById(R.id.epg_title);
        epgStart = findViewById(R.id.epg_start);
        epgEnd = findViewById(R.id.epg_end);
        epgLeft = findViewById(R.id.epg_left);
        progressBar = findViewById(R.id.progress);
        epgDay = findViewById(R.id.epg_day);
        epgList = findViewById(R.id.epg_list);

        ageLimitContainer = findViewById(R.id.epg_agelimit_container);


        nameMarquee = new MarqueeHelper(nameView);
        epgTitleMarquee = new MarqueeHelper(epgTitle);

        // The logo cycler shares the card's handler and is sized from the base logo width.
        logoLoader = new LogoCycler(getContext(), handler, logoView, LogoRenderer.LogoType.logo_icon, getContext().getResources().getDimensionPixelOffset(R.dimen.base_logo_width));
        // Fonts are applied to the whole inflated tree at once.
        KeycodeViewHelper.applyFont(root);
    }

    /**
     * Shows the placeholder logo only when the channel changes, so rebinding the same channel does
     * not flash the logo. The first bind has no stored channel and takes the placeholder path; an
     * exception in the comparison is printed and ignored so the update is still posted.
     */
    public void bindChannel(ChannelItem channel, EpgBuilder epgSource) {
        try {
            if (epgUpdater == null || epgUpdater.channel == null || !epgUpdater.channel.channel.isSameChannel(channel.channel)) {
                logoLoader.showPlaceholder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        epgUpdater.update(channel, epgSource);
        handler.post(epgUpdater);
    }

    /**
     * Stops animation and logo rotation on the card passed in, not on this one; null does nothing.
     */
    public void recycle(FullChannelCard previous) {
        if (previous != null) {
            previous.logoView.clearAnimation();
            if (previous.logoLoader != null) {
                previous.logoLoader.stopRotation();
            }
        }
    }

}
