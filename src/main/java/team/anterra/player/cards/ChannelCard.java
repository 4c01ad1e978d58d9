/*
 * Leanback card view for one channel: its logo through a LogoCycler, its subtitle as the name, a
 * row of feature icons and, when the EPG has data, the first listed program with a progress bar
 * and a time range. The constructor resolves colors and sizes, then calls init, which inflates the
 * layout and hands views to the two MarqueeHelpers, so init needs those fields set first. bind can
 * run many times on the same reused view; it keeps the current logo cycler while the channel stays
 * the same and otherwise builds a new one. Focus changes start or stop both marquees and swap the
 * detail background color.
 */
package team.anterra.player.cards;

import android.content.Context;
import android.os.Handler;
import androidx.leanback.widget.BaseCardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/*
 * Карточка канала с отображением текущей программы
 */

public class ChannelCard extends BaseCardView {
    private ImageView logo;
    private ViewGroup detailContainer;
    private ProgressBar progress;
    private TextView channelName;
    private View epgTimeContainer;
    private TextView epgTime;
    private TextView epgLeft;
    private View epgProgramContainer;
    private TextView channelProgram;

    /**
     * Feature indicator icons, each set to VISIBLE or GONE in bind from a per-channel PlayerPrefs
     * check.
     */
    private View hasCatchup;
    private View hasAudiotrack;
    private View hasParentcontrol;
    private ImageView hasSubtitle;
    private ImageView hasTeletext;
    private ImageView hasAction;
    private ImageView hasAds;

    private FrameLayout agelimitContainer;

    /**
     * Handler received from the caller and passed to every LogoCycler this card creates.
     */
    Handler handler;

    /**
     * The plain and selected background colors that the focus listener alternates on
     * detailContainer.
     */
    int backgroundColor;
    int selectedBackgroundColor;
    /**
     * Pixel offset handed to EpgProgram.buildAgeLimitView when the age-limit badge is built.
     */
    int subtitleOffset;

    /**
     * The logo view is sized logoWidth + logoHeight wide and logoHeight tall in init, and
     * logoWidth is also passed to LogoCycler.
     */
    int logoWidth;
    int logoHeight;

    MarqueeHelper nameFocusHelper;
    MarqueeHelper programFocusHelper;
    LogoCycler logoLoader;


    public ChannelCard(Context context, Handler handler) {
        super(context);
        setFocusable(true);
        this.handler = handler;

        backgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsBackground, R.color.base_brand_additional);
        selectedBackgroundColor = ThemeHelper.resolveColor(context, R.attr.colorCardChannelShortDetailsSelectedBackground, R.color.base_brand_selected);

        ThemeHelper.resolveColor(context, R.attr.colorSplittedText, R.color.base_highlight);
        ThemeHelper.resolveColor(context, R.attr.colorNotSplittedText, R.color.white_soft);

        subtitleOffset = context.getResources().getDimensionPixelOffset(R.dimen.card_base_subtitle);
        logoWidth = context.getResources().getDimensionPixelOffset(R.dimen.base_logo_width);
        // For example, a 230 px width gives 230 / 1.73913043478 = 132.25, truncated to 132 px.
        logoHeight = (int) (logoWidth / 1.73913043478f);
        nameFocusHelper = new MarqueeHelper();
        programFocusHelper = new MarqueeHelper();

