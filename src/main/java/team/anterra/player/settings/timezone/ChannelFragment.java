/*
 * Lists the playlist sources (type P or PO) from the sources table, in priority order, as
 * checkboxes that start from the enable column. On Save it writes every box back to that column,
 * starts a channel reload off the main thread and leaves the step.
 */
package team.anterra.player.settings.timezone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

import team.anterra.player.PlaylistDatabase;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Which sources give the channel list.
 */
public class ChannelFragment {

    /**
     * Checks the playlist sources whose channels are shown; Save stores the choice and reloads the
     * channels. Unsaved changes set modified.
     */
    public static class SourceSelectFragment extends BaseGuidedStep {
        /**
         * Id of the Save action. Every other action here carries a source's id_source, and both
         * click paths use this value to tell Save apart.
         */
        static final long SAVE = -100;

        public boolean modified;

        public static SourceSelectFragment newInstance() {
            return new SourceSelectFragment();
        }

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new GuidanceStylist.Guidance(getString(R.string.setting_source_select), null,
                    getString(R.string.menu_settings_sources), null);
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            Context context = getActivity();
            // Columns are read by index: 0 id_source, 1 name, 2 url, 3 enable, 4 typeapi, 5 type.
            // typeapi and type pick the icon, and enable equal to 1 checks the box.
            Cursor c = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery(
                    "SELECT id_source, name, url, enable, typeapi, type FROM sources WHERE type=? OR type=? ORDER BY priority", new String[]{"P", "PO"});
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                actions.add(new GuidedAction.Builder(context).id(c.getLong(0)).title(c.getString(1)).description(c.getString(2))
                        .icon(SourcesFragment.iconOf(context, c.getString(4), c.getString(5)))
                        .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).checked(c.getInt(3) == 1).build());
            c.close();
            actions.add(new GuidedAction.Builder(context).id(SAVE).title(R.string.setting_source_save).build());
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // Any other click only toggles a checkbox inside the step. Nothing reaches the
            // database until Save.
            if (action.getId() != SAVE) {
                modified = true;
                return;
            }
            SQLiteDatabase db = PlaylistDatabase.getInstance(getActivity()).getWritableDatabase();
            // Every checkbox is written, changed or not, so the table ends up matching the step.
            // With the row for source 7 checked, id_source 7 gets enable 1.
            for (GuidedAction a : getActions()) {
                if (a.getId() == SAVE)
                    continue;
                ContentValues cv = new ContentValues();
                cv.put("enable", a.isChecked() ? 1 : 0);
                db.update("sources", cv, "id_source=?", new String[]{String.valueOf(a.getId())});
            }
            modified = false;
            // reloadPlaylists takes the application context and runs on a pool thread, so the step
            // can be popped at once without waiting for it.
            PlaylistFragment.reloadPlaylists(getActivity());
            getFragmentManager().popBackStack();
        }
    }
}
