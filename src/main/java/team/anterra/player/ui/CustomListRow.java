package team.anterra.player.ui;

import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ObjectAdapter;

/**
 * A ListRow subtype with no extra behavior of its own.
 */
public class CustomListRow extends ListRow {

	public CustomListRow(HeaderItem header, ObjectAdapter adapter) {
		super(header, adapter);
		
	}
}
