/*
 * Lists playlist sources read from the app's SQLite database as a leanback guided step, with one
 * checkable action per row returned by the SQL string stored in the arguments. onCreateActions
 * runs loadSources, which fills parallel arrays indexed by row, then builds actions whose ids are
 * those indexes. onResume requests each non-empty logo as that action's icon. A click pops the
 * step and reports the row's id, name and URL to the listener. The query must return the columns
 * id_source, name, url, logo, typeapi and type.
 */
package team.anterra.player.guidance;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.content.res.AppCompatResources;
import android.text.TextUtils;

import java.util.List;

import team.anterra.player.ApplicationBase;
import team.anterra.player.PlaylistDatabase;
import team.anterra.player.settings.timezone.BaseGuidedStep;

import ua.telelan.android.stb.tvplayer.release.R;

public class SourceListFragment extends BaseGuidedStep {

    public interface OnSourceChosenListener {
        void onSourceChosen(long sourceId, String sourceName, String sourceUrl);
    }

    /**
     * Only typeApi "m3u" maps to an icon: type "PO" gets the cloud icon and any other type gets
     * the manual one. Every other typeApi yields null.
     */
    public static Drawable getSourceIcon(Context context, String typeApi, String type) {
        int res = -1;
        switch (typeApi) {
            case "m3u":
                res = type.equals("PO") ? R.drawable.ic_guideaction_source_channels_cloud : R.drawable.ic_guideaction_source_channels_manual;
                break;
        }
        return (res != -1) ? AppCompatResources.getDrawable(context, res) : null;
    }

    /**
     * Stores the query instead of titles; the actions are built by running sql when the step
     * creates its actions.
     */
    public static SourceListFragment newInstanceWithQuery(String overtitle, String title, String titleDesc, String desc, Integer icon, Integer value, String sql) {
        SourceListFragment fragment = new SourceListFragment();
        Bundle bundle = new Bundle();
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
        if (value != null)
            bundle.putInt("value", value);
        if (sql != null)
            bundle.putString("sql", sql);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Parallel arrays filled by loadSources, where index i in each array is row i of the query and
     * also the id of action i.
     */
    Long[] sourceIds;
    String[] names;
    String[] urls;
    String[] logos;
    String[] apiTypes;
    String[] types;
    private OnSourceChosenListener sourceListener;

    /**
     * Runs the query only to count rows and returns true when there is at least one; the cursor is
     * closed before returning.
     */
    public static boolean hasRows(Context context, String sql) {
        SQLiteDatabase db = PlaylistDatabase.getInstance(context).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        c.moveToLast();
        boolean result = c.getCount() > 0;
        c.close();
        return result;
    }

    public void setSourceListener(OnSourceChosenListener listener) {
        sourceListener = listener;
    }

    /**
     * Runs the sql argument on every call and replaces all six arrays, sized from the row count.
     * moveToFirst then walks the rows so that row i lands at index i. An empty result gives
     * zero-length arrays, and the loop never runs because isAfterLast is true on an empty cursor.
     */
    public void loadSources() {
        SQLiteDatabase db = PlaylistDatabase.getInstance(getActivity()).getReadableDatabase();
        Bundle args = getArguments();
        Cursor c = db.rawQuery(args.getString("sql"), null);
        c.moveToLast();
        int count = c.getCount();
        sourceIds = new Long[count];
        names = new String[count];
        urls = new String[count];
        logos = new String[count];
        apiTypes = new String[count];
        types = new String[count];
        int i = 0;
        c.moveToFirst();
        while(!c.isAfterLast()) {
            sourceIds[i] = c.getLong(c.getColumnIndex("id_source"));
            names[i] = c.getString(c.getColumnIndex("name"));
            urls[i] = c.getString(c.getColumnIndex("url"));
            logos[i] = c.getString(c.getColumnIndex("logo"));
            apiTypes[i] = c.getString(c.getColumnIndex("typeapi"));
            types[i] = c.getString(c.getColumnIndex("type"));
            ++i;
            c.moveToNext();
        }
        c.close();
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        loadSources();
        actions.add(ApplicationBase.createHeaderAction(context));
        // Without a value key the first source is checked; the shared check set makes the actions
        // one radio group.
        int value = getArguments().containsKey("value") ? getArguments().getInt("value") : 0;
        for (int i = 0; i < names.length; i++) {
            // Action id i is the array index that onGuidedActionClicked uses to look the source
            // back up, and the URL is shown as the description.
            Drawable icon = getSourceIcon(context, apiTypes[i], types[i]);
            actions.add(new GuidedAction.Builder(context)
                    .id(i)
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(i == value)
                    .title(names[i])
                    .icon(icon)
                    .description(urls[i])
                    .build()
            );
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedState) {
        Bundle args = getArguments();

        Drawable icon = args.containsKey("icon") ? AppCompatResources.getDrawable(getActivity(), args.getInt("icon", -1)) : null;
        String overtitle = args.containsKey("overtitle") ? args.getString("overtitle") : null;
        String title = args.containsKey("title") ? args.getString("title") : null;
        String titleDesc = args.containsKey("title_desc") ? args.getString("title_desc") : null;
        return new GuidanceStylist.Guidance(title, titleDesc, overtitle, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        getFragmentManager().popBackStack();
        // The id is the row index set in onCreateActions, so it selects the matching entries in
        // the parallel arrays.
        int position = (int)action.getId();
        sourceListener.onSourceChosen(sourceIds[position], names[position], urls[position]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // logos is filled during onCreateActions, which leanback runs when the fragment is
        // created, before it resumes. No load is requested for null or empty logos, and action id
        // i is passed with each remaining URL.
        for (int i = 0; i < this.logos.length; i++) {
            String url = logos[i];
            if (!TextUtils.isEmpty(url))
                loadActionIcon(Long.valueOf(i), url, true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args.containsKey("value")) {
            // Adding 1 skips the header action at position 0, so a value of 0 selects the first
            // source at position 1.
            setSelectedActionPosition(args.getInt("value") + 1);
        } else {
            setSelectedActionPosition(1);
        }
        if (args.containsKey("content_desc")) {
            setContentDescription(args.getString("content_desc"));
        }
    }
}
