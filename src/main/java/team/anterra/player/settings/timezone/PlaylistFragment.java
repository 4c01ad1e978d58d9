/*
 * Holds the channel reload used after source changes and the edit step for a single source. The
 * step reads its row from the sources table when the actions are built. It keeps the user's edits
 * in the actions and the mode field, and writes only on Save or Delete; each of these then reloads
 * and pops the step. ProviderFragment opens it with id 0 and type P for a new playlist, and
 * EpgFragment reuses it with its own reload.
 */
package team.anterra.player.settings.timezone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import team.anterra.player.ContentLoader;
import team.anterra.player.PlaylistDatabase;
import team.anterra.player.channel.TvgIdMode;
import team.anterra.player.util.ToastHelper;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Playlist sources of the sources screen.
 */
public class PlaylistFragment {

    /**
     * Reads the playlist sources again and rebuilds the channel list, off the main thread; then the
     * launcher shows the new list.
     */
    static void reloadPlaylists(Context activity) {
        // Keeps the application context, not the activity, because the work below can outlast the
        // step and its activity.
        final Context context = activity.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // Channels are parsed before the virtual playlist is rebuilt, and the broadcast is
            // sent only after both are done.
            ContentLoader.parseChannels(context);
            ContentLoader.rebuildVirtualPlaylist(context);
            ContentLoader.sendRebuildBroadcast(context);
        });
    }

    /**
     * Edits one source of base.db (a new one when the id is 0): name, address, enabled and, for a
     * playlist, the tvg-id mode. Edits are kept in the step until Save; while there are unsaved
     * edits, modified is true and the sources screen keeps LEFT from leaving the step.
     */
    public static class SourceEditFragment extends BaseGuidedStep {
        /**
         * Action ids. TVGID exists only for playlists, and DELETE only for a source already
         * stored.
         */
        static final int NAME = 1, URL = 2, ENABLE = 3, TVGID = 4, SAVE = 5, DELETE = 6;

        public boolean modified;
        /**
         * Starts at the default mode. It is replaced from the stored row in onCreateActions when
         * the source exists, and later by the filter step's listener.
         */
        TvgIdMode mode = TvgIdMode.defaultMode();

        public static SourceEditFragment newInstance(long sourceId, String type) {
            return withArgs(new SourceEditFragment(), sourceId, type);
        }

        /**
         * Generic, so subclasses such as EpgFragment.SourceManageFragment get the same arguments
         * and receive their own type back. An id of 0 means a new source.
         */
        static <T extends SourceEditFragment> T withArgs(T f, long sourceId, String type) {
            Bundle args = new Bundle();
            args.putLong("id", sourceId);
            args.putString("type", type);
            f.setArguments(args);
            return f;
        }

        long sourceId() {
            return getArguments().getLong("id");
        }

        String type() {
            return getArguments().getString("type");
        }

        /**
         * Types P and PO both count as playlists. Anything else, such as E, is handled as an EPG
         * source.
         */
        boolean isPlaylist() {
            return type().startsWith("P");
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getString(isPlaylist() ? R.string.setting_source_type_playlist : R.string.setting_source_type_epg),
                    null, getString(R.string.menu_settings_sources),
                    SourcesFragment.iconOf(getActivity(), isPlaylist() ? "m3u" : "xmltv", type()));
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            Context context = getActivity();
            String name = "", url = "";
            boolean enabled = true;
            // For id 0 no row matches, so the defaults stay: empty name and address, enabled, and
            // the default tvg-id mode.
            Cursor c = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery(
                    "SELECT name, url, enable, mode_tvgid FROM sources WHERE id_source=?", new String[]{String.valueOf(sourceId())});
            if (c.moveToFirst()) {
                name = c.getString(0);
                url = c.getString(1);
                enabled = c.getInt(2) == 1;
                mode = TvgIdMode.fromCode(c.getString(3));
            }
            c.close();
            actions.add(text(context, NAME, R.string.setting_source_name, name));
            actions.add(text(context, URL, R.string.setting_source_url, url));
            actions.add(new GuidedAction.Builder(context).id(ENABLE).title(R.string.setting_source_enable)
                    .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).checked(enabled).build());
            if (isPlaylist())
                actions.add(new GuidedAction.Builder(context).id(TVGID).title(R.string.setting_source_tvgid)
                        .description(mode.getTitle(context)).hasNext(true).build());
            actions.add(new GuidedAction.Builder(context).id(SAVE).title(R.string.setting_source_save).build());
            // A source that has not been stored yet cannot be deleted, so this row appears only
            // once the source has an id.
            if (sourceId() != 0)
                actions.add(new GuidedAction.Builder(context).id(DELETE).title(R.string.setting_source_delete).build());
        }

        /**
         * The value goes into both the shown description and the edit text, so the field opens
         * holding the current value.
         */
        static GuidedAction text(Context context, int id, int title, String value) {
            return new GuidedAction.Builder(context).id(id).title(title).description(value)
                    .descriptionEditable(true).editDescription(value).build();
        }

        /**
         * Reads the edit text, not the shown description, and trims it. An unset edit text counts
         * as empty.
         */
        String valueOf(int id) {
            CharSequence s = findActionById(id).getEditDescription();
            return s == null ? "" : s.toString().trim();
        }

        /**
         * Marks the step as changed and copies the edit into the description so the row shows it.
         * Returning ACTION_ID_CURRENT keeps focus on this row instead of moving to the next one.
         */
        @Override
        public long onGuidedActionEditedAndProceed(GuidedAction action) {
            modified = true;
            action.setDescription(action.getEditDescription());
            return GuidedAction.ACTION_ID_CURRENT;
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            final Context context = getActivity();
            // Clicks on NAME and URL match no case, so they do nothing here; those rows change
            // only through editing.
            switch ((int) action.getId()) {
                case ENABLE:
                    modified = true;
                    break;
                case TVGID:
                    // The filter step opens on the current mode. Its listener updates mode, marks
                    // the step as changed and redraws this row; nothing is written until Save.
                    FilterFragment.SourceFilterFragment filter = FilterFragment.SourceFilterFragment.newInstance(mode.ordinal());
                    filter.setListener(m -> {
                        mode = m;
                        modified = true;
                        action.setDescription(m.getTitle(context));
                        notifyActionChanged(findActionPositionById(TVGID));
                    });
                    // Added on top of this step, which stays on the back stack and receives the
                    // pick after the filter pops itself.
                    GuidedStepSupportFragment.add(getFragmentManager(), filter);
                    break;
                case SAVE:
                    // A source without an address is refused and the step stays open.
                    if (TextUtils.isEmpty(valueOf(URL))) {
                        ToastHelper.show(context, R.string.toast_source_empty_url);
                        return;
                    }
                    // save writes the row and reloads first; only then is the flag cleared and the
                    // step popped.
                    save(context);
                    modified = false;
                    getFragmentManager().popBackStack();
                    break;
                case DELETE: {
                    // The source's channels are deleted before the source row itself, both matched
                    // by the same id.
                    SQLiteDatabase db = PlaylistDatabase.getInstance(context).getWritableDatabase();
                    String[] id = {String.valueOf(sourceId())};
                    db.delete("channels", "id_source=?", id);
                    db.delete("sources", "id_source=?", id);
                    // Cleared so the sources screen does not hold the step open for edits that are
                    // being discarded.
                    modified = false;
                    reload(context);
                    getFragmentManager().popBackStack();
                    break;
                }
            }
        }

        /**
         * Builds one row from the edited actions and the mode field. A new source is inserted; an
         * existing one is updated.
         */
        void save(Context context) {
            SQLiteDatabase db = PlaylistDatabase.getInstance(context).getWritableDatabase();
            ContentValues cv = new ContentValues();
            String url = valueOf(URL);
            String name = valueOf(NAME);
            // An empty name falls back to the address, so a source saved with only an address is
            // listed under that address.
            cv.put("name", TextUtils.isEmpty(name) ? url : name);
            cv.put("url", url);
            cv.put("enable", findActionById(ENABLE).isChecked() ? 1 : 0);
            if (isPlaylist())
                cv.put("mode_tvgid", mode.getCode());
            // A new source also gets its id as its priority, its type from the arguments, and a
            // typeapi that follows the kind: m3u for a playlist, xmltv otherwise.
            if (sourceId() == 0) {
                long id = PlaylistDatabase.getNextSourceId(context);
                cv.put("id_source", id);
                cv.put("priority", id);
                cv.put("type", type());
                cv.put("typeapi", isPlaylist() ? "m3u" : "xmltv");
                cv.put("visible", 1);
                db.insert("sources", null, cv);
                // Storing the new id in the arguments makes any later save from this step update
                // that row instead of inserting a second one.
                getArguments().putLong("id", id);
            } else {
                db.update("sources", cv, "id_source=?", new String[]{String.valueOf(sourceId())});
            }
            reload(context);
        }

        /**
         * Called after both save and delete. The EPG edit step overrides it to reload EPG sources
         * instead.
         */
        void reload(Context context) {
            reloadPlaylists(context);
        }
    }
}
