package app.player;

public class SelectionState {
    public int type;
    public int[] ids;

    /**
     * ids is stored by reference, so later changes to the caller's array show here.
     */
    public SelectionState(int type, int[] ids, int position) {
        assign(type, ids, position);
    }

    private void assign(int type, int[] ids, int position) {
        this.type = type;
        this.ids = ids;
    }

    public int getType() {
        return type;
    }

    public int[] getIds() {
        return ids;
    }

}
