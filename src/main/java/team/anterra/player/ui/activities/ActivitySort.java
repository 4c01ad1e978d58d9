/*
 * Shows a three-choice sorting menu as a guided step: by name, by number and by use. Selecting any
 * choice finishes the activity without setting a result, so the chosen id is not reported from
 * this code. On the root step a left key is rewritten as back, so it leaves the screen the same
 * way back would. The activity and its step resolve the same sort theme attribute, so both are
 * styled alike.
 */
package team.anterra.player.ui.activities;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.content.res.AppCompatResources;
import android.view.KeyEvent;

import java.util.List;

import team.anterra.player.ThemeHelper;
import team.anterra.player.util.UrlUtils;

import ua.telelan.android.stb.tvplayer.release.R;

public class ActivitySort extends LeanbackModalActivity {
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        // Left on the root step acts as back
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT &&
                fm != null && fm.getBackStackEntryCount() == 0) {
            // The original action is kept, so a left down becomes a back down and a left up a back
            // up, forming a full back press; the new event does not carry over the original's
            // timing or meta state.
            return super.dispatchKeyEvent(new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK));
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeHelper.resolveTheme(this, R.attr.styleSort, R.style.Theme_Base_Settings_Transparent));
        super.onCreate(savedInstanceState);
        // No arguments are needed; the step builds its actions from string resources.
        GuidedStepSupportFragment.addAsRoot(this, SortFragment.create(), android.R.id.content);
    }

    public static class SortFragment extends GuidedStepSupportFragment {

        public static SortFragment create() {
            return new SortFragment();
        }

        @Override
        public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            actions.add(new GuidedAction.Builder(activity)
                    .id(1)
                    .title(getResources().getString(R.string.sorting_name))
                    .editable(false)
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(2)
                    .title(getResources().getString(R.string.sorting_number))
                    .editable(false)
                    .build());
            actions.add(new GuidedAction.Builder(activity)
                    .id(3)
                    .title(getResources().getString(R.string.sorting_used))
                    .editable(false)
                    .build());
        }

        @Override
        @NonNull
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            // The title is the sorting string, with an empty description and breadcrumb and the
            // square logo as icon.
            return new GuidanceStylist.Guidance(
                    getResources().getString(R.string.sorting),
                    "",
                    "",
                    AppCompatResources.getDrawable(getActivity(), R.drawable.ic_badge_logo_square));
        }

        @Override
        public void onGuidedActionClicked(GuidedAction button) {
            // Every action ends the screen the same way; the clicked action is not inspected.
            getActivity().finish();
        }

        @Override
        public int onProvideTheme() {
            // Matches the theme set in the activity's onCreate, so the step uses the sort styling
            // too.
            return ThemeHelper.resolveTheme(getActivity(), R.attr.styleSort, R.style.Theme_Base_Settings_Transparent);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Applied in onStart, after the step's guidance views have been created.
            UrlUtils.styleGuidance(getActivity(), this.getGuidanceStylist());
        }
    }
}
