/*
 * Shows each file name in the given array as a thumbnail loaded from the app's assets background
 * folder, with each row's close icon hidden. A tap hands the asset-relative path to the callback
 * given in the constructor.
 */
package app.brivoza.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.brivoza.R
import app.brivoza.util.MyPref

import com.bumptech.glide.Glide
import com.google.gson.Gson

class MyBackgroundAdapter(var context:Context,var myList: Array<String>?,var function: (String)->(Unit))
    :RecyclerView.Adapter<MyBackgroundAdapter.MyViewHolder>() {
    var myPref:MyPref?=null
    var gson:Gson=Gson()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view:View=LayoutInflater.from(context).inflate(R.layout.myuploadimage,parent,false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        myPref= MyPref(context)
        holder.close.visibility=View.GONE
        // The name is joined to the android_asset URI, so a name like a.png loads
        // assets/background/a.png.
        Glide.with(context).load("file:///android_asset/background/"+myList!![position]).into(holder.selectedImage)
        holder.selectedImage.setOnClickListener {
            function("background/"+myList!![position])
        }
    }

    override fun getItemCount(): Int {
        // A null list throws here instead of showing no rows.
        return myList!!.size
    }

    class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        var selectedImage:ImageView=itemView.findViewById(R.id.selectedImage)
        var close:ImageView=itemView.findViewById(R.id.close)
    }
}
