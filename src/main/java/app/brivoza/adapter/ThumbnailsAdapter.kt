/*
 * Displays filter preview thumbnails in a list and tracks which one is selected. A tap reports the
 * item's Filter to ThumbnailsAdapterListener, records the tapped position in selectedIndex and
 * rebinds every row. As a result, only the selected row's label takes the selected color and the
 * rest take the normal color.
 */
package app.brivoza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.brivoza.R

import com.zomato.photofilters.imageprocessors.Filter
import com.zomato.photofilters.utils.ThumbnailItem

class ThumbnailsAdapter(private val mContext: Context, private val thumbnailItemList: List<ThumbnailItem>, private val listener: ThumbnailsAdapterListener) : androidx.recyclerview.widget.RecyclerView.Adapter<ThumbnailsAdapter.MyViewHolder>() {
    /**
     * This starts at 0, so the first thumbnail is highlighted before any tap.
     */
    private var selectedIndex = 0

    interface ThumbnailsAdapterListener {
        fun onFilterSelected(filter: Filter)
    }

    inner class MyViewHolder(view: View?) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view!!) {
        var thumbnail: ImageView = itemView.findViewById<ImageView>(R.id.thumbnail)

        var filterName: TextView = itemView.findViewById<TextView>(R.id.filter_name)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.thumbnail_list_item, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val thumbnailItem = thumbnailItemList[position]
        holder.thumbnail.setImageBitmap(thumbnailItem.image)
        holder.thumbnail.setOnClickListener {
            listener.onFilterSelected(thumbnailItem.filter)
            // The listener is told first. Then notifyDataSetChanged rebinds all rows, which is
            // needed because the previously highlighted row must also switch back to the normal
            // color.
            selectedIndex = position
            notifyDataSetChanged()
        }
        holder.filterName.text = thumbnailItem.filterName
        if (selectedIndex == position) {
            holder.filterName.setTextColor(ContextCompat.getColor(mContext, R.color.filter_label_selected))
        } else {
            holder.filterName.setTextColor(ContextCompat.getColor(mContext, R.color.filter_label_normal))
        }
    }

    override fun getItemCount(): Int {
        return thumbnailItemList.size
    }

}
