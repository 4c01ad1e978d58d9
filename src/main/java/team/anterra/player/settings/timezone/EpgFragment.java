package team.anterra.player.settings.timezone;

import android.content.Context;

import team.anterra.player.ContentLoader;

/**
 * EPG sources of the sources screen.
 */
public class EpgFragment {

    /**
     * Edits one EPG source (name, address, enabled) like a playlist source; saving or removing it
     * reloads the EPG sources.
     */
    public static class SourceManageFragment extends PlaylistFragment.SourceEditFragment {

        public static SourceManageFragment newInstance(long sourceId, String type) {
            // Arguments are the same as for a playlist source edit.
            return withArgs(new SourceManageFragment(), sourceId, type);
        }

        @Override
        void reload(Context context) {
            // Only the EPG sources are reloaded after save or removal.
            ContentLoader.reloadEpgSources(context);
        }
    }
}