        // Runs last because init reads logoWidth, logoHeight and both MarqueeHelpers, which must
        // already be set.
        init();
    }

    /**
     * Progress is measured in the units of the program times: max is end minus start and progress
     * is time minus start; with start 1000, end 4600 and time 2800, max is 3600 and progress 1800,
     * a half-full bar. Both differences are cast to int.
     */
    private void showProgram(EpgProgram program, Long time) {
        int duration = (int) (program.getEnd() - program.getStart());
        int progressValue = (int) (time - program.getStart());

        progress.setMax(duration);
        progress.setProgress(progressValue);
        epgTimeContainer.setVisibility(VISIBLE);
        epgTime.setText(TimeFormatter.formatDayAndDate(program.getStart()));
        epgLeft.setText(TimeFormatter.formatTimeRange(
                program.getStart(),
                program.getEnd()));
        progress.setVisibility(VISIBLE);
        epgProgramContainer.setVisibility(VISIBLE);

        channelProgram.setText(program.getTitle());
        // The age-limit view is built first and the container cleared next, so a badge left from
        // the previous binding of this reused card never stays next to the new one.
        View ageLimitView = program.buildAgeLimitView(getContext(), agelimitContainer, subtitleOffset);

        agelimitContainer.removeAllViews();

        if (ageLimitView != null) {
            agelimitContainer.setVisibility(VISIBLE);
            agelimitContainer.addView(ageLimitView);
        } else {
            // GONE drops the container's space when the program has no age limit.
            agelimitContainer.setVisibility(GONE);
        }
        // Asks for a fresh layout because the container's children and visibility may have just
        // changed.
        agelimitContainer.requestLayout();
    }

    /**
     * INVISIBLE instead of GONE keeps the space of the hidden views, so the card keeps its layout
     * when there is no EPG data.
     */
    private void hideProgram() {
        progress.setVisibility(INVISIBLE);
        channelProgram.setText("");
        epgTimeContainer.setVisibility(INVISIBLE);
        epgProgramContainer.setVisibility(INVISIBLE);
    }

    /**
     * Gaining focus schedules both marquees and sets the selected background; losing focus stops
     * them at once and restores the plain color.
     */
    View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                nameFocusHelper.scheduleStart();
                programFocusHelper.scheduleStart();

                detailContainer.setBackgroundColor(selectedBackgroundColor);
            } else {
                nameFocusHelper.stopMarquee();
                programFocusHelper.stopMarquee();

                detailContainer.setBackgroundColor(backgroundColor);
            }
        }
    };

    /**
     * Inflates the short channel layout into this card, looks up every child view and gives the
     * name and program text views to their marquee helpers.
     */
    public void init() {
        setCardType(CARD_TYPE_MAIN_ONLY);
        LayoutInflater.from(getContext()).inflate(R.layout.card_virtual_channel_short, this);
        setOnFocusChangeListener(focusListener);

        logo = (ImageView) findViewById(R.id.logo);
        // With a 230 px logoWidth and 132 px logoHeight the logo becomes 362 by 132 px.
        logo.setLayoutParams(new LinearLayout.LayoutParams(logoWidth + logoHeight, logoHeight));

        detailContainer = (ViewGroup) findViewById(R.id.detail_container);
        progress = (ProgressBar) findViewById(R.id.progress);
        channelName = (TextView) findViewById(R.id.channel_name);

        epgTimeContainer = findViewById(R.id.epg_time_container);
        epgTime = (TextView) findViewById(R.id.epg_time);
        epgLeft = (TextView) findViewById(R.id.epg_left);

        epgProgramContainer = findViewById(R.id.epg_program_container);
        agelimitContainer = (FrameLayout) findViewById(R.id.epg_agelimit_container);
        channelProgram = (TextView) findViewById(R.id.channel_program);

        hasCatchup = findViewById(R.id.has_catchup);
        hasAudiotrack = findViewById(R.id.has_audiotrack);
        hasParentcontrol = findViewById(R.id.has_parentcontrol);
        hasSubtitle = (ImageView) findViewById(R.id.has_subtitle);
        hasTeletext = (ImageView) findViewById(R.id.has_teletext);
        hasAction = (ImageView) findViewById(R.id.has_action);
        hasAds = (ImageView) findViewById(R.id.has_ads);

        nameFocusHelper.setTextView(channelName);
        programFocusHelper.setTextView(channelProgram);
        KeycodeViewHelper.applyFont(this);
    }

    /**
     * Refreshes the logo, name, indicator icons and program area for a channel item; the EPG may
     * be null, which hides the program area.
     */
    public void bind(ShortChannelItem channelItem, EpgBuilder epg) {
        Context ctx = getContext();
        ChannelCopy channel = channelItem.getChannel();

        // A new cycler is created when there is none or when isSameChannel reports false for the
        // new channel.
        if (logoLoader == null || (logoLoader != null && logoLoader.getChannel().isSameChannel(channel) == false)) {
            logoLoader = new LogoCycler(ctx, handler, logo, LogoRenderer.LogoType.logo_complex_icon_channel, logoWidth);
            logoLoader.setChannel(channel);
        }
        channelName.setText(channel.getSubtitle());

        // Each icon asks PlayerPrefs separately with the context and channel; GONE collapses the
        // icons that are not shown.
        hasCatchup.setVisibility(PlayerPrefs.isCatchupIconFor(ctx, channel) ? VISIBLE : GONE);
        hasAudiotrack.setVisibility(PlayerPrefs.isAudiotrackIconFor(ctx, channel) ? VISIBLE : GONE);
        hasParentcontrol.setVisibility(PlayerPrefs.isParentControlIconFor(ctx, channel) ? VISIBLE : GONE);
        hasSubtitle.setVisibility(PlayerPrefs.isSubtitleIconFor(ctx, channel) ? VISIBLE : GONE);
        hasTeletext.setVisibility(PlayerPrefs.isTeletextIconFor(ctx, channel) ? VISIBLE : GONE);
        hasAction.setVisibility(PlayerPrefs.isActionIconFor(ctx, channel) ? VISIBLE : GONE);
        hasAds.setVisibility(PlayerPrefs.isAdsIconFor(ctx, channel) ? VISIBLE : GONE);

        ArrayList<EpgProgram> programs = null;

        if (epg != null) {
            // Programs are looked up by the channel id converted to a string.
            programs = epg.getPrograms(channel.getId().toString());
        }
        // Only the first program in the list is shown, measured against the EPG time source's
        // current time; a null or empty list hides the program views.
        if (programs != null && programs.size() > 0) {
            showProgram(programs.get(0), epg.getTimeSource().getCurrentTime());
        } else {
            hideProgram();
        }
    }
}
