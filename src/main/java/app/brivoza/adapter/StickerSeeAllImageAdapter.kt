/*
 * Shows every sticker of one category in a single list with no fixed cap, unlike
 * StickerImageAdapter's six-cell preview. Each cell loads its sticker image with Glide, and a tap
 * passes that sticker's imagePath to function.
 */
package app.brivoza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.brivoza.R
import app.brivoza.model.Sticker_list

import com.bumptech.glide.Glide

class StickerSeeAllImageAdapter ( context: Context, myList: List<Sticker_list.Sticker_listItem.Sticker>, var function: (String) -> Unit) : RecyclerView.Adapter<StickerSeeAllImageAdapter.MyViewHolder>() {

    var myList: List<Sticker_list.Sticker_listItem.Sticker>

    var context: Context


    init {
        this.context = context
        this.myList = myList
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.sticker_seeallimage_list_items, parent, false)
        return MyViewHolder(itemView)
    }
    override fun getItemCount(): Int {

        return myList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {



            // Glide shows the temploading drawable as a thumbnail until the sticker at imagePath
            // has loaded into the recycled ImageView, replacing whatever image the view held
            // before.
            Glide
                    .with(context)
                    .load(this.myList.get(position).imagePath)
                    .thumbnail(Glide.with(context).load(R.drawable.temploading))
                    .into(holder.stickerImg)

            holder.stickerImg.setOnClickListener {


                // The lambda captures position at bind time. A rebind for another position
                // replaces the listener, so the path always matches the sticker shown in the cell.
                function(this.myList.get(position).imagePath)

            }

    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var stickerImg: ImageView = itemView.findViewById<ImageView>(R.id.sticker_img)


    }
}
