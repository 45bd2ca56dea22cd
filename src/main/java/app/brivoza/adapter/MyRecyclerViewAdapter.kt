package app.brivoza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.brivoza.R

/**
 * pos is the index selected at construction; -1 equals RecyclerView.NO_POSITION, meaning none.
 */
class MyRecyclerViewAdapter(context: Context?, menuItems: List<String>, pos: Int) :
    RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder>() {
    private val menuList:List<String>
    private val mInflater: LayoutInflater
    private var mClickListener: ItemClickListener? = null
    private var selectedPosition = RecyclerView.NO_POSITION
    private var pos = -1

    // data is passed into the constructor
    init {
        mInflater = LayoutInflater.from(context)
        this.menuList=menuItems
        this.pos=pos
    }

    // inflates the row layout from xml when needed
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = mInflater.inflate(R.layout.recyclerview_item, parent, false)
        return ViewHolder(view)
    }

    // binds the data to the TextView in each row
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = menuList[position]
        holder.myTextView.text = item
        holder.myTextView.setTextColor(ContextCompat.getColor(mInflater.context,
            if (pos == position) R.color.filter_label_selected else R.color.filter_label_normal))
        holder.myTextView.setOnClickListener {
            // Clicking the current selection clears it, clicking the preset pos clears that, and
            // any other row sets both to itself.
            if (selectedPosition == position){
                selectedPosition = RecyclerView.NO_POSITION
            }
            else if(pos==position){
                pos = RecyclerView.NO_POSITION
            }
            else{
                selectedPosition = position
                pos=position
            }
            notifyDataSetChanged()
            mClickListener?.onItemClick(it, position)
        }
    }

    // total number of rows
    override fun getItemCount(): Int {
        return menuList.size
    }

    // stores and recycles views as they are scrolled off screen
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var myTextView: TextView = itemView.findViewById(R.id.tvAnimalName)

        override fun onClick(view: View) {
            // The text view's own click listener consumes clicks on it, so this fires only for the
            // rest of the row; adapterPosition can be NO_POSITION and is passed on unchanged.
            if (mClickListener != null) mClickListener!!.onItemClick(view, adapterPosition)
        }

        init {
            itemView.setOnClickListener(this)
        }
    }

    // allows clicks events to be caught
    fun setClickListener(itemClickListener: ItemClickListener?) {
        mClickListener = itemClickListener
    }

    // parent activity will implement this method to respond to click events
    interface ItemClickListener {
        fun onItemClick(view: View?, position: Int)
    }
}
