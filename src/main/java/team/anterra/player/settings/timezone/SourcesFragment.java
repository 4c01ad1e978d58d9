/*
 * Builds the step's actions from the sources table and routes clicks by action id. sources() turns
 * each playlist or EPG row into an action whose id is its id_source, then appends the two fixed
 * actions. onStart sets that list each time, so changes made in child steps show on return. A
 * click on a fixed id opens its step; any other id has its type read again through typeOf to
 * choose the playlist or EPG step, which GuidedStepSupportFragment.add then pushes.
 */
package team.anterra.player.settings.timezone;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;
import java.util.List;

import team.anterra.player.PlaylistDatabase;
import team.anterra.player.guidance.SourceListFragment;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Root of the sources screen: the playlist and EPG sources of base.db, each opening its edit step,
 * then adding a source and choosing the sources of the channel list. The list is read again each
 * time the step comes back on screen.
 */
public class SourcesFragment extends BaseGuidedStep {
    /**
     * Negative ids for the two fixed actions. onGuidedActionClicked tests them before treating an
     * id as a source, so a source whose id equalled one of them would open the add or select step
     * instead.
     */
    static final long ADD = -100, SELECT = -101;

    public static SourcesFragment create() {
        return new SourcesFragment();
    }

    /**
     * String.valueOf turns a null typeapi into the text "null" before getSourceIcon sees it.
     */
    static Drawable iconOf(Context context, String typeApi, String type) {
        return SourceListFragment.getSourceIcon(context, String.valueOf(typeApi), type);
    }

    List<GuidedAction> sources(Context context) {
        List<GuidedAction> actions = new ArrayList<>();
        // ORDER BY type DESC compares the codes as text, so rows come as PO, P, EO, then E, and by
        // priority within each.
        Cursor c = PlaylistDatabase.getInstance(context).getReadableDatabase().rawQuery(
                "SELECT id_source, name, url, typeapi, type, logo FROM sources WHERE type IN ('P','PO','E','EO') ORDER BY type DESC, priority", null);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            // Columns are read by their place in the SELECT (0 id, 1 name, 2 url, 3 typeapi, 4
            // type, 5 logo). The type icon is always set, and a row with a logo also passes it to
            // loadActionIcon under the same id.
            actions.add(new GuidedAction.Builder(context).id(c.getLong(0)).title(c.getString(1)).description(c.getString(2))
                    .icon(iconOf(context, c.getString(3), c.getString(4))).build());
            if (!TextUtils.isEmpty(c.getString(5)))
                loadActionIcon(c.getLong(0), c.getString(5), true);
        }
        c.close();
        actions.add(new GuidedAction.Builder(context).id(ADD).title(R.string.setting_source_add).hasNext(true).build());
        actions.add(new GuidedAction.Builder(context).id(SELECT).title(R.string.setting_source_select).hasNext(true).build());
        return actions;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.menu_settings_sources), null,
                getString(R.string.menu_settings), AppCompatResources.getDrawable(getActivity(), R.drawable.ic_menu_settings));
    }

    @Override
    public void onStart() {
        super.onStart();
        setActions(sources(getActivity()));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        GuidedStepSupportFragment step;
        if (action.getId() == ADD) {
            step = ProviderFragment.SourceTypeFragment.newInstance();
        } else if (action.getId() == SELECT) {
            step = ChannelFragment.SourceSelectFragment.newInstance();
        } else {
            String type = typeOf(action.getId());
            // "P" and "PO" start with P and open the playlist edit step; "E" and "EO" open the EPG
            // step.
            step = type.startsWith("P") ? PlaylistFragment.SourceEditFragment.newInstance(action.getId(), type)
                    : EpgFragment.SourceManageFragment.newInstance(action.getId(), type);
        }
        GuidedStepSupportFragment.add(getFragmentManager(), step);
    }

    String typeOf(long sourceId) {
        Cursor c = PlaylistDatabase.getInstance(getActivity()).getReadableDatabase().rawQuery(
                "SELECT type FROM sources WHERE id_source=?", new String[]{String.valueOf(sourceId)});
        // A source deleted since the list was built falls back to "P", so the playlist edit step
        // opens for its id.
        String type = c.moveToFirst() ? c.getString(0) : "P";
        c.close();
        return type;
    }
}
