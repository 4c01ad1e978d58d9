/*
 * Searches channels with one SearchLoader (id 0) and shows the results as a single row of channel
 * cards. Every typed or submitted query is passed to that loader. The loader starts in onCreate,
 * so search only hands it the new query, and each finished load replaces the row. Clicking a card
 * ends the activity with result code 2000 and puts the channel in the "virtual_channel" extra.
 */
package team.anterra.player.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import team.anterra.player.cards.ChannelItem;
import team.anterra.player.channel.ChannelCopy;
import team.anterra.player.rows.presenter.ContentPresenterSelector;
import team.anterra.player.search.SearchLoader;

import ua.telelan.android.stb.tvplayer.release.R;

/**
 * Channel search by name or number (SearchLoader); a found channel is returned to the player with
 * result 2000, as the guide does.
 */
public class SearchFragment extends SearchSupportFragment implements SearchSupportFragment.SearchResultProvider,
        LoaderManager.LoaderCallbacks<ArrayList<ChannelCopy>> {

    /**
     * The adapter the search UI shows; it holds at most one ListRow because each load clears it
     * first.
     */
    private final ArrayObjectAdapter rows = new ArrayObjectAdapter(new ListRowPresenter());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so the search UI has this provider before it asks for
        // getResultsAdapter.
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                Intent data = new Intent();
                // The cast relies on onLoadFinished adding only ChannelItem cards.
                data.putExtra("virtual_channel", ((ChannelItem) item).getChannel());
                getActivity().setResult(2000, data);
                getActivity().finish();
            }
        });
        // initLoader reuses loader 0 if it already exists instead of creating a new one.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return rows;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Typing and submitting run the same search, so results follow every keystroke.
        search(newQuery);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    private void search(String query) {
        // The loader was created in onCreate, so getLoader(0) returns the SearchLoader; results
        // come back through onLoadFinished.
        Loader<ArrayList<ChannelCopy>> loader = LoaderManager.getInstance(this).getLoader(0);
        ((SearchLoader) loader).setQuery(query);
    }

    /** BACK closes the screen. */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public Loader<ArrayList<ChannelCopy>> onCreateLoader(int id, Bundle args) {
        return new SearchLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ChannelCopy>> loader, ArrayList<ChannelCopy> channels) {
        rows.clear();
        // A null result leaves the results empty; an empty list still adds a row with no cards.
        if (channels == null) return;
        ArrayObjectAdapter cards = new ArrayObjectAdapter(new ContentPresenterSelector((Activity) getActivity()));
        for (ChannelCopy channel : channels) {
            cards.add(new ChannelItem(channel));
        }
        rows.add(new ListRow(new HeaderItem(getString(R.string.menu_channels)), cards));
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<ChannelCopy>> loader) {
        // Drops the rows that refer to the reset loader's data.
        rows.clear();
    }
}
