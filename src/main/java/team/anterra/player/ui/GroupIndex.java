/*
 * Keeps named groups of channel ids, each an insertion-ordered set, in a map that also keeps tag
 * insertion order; one channel may sit in several groups. Ids enter through add or addToGroups.
 * Lookups walk the sets linearly to find a channel's position, its first group, or its neighbour
 * with wraparound. getGroupNames lists tags in insertion order or by descending group size.
 */
package team.anterra.player.ui;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GroupIndex {

    private LinkedHashMap<String, LinkedHashSet<Long>> groups;


    /**
     * For example, group [5, 9, 12] and id 12 give 2; a missing tag or id gives -1.
     */
    public int indexInGroup(String tag, long channelId){
        LinkedHashSet<Long> g = groups.get(tag);
        int idx = 0;
        if(g!=null){
            for(Long cId : g){
                if(channelId==cId){
                    return idx;
                }
                idx++;
            }
        }
        return -1;
    }

    /**
     * Returns the first tag in insertion order whose set holds the id, or null.
     */
    public String findGroupOf(Long cId){
        for(Map.Entry<String, LinkedHashSet<Long>> entry : entrySet()){
            String tag = entry.getKey();
            LinkedHashSet<Long> g = groups.get(tag);
            if(g!=null && g.contains(cId)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Collections.sort is stable, so equal sizes keep insertion order: A(2), B(5), C(2) sorted
     * gives B, A, C.
     */
    public ArrayList<String> getGroupNames(boolean sort) {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Pair<String, Integer>> tagSizePairs = new ArrayList<Pair<String, Integer>>();

        for(Map.Entry<String, LinkedHashSet<Long>> e : groups.entrySet()){
            tagSizePairs.add(Pair.create(e.getKey(), e.getValue().size()));
        }

        if(sort){
            Collections.sort(tagSizePairs, new SizeComparator());
        }

        for(Pair<String, Integer> p : tagSizePairs){
            names.add(p.first);
        }
        return names;
    }

    /**
     * Returns the stored set itself, or null for an unknown tag, so changes to it change the
     * index.
     */
    public LinkedHashSet getGroup(String tag) {
            return groups.get(tag);
    }

    /**
     * Each set is emptied before the map is dropped, so a set still held from getGroup ends up
     * empty too.
     */
    public void clear(){
        for(Map.Entry<String, LinkedHashSet<Long>> e : groups.entrySet()){
            LinkedHashSet<Long> g = e.getValue();
            if(g!=null){
                g.clear();
            }
        }

        groups.clear();
    }

    public void addToGroups(ArrayList<String> groupNames, long channelId){
        if(groupNames!=null) {
            for (String g : groupNames) {
                add(g, channelId);
            }
        }
    }

    // after the last id of the group this wraps around to the first one
    public Long nextAfter(String tag, long channelId) {
        LinkedHashSet<Long> group = groups.get(tag);

        // Example with [5, 9, 12]: after 9 gives 12. After 12 the loop ends with takeNext set, so
        // it returns 5. An absent id or tag gives null.
        boolean takeNext = false;
        Long first = null;

        if(group!=null){
            for(long id : group){
                if(first==null){
                    first = id;
                }
                if(takeNext){
                   return id;
                }

                if(channelId==id){
                    takeNext = true;
                }
            }
        }
        if(!takeNext) return null;

        return first;
    }

    public GroupIndex(){
        groups = new LinkedHashMap<>();
    }

    public Set<Map.Entry<String, LinkedHashSet<Long>>> entrySet(){
        return groups.entrySet();
    }

    // before the first id of the group (or if the id is missing) this yields the last one
    public Long previousBefore(String tag, long channelId){
        LinkedHashSet<Long> group = groups.get(tag);
        // Example with [5, 9, 12]: before 9 gives 5. Before 5 the match has no predecessor, so the
        // loop runs on and returns 12. An unknown tag or empty group gives null.
        Long prev = null;
        if(group!=null) {
            for (long id : group) {
                if (channelId==id && prev!=null) {
                    return prev;
                }
                prev = id;
            }
        }
        return prev;
    }

    /**
     * Adding an id that is already in the group leaves its position unchanged.
     */
    public void add(String tag, long channelId) {
        LinkedHashSet<Long> g;
         if(groups.containsKey(tag)) {
              g = groups.get(tag);
         } else {
             g = new LinkedHashSet<>();
             groups.put(tag,g);
         }

        g.add(channelId);
    }
    /**
     * Orders pairs by descending size, so larger groups come first.
     */
    class SizeComparator implements Comparator<Pair<String, Integer>>{

        @Override
        public int compare(Pair<String, Integer> pair, Pair<String, Integer> pair2) {
           int a =  pair.second.intValue();
           int b =  pair2.second.intValue();

            if(a>b) return -1;
            if(a<b) return 1;

            return 0;
        }
    }
}
