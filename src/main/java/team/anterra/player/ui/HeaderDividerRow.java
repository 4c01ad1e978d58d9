package team.anterra.player.ui;

import androidx.leanback.widget.DividerRow;

import androidx.leanback.widget.HeaderItem;

/**
 * Divider row that carries a header item.
 */
public class HeaderDividerRow extends DividerRow {
    /**
     * Constructor of HeaderDividerRow
     * @param headerItem header item of this row
     */
    public HeaderDividerRow(HeaderItem headerItem) {
        super();
        // The header is set after the constructor so the divider row carries the header item.
        setHeaderItem(headerItem);
    }
}
