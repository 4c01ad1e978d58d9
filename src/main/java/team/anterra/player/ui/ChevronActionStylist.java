/*
 * Customizes leanback GuidedStep action rows. Each new row holder gets a hidden one-pixel white
 * divider and a resized chevron. Each bind then picks the chevron, dims separator and note rows,
 * applies case styling, fonts and icon dimming, and colors the focused row. Callers register
 * action ids in the sets and map below, and onBindViewHolder reads all of them on every bind.
 * onCreateView must run before rows bind, because it loads the upper-case preference and can slide
 * in a view from extraViewFactory. setFocusedAction and refreshAction ask the fragment to bind
 * rows again after such state changes.
 */
package team.anterra.player.ui;

import android.content.Context;
import android.graphics.Color;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;

import team.anterra.player.ApplicationBase;
import team.anterra.player.PlayerPrefs;
import team.anterra.player.util.KeycodeViewHelper;
import team.anterra.player.util.DeviceUtils;
import team.anterra.player.util.TextStyler;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class ChevronActionStylist extends GuidedActionsStylist {

    /**
     * Ids whose titles skip TextStyler case styling; addWideIds also adds its ids here.
     */
    HashSet<Long> fixedIds;
    private Long focusedActionId;

    /**
     * Ids whose titles use the wide font instead of the regular one.
     */
    HashSet<Long> wideTitleIds;
    /**
     * Per-action index into chevronIcons; it overrides defaultChevronIndex but not the next-level
     * icon that actions with a next step always get.
     */
    HashMap<Long, Integer> chevronIndexById;
    /**
     * Fallback index into chevronIcons for actions without a next step or their own entry; while
     * null, such actions show no chevron.
     */
    private Integer defaultChevronIndex;
    /**
     * Set by onCreateView only when extraViewFactory is non-null.
     */
    View extraView;

    public interface ViewFactory {

        public View createView(LayoutInflater inflater, ViewGroup container);
    }


    ViewFactory extraViewFactory = null;

    /**
     * Empties only the fixed and wide sets; off ids, chevron mappings, the default chevron and the
     * focused id are kept.
     */
    public void clearIds() {
        fixedIds.clear();
        wideTitleIds.clear();
    }

    /**
     * Valid indexes are 0 to 10; an index outside that range throws when a row binds. For example,
     * index 4 gives the url icon.
     */
    private static int[] chevronIcons = {
            R.drawable.ic_chevron_nextlevel,
            R.drawable.ic_chevron_input,
            R.drawable.ic_chevron_info,
            R.drawable.ic_chevron_action,
            R.drawable.ic_chevron_url,
            R.drawable.ic_chevron_rightdown,
            R.drawable.ic_chevron_rightup,
            R.drawable.ic_chevron_expand,
            R.drawable.ic_chevron_action3row,
            R.drawable.ic_chevron_sort,
            R.drawable.ic_chevron_sort_active,
    };

    private static int defaultChevron = R.drawable.ic_chevron_nextlevel;

    public void setDefaultChevron(int iconIndex) {
        defaultChevronIndex = iconIndex;
    }

    /**
     * Each id replaces any earlier entry, and int ids are widened to the long keys actions use.
     * For example, setChevronFor(4, 7, 8) gives actions 7 and 8 ic_chevron_url when they have no
     * next step.
     */
    public void setChevronFor(int iconIndex, int... ids) {
        for (int id : ids) {
            chevronIndexById.put((long) id, iconIndex);
        }
    }

    /**
     * A position of -1 (no such action) is skipped.
     */
    public void refreshAction(long actionId, GuidedStepSupportFragment fragment) {
        int position = fragment.findActionPositionById(actionId);
        if (position >= 0) {
            fragment.notifyActionChanged(position);
        }
    }

    public void addFixedIds(int... ids) {
        for (int id : ids) {
            fixedIds.add((long) id);
        }
    }

    /**
     * Wide ids also go into fixedIds, so their titles skip case styling as well.
     */
    public void addWideIds(Long... ids) {
        for (Long id : ids) {
            fixedIds.add(id);
            wideTitleIds.add(id);
        }
    }

    /**
     * Both the previous row and the new row are refreshed so their colors are bound again; ids
     * that have no row are skipped by refreshAction.
     */
    public void setFocusedAction(long actionId, GuidedStepSupportFragment fragment) {
        if (focusedActionId != null) {
            refreshAction(focusedActionId, fragment);
        }
        focusedActionId = actionId;

        refreshAction(focusedActionId, fragment);
    }

    /**
     * Ids whose icon is dimmed while their description shows the off string.
     */
    HashSet<Long> offIds;

    public void addOffIds(int... ids) {
        for (int id : ids) {
            offIds.add((long) id);
        }
    }

    /**
     * Title and description colors, used only once a focused id has been set.
     */
    int normalColor;
    int highlightColor;

    public ChevronActionStylist() {
        Context context = ApplicationBase.getAppContext();

        fixedIds = new HashSet<Long>();
        wideTitleIds = new HashSet<Long>();
        offIds = new HashSet<Long>();
        chevronIndexById = new HashMap<Long, Integer>();

        // Chevron width and height in pixels, from 18 through UrlUtils.dpToPx, applied in
        // onCreateViewHolder.
        chevronSize = UrlUtils.dpToPx(context, 18f);

        normalColor = context.getResources().getColor(R.color.guideaction_normal);
        highlightColor = context.getResources().getColor(R.color.guideaction_highlight);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, GuidedAction action) {
        super.onBindViewHolder(vh, action);
        // The title's parent is the row container that onCreateViewHolder appended the divider to.
        ViewGroup listItemWrapper = (ViewGroup) vh.getTitleView().getParent();
        Context ctx = listItemWrapper.getContext();
        if (DeviceUtils.isAndroidTv(ctx)) {

            vh.getCheckmarkView().setImageDrawable(AppCompatResources.getDrawable(ctx, R.drawable.guidestep_action_selector));
        }

        // Relies on the divider from onCreateViewHolder being the container's last child; a view
        // added after it would be treated as the divider.
        View lineView = listItemWrapper.getChildAt(listItemWrapper.getChildCount() - 1);

        // The separator row is half transparent, cannot take focus and shows the divider.
        if (action.getId() == -9223372036854775807L) { // hr

            vh.itemView.setAlpha(0.5f);
            vh.itemView.setFocusable(false);

            lineView.setAlpha(0.5f);
            lineView.setVisibility(View.VISIBLE);

        } else if (action.getId() != -9223372036854775806L) { // normal
            vh.itemView.setAlpha(1.0f);
            vh.itemView.setFocusable(true);
            // A holder that showed a note row comes back with its texts dimmed.
            vh.getTitleView().setAlpha(1.0f);
            vh.getDescriptionView().setAlpha(1.0f);

            lineView.setAlpha(1.0f);
            lineView.setVisibility(View.GONE);
        } else {  // note

            // Only the texts are dimmed, so the row's own alpha stays whatever the holder last
            // had; the row cannot take focus.
            vh.getTitleView().setAlpha(0.5f);
            vh.getDescriptionView().setAlpha(0.5f);

            lineView.setAlpha(0.5f);

            vh.itemView.setFocusable(false);
            lineView.setVisibility(View.VISIBLE);

        }

        // Actions with a next step always get the next-level icon. Otherwise an action gets its
        // own mapped index, and failing that the default index, which is never applied to the
        // separator or note ids.
        Integer chevron = null;
        if (action.hasNext()) {
            chevron = defaultChevron;
        } else {
            Integer idx = chevronIndexById.get(action.getId());
            if (idx != null) {
                chevron = chevronIcons[idx];
            } else {
                if (defaultChevronIndex != null && action.getId() != -9223372036854775807L && action.getId() != -9223372036854775806L) {
                    chevron = chevronIcons[defaultChevronIndex];
                }
            }
        }

        // Disabled actions never show a chevron, whatever was chosen.
        if (action.isEnabled() && chevron != null) {
            vh.getChevronView().setVisibility(View.VISIBLE);
            vh.getChevronView().setImageDrawable(AppCompatResources.getDrawable(vh.itemView.getContext(), chevron));
        } else {
            vh.getChevronView().setVisibility(View.GONE);
        }

        // upperCase is set in onCreateView, so the rows must be bound after the view is created.
        if (!fixedIds.contains(action.getId())) {
            TextStyler.applyStyle(vh.getTitleView(), upperCase);
        }

        // Wide ids get the wide title font; descriptions always use the wide font.
        KeycodeViewHelper.applyFont(vh.getTitleView(), wideTitleIds.contains(action.getId()) ? KeycodeViewHelper.FontStyle.wide_regular : KeycodeViewHelper.FontStyle.regular, true);

        KeycodeViewHelper.applyFont(vh.getDescriptionView(), KeycodeViewHelper.FontStyle.wide_regular, true);

        // actions listed as "off ids" get a dimmed icon while their description reads "off"
        boolean off = (vh.getDescriptionView() != null && vh.getDescriptionView().getText() != null) && offIds.contains(action.getId()) ? vh.getDescriptionView().getText().toString().equals(ctx.getString(R.string.off)) : false;
        // Operator precedence makes the ternary cover the whole && chain, so off holds only for a
        // listed id whose non-null description text equals R.string.off. Disabled actions are
        // dimmed to 0.2 as well.
        vh.getIconView().setAlpha(off || !action.isEnabled() ? 0.2f : 1.0f);

        // With no focused id set, the colors from the superclass bind are left untouched; once
        // set, every row is painted with either the highlight or the normal color.
        if (focusedActionId != null) {
            TextView textView = vh.getTitleView();
            if (action.getId() == focusedActionId) {
                textView.setTextColor(highlightColor);
                vh.getDescriptionView().setTextColor(highlightColor);
            } else {
                textView.setTextColor(normalColor);
                vh.getDescriptionView().setTextColor(normalColor);
            }
        }
    }

    boolean upperCase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup vg = (ViewGroup) super.onCreateView(inflater, container);
        // Read on each view creation, so a preference change affects rows bound after the next
        // onCreateView.
        upperCase = PlayerPrefs.isUpperCase(vg.getContext());

        if (extraViewFactory != null) {
            // The extra view is added to guidedactions_root after the actions, placed 400 px above
            // its spot, and slides down to it after a 700 ms delay.
            extraView = extraViewFactory.createView(inflater, container);

            extraView.setTranslationY(-400f);

            ViewGroup actionsRoot = (ViewGroup) vg.findViewById(R.id.guidedactions_root);
            actionsRoot.addView(extraView);

            extraView
                    .animate()
                    .translationY(0f).setStartDelay(700)
                    .start();
        }

        return vg;
    }

    int chevronSize;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        ViewHolder vh = super.onCreateViewHolder(parent);
        View lineView = new View(parent.getContext());
        // Full width, one pixel high and white; it stays hidden until a separator or note row
        // binds.
        lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        lineView.setBackgroundColor(Color.WHITE);
        lineView.setVisibility(View.GONE);
        ((ViewGroup) vh.getTitleView().getParent()).addView(lineView);

        // The chevron is forced into a square of chevronSize pixels.
        ViewGroup.LayoutParams lp = vh.getChevronView().getLayoutParams();

        lp.height = lp.width = chevronSize;

        return vh;
    }

    @Override
    protected void onEditingModeChange(final ViewHolder vh, boolean editing, boolean withTransition) {
        super.onEditingModeChange(vh, editing, withTransition);
        // The caret is moved to the end of the text in a task posted on the edit view 100 ms
        // later, not at once.
        final EditText editText = vh.getEditableTitleView();
        if (editText != null) {
            editText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editText.setSelection(editText.getText().length());
                }
            }, 100L);
        }
    }

}
