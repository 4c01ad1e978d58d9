/*
 * Holds a group index and an id array, public and via getters; the array is stored by reference,
 * so caller changes show through.
 */
package app.player;

public class SelectionState {
    public int groupIndex;
    public int[] ids;

    public SelectionState(int groupIndex, int[] ids, int type) {
        assign(groupIndex, ids, type);
    }

    private void assign(int groupIndex, int[] ids, int type) {
        this.groupIndex = groupIndex;
        this.ids = ids;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int[] getIds() {
        return ids;
    }

}
