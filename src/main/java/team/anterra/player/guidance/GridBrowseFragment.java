/*
 * Hosts a leanback vertical grid as the main content fragment of a BrowseSupportFragment, creating
 * the grid view holder from a caller-supplied VerticalGridPresenter inside the layout's dock view.
 * setGridPresenter has to be called before the view is created. The adapter, listeners and
 * selected position may be set at any time and are applied once the grid exists or is rebound.
 * Item selection flows from the presenter through selectionListener, which records the position,
 * optionally locks scrolling, toggles the host's title view and then forwards to the caller's
 * listener.
 */
package team.anterra.player.guidance;

import android.os.Bundle;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildLaidOutListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ua.telelan.android.stb.tvplayer.release.R;

public class GridBrowseFragment extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    private VerticalGridPresenter gridPresenter;
    /**
     * Created in onViewCreated and set to null in onDestroyView; grid-touching methods either
     * check it or need the view to exist.
     */
    private VerticalGridPresenter.ViewHolder gridViewHolder;
    private ObjectAdapter adapter;
    /**
     * -1 means no selection has been recorded; any other value is re-applied whenever the adapter
     * is rebound.
     */
    private int selectedPosition = -1;
    private OnItemViewSelectedListener itemSelectedListener;
    private OnItemViewClickedListener itemClickedListener;

    /**
     * Handed to the browse host through getMainFragmentAdapter. Its fragment host is used to show
     * or hide the title and to report view creation, and the entrance transition state is passed
     * on to the presenter.
     */
    private BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter =
            new BrowseSupportFragment.MainFragmentAdapter(this) {
        @Override
        public void setEntranceTransitionState(boolean state) {
            GridBrowseFragment.this.setEntranceTransitionState(state);
        }
    };

    /**
     * Set by setGridAlignment; while it is null, the selection listener leaves scrolling alone.
     * previousPosition is the last position seen while a lock is set.
     */
    Integer scrollLockPosition = null;
    boolean movedDown = true;
    int previousPosition = 0;

    private final OnItemViewSelectedListener selectionListener =
            new OnItemViewSelectedListener() {
                @Override
                public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                           RowPresenter.ViewHolder rowViewHolder, Row row) {

                    if (gridViewHolder == null || gridViewHolder.getGridView() == null) return;

                    BaseGridView grid = gridViewHolder.getGridView();
                    int position = grid.getSelectedPosition();
                    if(scrollLockPosition != null) {
                        // Scrolling stops when moving down one step onto the lock position
                        movedDown = (position - 1) == previousPosition;
                        previousPosition = position;
                        // With a lock at 3, moving from 2 to 3 disables scrolling. Moving from 3
                        // to 4, or from 4 back to 3, re-enables it, because only a step of exactly
                        // +1 counts as moving down; a jump from 1 to 3 does not lock either.
                        if (movedDown && position == scrollLockPosition) {
                            grid.setScrollEnabled(false);
                        } else {
                            grid.setScrollEnabled(true);
                        }
                    }
                    // This fragment's own bookkeeping runs first, so title and scroll state are
                    // already updated when the caller's listener is called.
                    gridOnItemSelected(position);
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(itemViewHolder, item,
                                rowViewHolder, row);

                    }
                }
            };

    /**
     * Laying out item 0 re-runs the title check, which is skipped while the selected item has no
     * view holder yet, such as right after binding.
     */
    private final OnChildLaidOutListener childLaidOutListener =
            new OnChildLaidOutListener() {
                @Override
                public void onChildLaidOut(ViewGroup parent, View view, int position, long id) {
                    if (position == 0) {
                        showOrHideTitle();
                    }
                }
            };

    /**
     * gridPadding is the narrow-mode left dock padding from setDefaultPadding and stays 0 until
     * that is called. dockLeftPadding is the dock's left padding from the layout, used in
     * full-width mode.
     */
    int gridPadding, dockLeftPadding;

    private void applyDockPadding(int padding) {
        // Only the left padding changes; top, right and bottom keep their current values.
        dock.setPadding(padding, dock.getPaddingTop(), dock.getPaddingRight(), dock.getPaddingBottom());
    }

    /**
     * The title is re-evaluated only when the position actually changes.
     */
    private void gridOnItemSelected(int position) {
        if (position != this.selectedPosition) {
            this.selectedPosition = position;
            showOrHideTitle();
        }
    }

    private void showOrHideTitle() {
        if (gridViewHolder == null || gridViewHolder.getGridView() == null) return;
        VerticalGridView verticalView = gridViewHolder.getGridView();
        // If the selected item is not bound to a view yet, the title is left as it is;
        // childLaidOutListener retries later.
        if (verticalView.findViewHolderForAdapterPosition(selectedPosition) == null) {
            return;
        }
        // The title is shown when the grid reports no earlier view in the selected item's row, and
        // hidden otherwise.
        if (!verticalView.hasPreviousViewInSameRow(selectedPosition)) {
            mainFragmentAdapter.getFragmentHost().showTitleView(true);
        } else {
            mainFragmentAdapter.getFragmentHost().showTitleView(false);
        }
    }

    /**
     * Binds the presenter to the current adapter, which may be null, and restores the stored
     * selection. Before the view exists it does nothing; onViewCreated calls it again once the
     * holder is created.
     */
    private void updateAdapter() {
        if (gridViewHolder != null) {
            gridPresenter.onBindViewHolder(gridViewHolder, adapter);
            BaseGridView baseGridView = gridViewHolder.getGridView();
            if (baseGridView != null) {
                if (selectedPosition != -1) {
                    baseGridView.setSelectedPosition(selectedPosition);
                }
            }
        }
    }

    /**
     * Needs dock, so it must run after onViewCreated. Applies the padding at once and keeps it for
     * narrow mode in setFullWidth.
     */
    public void setDefaultPadding(int padding) {
        gridPadding = padding;
        applyDockPadding(gridPadding);
    }

    /**
     * Needs the view, since gridViewHolder is read without a check. Items align at their top edge
     * (0 percent, padding included), and the window uses the low-edge mode with a fixed pixel
     * offset; -1 disables the percentage part. scrollLockPosition is stored for the selection
     * listener.
     */
    public void setGridAlignment(int windowAlignOffset, int scrollLockPosition) {
        this.scrollLockPosition = scrollLockPosition;
        BaseGridView baseGridView = gridViewHolder.getGridView();
        if (baseGridView != null) {
            baseGridView.setItemAlignmentOffsetPercent(0);
            baseGridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE);
            baseGridView.setWindowAlignmentOffset(windowAlignOffset);
            baseGridView.setWindowAlignmentOffsetPercent(-1);
            baseGridView.setItemAlignmentOffsetWithPadding(true);
        }
    }

    public interface WidthPolicy {
        boolean isNarrow();
    }

    /**
     * Queried in each onStart: narrow means wrap-content width with gridPadding, otherwise the
     * dock is full width.
     */
    WidthPolicy widthPolicy;
    public void setWidthPolicy(WidthPolicy widthPolicy) {
        this.widthPolicy = widthPolicy;
    }

    /**
     * Needs the view. The top padding moves from the grid to its parent, and the parent stops
     * clipping its children and its padding area, so grid content may still be drawn over that
     * area.
     */
    public void setGridPaddingTop(int top) {
        ViewGroup grid = gridViewHolder.getGridView();
        if (grid != null) {
            grid.setPadding(grid.getPaddingLeft(), 0, grid.getPaddingRight(), grid.getPaddingBottom());
            ViewGroup parent = (ViewGroup)grid.getParent();
            parent.setPadding(parent.getPaddingLeft(), top, parent.getPaddingRight(), parent.getPaddingBottom());
            parent.setClipChildren(false);
            parent.setClipToPadding(false);
        }
    }

    /**
     * Returns early before the view exists. Full width uses MATCH_PARENT with the layout's
     * original left padding; narrow uses WRAP_CONTENT with gridPadding. The dock's layout params
     * must be FrameLayout ones for the cast.
     */
    public void setFullWidth(boolean full_width) {
        if (dock == null)
            return;

        FrameLayout.LayoutParams dockLayoutParams = (FrameLayout.LayoutParams) dock.getLayoutParams();
        int padding;
        if (full_width) {
            dockLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            padding = dockLeftPadding;
        } else {
            dockLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            padding = gridPadding;
        }
        applyDockPadding(padding);
        dock.setLayoutParams(dockLayoutParams);
        dock.requestLayout();
    }

    /**
     * Applied once, with focus, in the next onStart and then cleared; null means nothing is
     * pending.
     */
    Integer pendingPosition;
    public void setPendingPosition(int position) {
        pendingPosition = position;
    }

    public VerticalGridView getGridView() {
        return gridViewHolder != null ? gridViewHolder.getGridView() : null;
    }

    public ObjectAdapter getAdapter() {
        return adapter;
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mainFragmentAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abstract_grid, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Later calls see a null holder and skip grid work until a new view is created.
        gridViewHolder = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pendingPosition != null) {
            // Applied here because the grid and its adapter must exist for setSelectedPosition to
            // move the grid.
            setSelectedPosition(pendingPosition, true);
            showOrHideTitle();
        }
        if (widthPolicy != null) {
            setFullWidth(!widthPolicy.isNarrow());
        }
        // Cleared unconditionally, so a pending position is used at most once.
        pendingPosition = null;
    }
    ViewGroup dock;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dock = (ViewGroup) view.findViewById(R.id.browse_grid_dock);
        // Read before any padding change, so full-width mode can restore it.
        dockLeftPadding = dock.getPaddingLeft();

        // gridPresenter must already be set here, otherwise this call fails.
        gridViewHolder = gridPresenter.onCreateViewHolder(dock);
        if (gridViewHolder != null) {
            dock.addView(gridViewHolder.view);
            if (gridViewHolder.getGridView() != null) {
                gridViewHolder.getGridView().setOnChildLaidOutListener(childLaidOutListener);
            }
        }
        // Tells the browse host the main fragment's view is ready, then binds any adapter and
        // selection set earlier.
        getMainFragmentAdapter().getFragmentHost().notifyViewCreated(mainFragmentAdapter);
        updateAdapter();
    }

    public void setAdapter(ObjectAdapter adapter) {
        this.adapter = adapter;
        this.updateAdapter();
    }

    void setEntranceTransitionState(boolean state) {
        // Needs gridViewHolder; the browse host reaches this through mainFragmentAdapter.
        gridPresenter.setEntranceTransitionState(gridViewHolder, state);
    }

    /**
     * Rejects null. The internal selection listener is always installed, and a click listener set
     * earlier is attached too, so listeners work whether they are set before or after the
     * presenter.
     */
    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        if (gridPresenter == null) {
            throw new IllegalArgumentException("Grid presenter may not be null");
        } else {
            this.gridPresenter = gridPresenter;
            this.gridPresenter.setOnItemViewSelectedListener(selectionListener);
            if (this.itemClickedListener != null) {
                this.gridPresenter.setOnItemViewClickedListener(this.itemClickedListener);
            }
        }
    }

    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        itemClickedListener = listener;
        if (gridPresenter != null) {
            gridPresenter.setOnItemViewClickedListener(itemClickedListener);
        }
    }

    /**
     * Not registered on the presenter; selectionListener calls it after its own handling.
     */
    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * The position is stored even when the grid or its adapter is missing, so updateAdapter can
     * apply it later. The grid moves only if the position differs from its current selection, and
     * focus is requested only in that case.
     */
    public void setSelectedPosition(int position, boolean focus) {
        selectedPosition = position;
        if (gridViewHolder != null && gridViewHolder.getGridView() != null) {
            if (gridViewHolder.getGridView().getAdapter() == null) {
            } else {
                VerticalGridView verticalGridView = gridViewHolder.getGridView();
                if (verticalGridView != null) {
                    if (verticalGridView.getSelectedPosition() != position) {
                        verticalGridView.setSelectedPosition(position);
                        if (focus) {
                            verticalGridView.requestFocus();
                        }
                    }
                }
            }
        }
    }
}
