/*
 * Subclasses the leanback ListRow with no added behavior; the constructor passes the header and
 * adapter straight through.
 */
package team.anterra.player.ui;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

public class CustomListRow extends ListRow {

	public CustomListRow(HeaderItem header, ObjectAdapter adapter) {
		super(header, adapter);
		
	}
}
