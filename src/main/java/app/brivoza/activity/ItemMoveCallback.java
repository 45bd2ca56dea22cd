/*
 * Connects a RecyclerView's ItemTouchHelper to an adapter through ItemTouchHelperContract and
 * allows only vertical drag reordering. Long-press drag and swipe are both turned off, so a drag
 * begins only when the owning code calls ItemTouchHelper.startDrag. Each move passes the source
 * and target adapter positions to the contract. Drag start and drop reach the contract only for
 * LayerAdapter.MyViewHolder rows.
 */
package app.brivoza.activity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.brivoza.adapter.LayerAdapter;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Swipe flags are 0, so no row can be swiped and onSwiped has nothing to do.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        mAdapter.onRowMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move was accepted, so it keeps tracking the row
        // at its new position and may call onMove again during the same drag.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the change into a non-idle state, such as the start of a drag, goes to
        // onRowSelected. The return to idle at drop is reported through clearView instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof LayerAdapter.MyViewHolder) {
                LayerAdapter.MyViewHolder myViewHolder = (LayerAdapter.MyViewHolder) viewHolder;
                mAdapter.onRowSelected(myViewHolder);
            }
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first so the helper restores the row view's default appearance before the
        // contract is told the row was released.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof LayerAdapter.MyViewHolder) {
            LayerAdapter.MyViewHolder myViewHolder = (LayerAdapter.MyViewHolder) viewHolder;
            mAdapter.onRowClear(myViewHolder);
        }
    }

    /**
     * The adapter implements this. onRowMoved can arrive several times during one drag, once for
     * each accepted onMove.
     */
    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(LayerAdapter.MyViewHolder myViewHolder);

        void onRowClear(LayerAdapter.MyViewHolder myViewHolder);

    }
}
