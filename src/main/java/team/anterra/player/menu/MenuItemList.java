/*
 * Keeps menu items ordered by section declaration order, then by order within a section, with
 * addSorted skipping any item equal to one already held.
 */
package team.anterra.player.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MenuItemList extends ArrayList<MenuItem> {

    Comparator comparator = new Comparator<MenuItem>() {
        @Override
        public int compare(MenuItem o1, MenuItem o2) {
            if (o1 == null || o2 == null) return 0;
            Integer o1Section = o1.section.ordinal();
            Integer o2Section = o2.section.ordinal();
            if (o1Section.equals(o2Section)){
                return Integer.valueOf(o1.order).compareTo(o2.order);
            } else {
                return o1Section.compareTo(o2Section);
            }
        }
    };

    /**
     * Returns the item's final index; an equal item already held is kept and its index returned,
     * so the new payload is dropped. Example: (channels,2) added to [(bookmarks,-1),(channels,5)]
     * lands at index 1.
     */
    public int addSorted(MenuItem item) {
        int index = indexOfItem(item);
        if (index > -1){
            // item already present
            return index;
        }
        add(item);
        Collections.sort(this, comparator);
        return indexOfItem(item);
    }

    public boolean containsItem(MenuItem item){
        return indexOfItem(item)>-1;
    }

    public int indexOfItem(MenuItem item){
        for (int i = 0 ; i < this.size() ; i++){
            if (this.get(i).equals(item)){
                return i;
            }
        }
        return -1;
    }
}
