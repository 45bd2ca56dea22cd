/*
 * Lets a row ask its owner to start dragging the given view holder.
 */
package app.brivoza.interfaceclass;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {
    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
