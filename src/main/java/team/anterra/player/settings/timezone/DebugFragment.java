/*
 * Shows four rows: two checkboxes that write the logging and debug-message flags to PlayerPrefs on
 * each click, an info-only crash-report summary, and a row that starts the key-code activity. The
 * title passed to create becomes the guidance breadcrumb through the arguments bundle.
 */
package team.anterra.player.settings.timezone;

import android.content.Context;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import team.anterra.player.PlayerPrefs;
import team.anterra.player.ui.activities.ActivityKeycodes;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Debug screen: logging and debug messages on or off, the last crash report and the key-code
 * test.
 */
public class DebugFragment extends BaseGuidedStep {
    /**
     * Action ids. CRASH is info-only, so the click handler has no branch for it.
     */
    static final int LOGGING = 1, MESSAGES = 2, CRASH = 3, KEYCODES = 4;

    /**
     * The title is kept in the arguments rather than a field, so a recreated fragment still has
     * it.
     */
    public static DebugFragment create(String title) {
        DebugFragment f = new DebugFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.menu_settings_debug), null, getArguments().getString("title"), null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        Context context = getActivity();
        actions.add(new GuidedAction.Builder(context).id(LOGGING).title(R.string.setting_logging)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).checked(PlayerPrefs.isLogging(context)).build());
        actions.add(new GuidedAction.Builder(context).id(MESSAGES).title(R.string.setting_debug_messages)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).checked(PlayerPrefs.isDebugMessages(context)).build());
        // The summary is read once, when the actions are built. A crash after that appears only
        // when the step is opened again.
        actions.add(new GuidedAction.Builder(context).id(CRASH).title(R.string.setting_crash_report)
                .description(PlayerPrefs.getCrashReportSummary(context)).infoOnly(true).build());
        actions.add(new GuidedAction.Builder(context).id(KEYCODES).title(R.string.setting_debug_keycode)
                .description(R.string.setting_debug_keycode_presskey).build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // A checkbox is already toggled when this runs, so isChecked gives the new state, which is
        // stored at once.
        if (action.getId() == LOGGING)
            PlayerPrefs.setLogging(getActivity(), action.isChecked());
        else if (action.getId() == MESSAGES)
            PlayerPrefs.setDebugMessages(getActivity(), action.isChecked());
        else if (action.getId() == KEYCODES)
            ActivityKeycodes.start(getActivity());
    }
}
