/*
 * Holds several values per key as a HashMap of lists. put appends, so repeated values and their
 * order under one key are kept, while key order is unspecified. entrySet exposes the stored lists
 * themselves.
 */
package team.anterra.player.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MultiMap<A,B> {

    private HashMap<A, ArrayList<B>> entries;

    public MultiMap(){
        entries = new HashMap<A, ArrayList<B>>();
    }

    public void clear(){
        entries.clear();
    }

    public void put(A key, B val){
        ArrayList<B> vals;
        if(entries.containsKey(key)){
            vals = entries.get(key);
        } else {
            vals = new ArrayList<B>();
            entries.put(key, vals);
        }
        vals.add(val);
    }

    public Set<Map.Entry<A, ArrayList<B>>> entrySet(){
        return entries.entrySet();
    }
}
