/*
 * Shows a header row, then one row per TvgIdMode in a single radio group, with the mode whose
 * ordinal was passed in checked and focused. A click pops this step and hands the picked mode to
 * the listener. The caller sets that listener after newInstance, and it is held only in a field,
 * not in the arguments.
 */
package team.anterra.player.settings.timezone;

import android.content.Context;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.channel.TvgIdMode;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Channel filters of a playlist source.
 */
public class FilterFragment {

    /**
     * Picks which channels of a playlist take their guide by tvg-id (none, the playlist's own,
     * all). Picking returns at once, so modified stays false.
     */
    public static class SourceFilterFragment extends BaseGuidedStep {

        public interface Listener {
            void onSelected(TvgIdMode mode);
        }

        public boolean modified;
        private Listener listener;

        /**
         * value is a TvgIdMode ordinal. It picks the checked row and, plus one for the header, the
         * row that gets focus.
         */
        public static SourceFilterFragment newInstance(int value) {
            SourceFilterFragment f = new SourceFilterFragment();
            Bundle args = new Bundle();
            args.putInt("value", value);
            f.setArguments(args);
            return f;
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getString(R.string.setting_source_tvgid), null,
                    getString(R.string.menu_settings_sources), null);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            Context context = getActivity();
            actions.add(ApplicationBase.createHeaderAction(context));
            // Action ids are mode ordinals, so the click handler turns an id straight back into a
            // mode with fromOrdinal. DEFAULT_CHECK_SET_ID makes the rows behave as radio buttons.
            for (TvgIdMode mode : TvgIdMode.values())
                actions.add(new GuidedAction.Builder(context).id(mode.ordinal()).title(mode.getTitle(context))
                        .icon(mode.getIcon(context)).checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                        .checked(mode.ordinal() == getArguments().getInt("value")).build());
        }

        @Override
        public void onStart() {
            super.onStart();
            // The header action sits at position 0.
            setSelectedActionPosition(getArguments().getInt("value") + 1);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // The step is popped before the listener runs, so the caller's step is back on top
            // when it updates its own row.
            getFragmentManager().popBackStack();
            if (listener != null)
                listener.onSelected(TvgIdMode.fromOrdinal((int) action.getId()));
        }
    }
}
