/*
 * Lists sticker categories as rows, each with the category name, a see-all label and a horizontal
 * nested RecyclerView of that category's stickers. The single function callback is handed down to
 * StickerImageAdapter, so the same lambda receives the category name from the see-all label and
 * whatever the inner adapter passes from its cells.
 */
package app.brivoza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.brivoza.R
import app.brivoza.model.Sticker_list

class StickerAdapter(
    var context: Context,
    myList: Sticker_list, var function: (String) -> Unit
) : RecyclerView.Adapter<StickerAdapter.MyViewHolder>() {

    var myList: Sticker_list

    init {
        this.myList = myList

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.sticker_list_items, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.name.text = myList.get(position).categoryName
        // A fresh horizontal layout manager and inner adapter are built on every bind, because a
        // recycled row is reused for another category and must drop the previous category's
        // stickers.
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.stickerRecycleView.layoutManager = linearLayoutManager

        holder.stickerRecycleView.adapter = StickerImageAdapter(context, myList.get(position).sticker, function)

        holder.seeAll.setOnClickListener {

            function(myList.get(position).categoryName)
        }

    }

    override fun getItemCount(): Int {

        return myList.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var name: TextView = itemView.findViewById<TextView>(R.id.name)
        var seeAll: TextView = itemView.findViewById<TextView>(R.id.see_all)
        var stickerRecycleView: RecyclerView = itemView.findViewById<RecyclerView>(R.id.sticker_recycleview)

    }

}
