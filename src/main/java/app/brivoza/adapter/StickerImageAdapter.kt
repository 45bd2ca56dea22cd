/*
 * Fills the horizontal strip inside one StickerAdapter row with a fixed preview of six cells: the
 * first five show sticker images loaded through Glide, and the sixth is a view-all button. Tapping
 * an image passes its imagePath to function, while tapping the view-all cell passes a category
 * name taken from the path of the sixth sticker.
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

class StickerImageAdapter( context: Context,  myList: List<Sticker_list.Sticker_listItem.Sticker>, var function: (String) -> Unit) : RecyclerView.Adapter<StickerImageAdapter.MyViewHolder>() {

    var myList: List<Sticker_list.Sticker_listItem.Sticker>

    var context: Context


    init {
        this.context = context
        this.myList = myList
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.sticker_image_list_items, parent, false)
        return MyViewHolder(itemView)
    }
    override fun getItemCount(): Int {

        // The count ignores the length of myList, so the strip always has six cells, positions 0
        // to 5.
        return 6
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {


        if(position == 5){

            // Last cell is a "view all" button; the category name is the path segment before the file name
            holder.stickerImg.setImageResource(R.drawable.viewall)
            holder.stickerImg.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.stickerImg.setPadding(8,8,8,8)

            holder.stickerImg.setOnClickListener {

                val str = this.myList.get(position).imagePath
                val array = str.split("/".toRegex()).toTypedArray()


                // For an imagePath such as "a/b/cat/x.png", split gives four parts, and array[4 -
                // 2] is "cat".
                function(  array[array.size - 2])

            }
        }else {

            // The temploading drawable is loaded as a thumbnail request and is shown until the
            // full image at imagePath has loaded.
            Glide
                    .with(context)
                    .load(this.myList.get(position).imagePath)
                    .thumbnail(Glide.with(context).load(R.drawable.temploading))
                    .into(holder.stickerImg)

            holder.stickerImg.setOnClickListener {


                function(this.myList.get(position).imagePath)

            }
        }
   }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var stickerImg: ImageView = itemView.findViewById<ImageView>(R.id.sticker_img)


    }
}
