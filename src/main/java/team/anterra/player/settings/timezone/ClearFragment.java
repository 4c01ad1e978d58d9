/*
 * Shows a confirm step with the cache title and description and two buttons, OK and Cancel. OK
 * empties the image caches through CacheCleaner.clean and shows a toast; either button then closes
 * the guided steps.
 */
package team.anterra.player.settings.timezone;

import android.os.Bundle;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import team.anterra.player.util.ToastHelper;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Confirm step of the cache cleaner: OK empties the image caches through CacheCleaner and closes.
 */
public class ClearFragment extends BaseGuidedStep {

    public static ClearFragment create() {
        return new ClearFragment();
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.menu_settings_cache), getString(R.string.setting_clear_description),
                getString(R.string.menu_settings), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_settings));
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // Both actions use the library's stock OK and Cancel ids and titles, so the click handler
        // compares only against ACTION_ID_OK.
        actions.add(new GuidedAction.Builder(getActivity()).clickAction(GuidedAction.ACTION_ID_OK).build());
        actions.add(new GuidedAction.Builder(getActivity()).clickAction(GuidedAction.ACTION_ID_CANCEL).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == GuidedAction.ACTION_ID_OK) {
            CacheCleaner.clean(getActivity());
            ToastHelper.show(getActivity(), R.string.toast_cache_cleared);
        }
        // Runs for both buttons, so Cancel also ends the guided steps rather than popping back a
        // single step.
        finishGuidedStepSupportFragments();
    }
}
