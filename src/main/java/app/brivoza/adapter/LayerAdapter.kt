/*
 * Shows the editor's stickers as a reorderable list, reading them live from the stickerView of the
 * ActivityPhoto it is given. Counting, binding and moving all go straight to that view, so the
 * sticker list must change only through onRowMoved or be followed by a notify call. A touch-down
 * on a row's handle passes the holder to act.requestDrag. Each move then reorders the view's list
 * and the activity's model list with the same indices before the RecyclerView is told.
 * onRowSelected and onRowClear tint the dragged row and then clear the tint.
 */
package app.brivoza.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.R
import app.brivoza.activity.ActivityPhoto
import app.brivoza.activity.ItemMoveCallback
import app.brivoza.photo.TextSticker

/**
 * One row per sticker, the top row being the top sticker (the last one StickerView draws), so row
 * position p is sticker index count - 1 - p. Rows move only by their drag handle.
 */
class LayerAdapter(private val act: ActivityPhoto) : RecyclerView.Adapter<LayerAdapter.MyViewHolder>(),
    ItemMoveCallback.ItemTouchHelperContract {

    /**
     * Mirrors row order onto list order: with 5 stickers, row 0 is index 4 and row 4 is index 0.
     */
    private fun index(position: Int) = act.stickerView.getStickerCount() - 1 - position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(act).inflate(R.layout.layer_row, parent, false))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val sticker = act.stickerView.getStickers()[index(position)]
        // A text sticker shows its rendered bitmap; every other sticker shows its drawable.
        if (sticker is TextSticker) holder.picture.setImageBitmap(sticker.getBitmap())
        else holder.picture.setImageDrawable(sticker.getDrawable())
        holder.handle.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) act.requestDrag(holder)
            // Returning false leaves the touch unconsumed by this listener.
            false
        }
    }

    override fun getItemCount(): Int = act.stickerView.getStickerCount()

    override fun onRowMoved(fromPosition: Int, toPosition: Int) {
        // Both ends are converted the same way. With 4 stickers, moving row 0 to row 2 moves index
        // 3 to index 1, which matches moveSticker's remove-then-insert meaning.
        val from = index(fromPosition)
        val to = index(toPosition)
        act.stickerView.moveSticker(from, to)
        // The same pair of indices goes to the activity's model list, right after the view's own
        // list.
        act.stickerModelFunction.swapStickerFromList(from, to, act.stickerView)
        // The RecyclerView is told of the move only after both lists have changed, since binding
        // reads the view's list.
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onRowSelected(myViewHolder: MyViewHolder) {
        myViewHolder.itemView.setBackgroundColor(ContextCompat.getColor(act, R.color.layer_row_dragged))
    }

    override fun onRowClear(myViewHolder: MyViewHolder) {
        myViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var picture: ImageView = itemView.findViewById<ImageView>(R.id.layer_img)
        var handle: TextView = itemView.findViewById<TextView>(R.id.layer_drag)
    }
}
