/*
 * Shows a leanback guided step listing one checkable choice per title, with the guidance panel
 * (title, description, overtitle, icon) and the content description taken from the fragment
 * arguments. The static factories pack every input into the argument bundle. onCreateActions and
 * onCreateGuidance read that bundle back, and onStart moves the selection to the currently chosen
 * item. A click closes the step by popping the back stack and reports the chosen index, plus the
 * whole argument bundle, to the listener given to setActionListener.
 */
package team.anterra.player.guidance;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.BackgroundUtils;
import team.anterra.player.settings.timezone.BaseGuidedStep;

public class ActionListFragment extends BaseGuidedStep {

    /**
     * Receives the index of the picked title and the fragment's arguments, which still carry any
     * extra keys the caller passed in args to the factory.
     */
    public interface OnActionChosenListener {
        void onActionChosen(int type, Bundle arguments);
    }

    /**
     * Builds a two-entry list from BackgroundUtils.getBooleanTitles(). A value of true preselects
     * index 0 and false preselects index 1.
     */
    public static ActionListFragment newInstanceWithChoice(String overtitle, String title, String titleDesc, String desc, Integer icon,
                                                           Integer titleTextStyle, Boolean value, Bundle args) {
        return newInstance(overtitle, title, titleDesc, desc, icon, titleTextStyle, BackgroundUtils.getBooleanTitles(),
                null, null, value ? 0 : 1, args);
    }

    public static ActionListFragment newInstanceWithTitles(String overtitle, String title, String titleDesc, String desc, Integer icon,
                                                           Integer titleTextStyle, String[] titles, Integer value, Bundle args) {
        return newInstance(overtitle, title, titleDesc, desc, icon, titleTextStyle, titles, null, null, value, args);
    }

    /**
     * Caller args are copied first, so the named keys written after them override any same-named
     * entries in args. Only non-null inputs are stored, except titles, which is always written.
     * descriptions and arricon are read by index alongside titles, so each needs at least as many
     * entries as titles.
     */
    public static ActionListFragment newInstance(String overtitle, String title, String titleDesc, String desc, Integer icon, Integer titleTextStyle,
                                                 String[] titles, String[] descriptions, int[] arricon, Integer value, Bundle args) {
        ActionListFragment fragment = new ActionListFragment();
        Bundle bundle = new Bundle();
        if (args != null)
            bundle.putAll(args);
        if (overtitle != null)
            bundle.putString("overtitle", overtitle);
        if (title != null)
            bundle.putString("title", title);
        if (titleDesc != null)
            bundle.putString("title_desc", titleDesc);
        if (desc != null)
            bundle.putString("content_desc", desc);
        if (icon != null)
            bundle.putInt("icon", icon);
        if (titleTextStyle != null)
            bundle.putInt("style", titleTextStyle);
        if (value != null)
            bundle.putInt("value", value);
        if (descriptions != null)
            bundle.putStringArray("descriptions", descriptions);
        bundle.putStringArray("titles", titles);
        if (arricon != null)
            bundle.putIntArray("arricon", arricon);
        fragment.setArguments(bundle);
        return fragment;
    }
    /**
     * Called from onGuidedActionClicked without a null check, so it has to be set before the list
     * can be clicked.
     */
    private OnActionChosenListener actionListener;
    String[] titles;

    public void setActionListener(OnActionChosenListener listener) {
        actionListener = listener;
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        Bundle args = getArguments();
        titles = args.getStringArray("titles");
        int[] arricon = args.containsKey("arricon") ? args.getIntArray("arricon") : null;
        Drawable defaultIcon = null;
        // The header action takes list position 0, so title i sits at position i + 1; onStart
        // relies on this offset.
        actions.add(ApplicationBase.createHeaderAction(context));
        // Without a value key the first title is checked. All actions share DEFAULT_CHECK_SET_ID,
        // so leanback treats them as one radio group where only one item is checked at a time.
        int value = getArguments().containsKey("value") ? getArguments().getInt("value") : 0;
        if (getArguments().containsKey("descriptions")) {
            String[] descriptions = getArguments().getStringArray("descriptions");
            for (int i = 0; i < titles.length; i++) {
                // Each action id is its title index, which is what the listener receives on click.
                // When arricon is present, arricon[i] is the drawable resource for title i;
                // otherwise the action has no icon.
                Drawable icon = (arricon == null) ? defaultIcon : AppCompatResources.getDrawable(context, arricon[i]);
                actions.add(new GuidedAction.Builder(context)
                        .id(i)
                        .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                        .checked(i == value)
                        .icon(icon)
                        .title(titles[i])
                        .description(descriptions[i])
                        .build());
            }
        } else {
            // Same construction as the branch above, but without description lines.
            for (int i = 0; i < titles.length; i++) {
                Drawable icon = (arricon == null) ? defaultIcon : AppCompatResources.getDrawable(context, arricon[i]);
                actions.add(new GuidedAction.Builder(context)
                        .id(i)
                        .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                        .checked(i == value)
                        .icon(icon)
                        .title(titles[i])
                        .build());
            }
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedState) {
        Bundle args = getArguments();

        // The icon key holds a drawable resource id; the -1 default is never reached because the
        // key is checked first.
        Drawable icon = args.containsKey("icon") ? AppCompatResources.getDrawable(getActivity(), args.getInt("icon", -1)) : null;
        String overtitle = args.containsKey("overtitle") ? args.getString("overtitle") : null;
        String title = args.containsKey("title") ? args.getString("title") : null;
        String titleDesc = args.containsKey("title_desc") ? args.getString("title_desc") : null;
        return new GuidanceStylist.Guidance(title, titleDesc, overtitle, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // popBackStack only schedules the pop, so the listener below still runs while this
        // fragment is attached.
        getFragmentManager().popBackStack();
        actionListener.onActionChosen((int)action.getId(), getArguments());
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // Adds 1 to skip the header action, so a value of 2 selects list position 3, the third
        // title. Without a value, position 1 (the first title) is selected, matching the default
        // check.
        if (args.containsKey("value")) {
            setSelectedActionPosition(args.getInt("value") + 1);
        } else {
            setSelectedActionPosition(1);
        }
        // content_desc comes from the factory's desc argument and becomes the step's content
        // description; it is not shown in the guidance panel.
        if (args.containsKey("content_desc")) {
            setContentDescription(args.getString("content_desc"));
        }
    }
}
