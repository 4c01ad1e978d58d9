/*
 * Offers two rows, ids 0 and 1, for a new playlist or a new EPG source. A click pops this step and
 * adds the matching edit step with source id 0, so the edit step takes this one's place on the
 * back stack.
 */
package team.anterra.player.settings.timezone;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Kinds of source the user can add.
 */
public class ProviderFragment {

    /**
     * Picks the kind of a new source, a playlist (m3u) or an EPG (xmltv), and opens its edit step
     * in place of this one.
     */
    public static class SourceTypeFragment extends BaseGuidedStep {
        public boolean modified;

        public static SourceTypeFragment newInstance() {
            return new SourceTypeFragment();
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getString(R.string.setting_source_add), null,
                    getString(R.string.menu_settings_sources), null);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            Context context = getActivity();
            actions.add(new GuidedAction.Builder(context).id(0).title(R.string.setting_source_type_playlist)
                    .icon(SourcesFragment.iconOf(context, "m3u", "P")).build());
            // Only the playlist row gets an icon.
            actions.add(new GuidedAction.Builder(context).id(1).title(R.string.setting_source_type_epg).build());
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            FragmentManager fm = getFragmentManager();
            // Popped before the add, so Back from the edit step goes to the screen beneath rather
            // than to this chooser.
            fm.popBackStack();
            // Any id other than 0 opens the EPG edit step with type E.
            GuidedStepSupportFragment.add(fm, action.getId() == 0
                    ? PlaylistFragment.SourceEditFragment.newInstance(0, "P")
                    : EpgFragment.SourceManageFragment.newInstance(0, "E"));
        }
    }
}
