/*
 * Builds leanback ListRows for the player screen. One untitled row holds a tag card per category
 * of the programme. One titled row holds the deal cards of each deal source that has any, in the
 * order DealsCache.sortedDeals returns. Both methods return a new list, which is empty when there
 * is nothing to show.
 */
package team.anterra.player.epg;

import android.app.Activity;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import java.util.ArrayList;

import team.anterra.player.cards.DealItem;
import team.anterra.player.cards.TagItem;
import team.anterra.player.deals.DealsCache;
import team.anterra.player.deals.model.Deal;
import team.anterra.player.deals.model.DealSource;
import team.anterra.player.rows.presenter.ContentPresenterSelector;

/**
 * The rows under the player controls: the programme's categories, and the operator's deals.
 */
public class EpgRowsFactory {

    public static ArrayList<ListRow> createProgramRows(Activity activity, EpgProgram program, ContentPresenterSelector selector) {
        ArrayList<ListRow> rows = new ArrayList<>();
        // With no categories no row is added, so the caller never gets an empty tag row.
        if (!program.categories.isEmpty()) {
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(selector);
            // getDefaultValue yields the list of category names, and each one becomes a TagItem in
            // that order.
            for (String category : program.categories.getDefaultValue())
                adapter.add(new TagItem(category));
            rows.add(new ListRow(adapter));
        }
        return rows;
    }

    public static ArrayList<ListRow> createExtraRows(Activity activity, ContentPresenterSelector selector) {
        ArrayList<ListRow> rows = new ArrayList<>();
        for (DealSource deals : DealsCache.sortedDeals(activity, DealsCache.getInstance(activity).getValue())) {
            // A source without cards is skipped, so no headed row without cards appears.
            if (!deals.hasCards())
                continue;
            ArrayObjectAdapter adapter = new ArrayObjectAdapter(selector);
            for (Deal deal : deals.cards)
                adapter.add(new DealItem(deal));
            // The deal source's name becomes the row header.
            rows.add(new ListRow(new HeaderItem(deals.name), adapter));
        }
        return rows;
    }
}
