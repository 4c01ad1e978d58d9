/*
 * Holds a row section's title and card list exactly as handed to the constructor. The list
 * reference is stored as passed, so later changes by the caller show through getItems.
 */
package team.anterra.player.rows.model;

import java.util.List;

import team.anterra.player.cards.Card;

public class RowSection {

    public enum RowType {
        TYPE_DEFAULT,
        TYPE_SECTION_HEADER,
        TYPE_DIVIDER
    }

    private String title;
    private List<Card> items;

    public RowSection(RowType type, String title, boolean favorite, List<Card> items) {
        this.title = title;

        this.items = items;
    }

    public List<Card> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }
}
