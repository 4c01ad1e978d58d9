/*
 * A leanback list row made from a header and an item adapter, which also accepts a row section
 * when it is built.
 */
package team.anterra.player.rows.model;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CustomListRow extends ListRow {

    public CustomListRow(HeaderItem header, ObjectAdapter adapter, RowSection section) {
        super(header, adapter);

        setSection(section);
    }

    // No-op.
    public void setSection(RowSection section) {
    }

}
