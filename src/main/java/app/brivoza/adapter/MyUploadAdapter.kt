/*
 * Displays a list of stored image URI strings as removable thumbnails. On each bind the string is
 * resolved through URIPathHelper to a path before it is shown. Tapping the image hands the bound
 * position to the function callback. Tapping close deletes that URI from myList and from the JSON
 * array kept in MyPref under myUploadURI, then redraws the list.
 */
package app.brivoza.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.R
import app.brivoza.util.MyPref
import app.brivoza.util.URIPathHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

@Suppress("NAME_SHADOWING")
class MyUploadAdapter(var context: Context, var myList: ArrayList<String>, var function: (Int) -> Unit) :
    RecyclerView.Adapter<MyUploadAdapter.MyViewHolder>(){

    /**
     * This is created again on every bind, and the close handler dereferences it, which relies on
     * a close button only existing on a bound row.
     */
    var myPref : MyPref ?= null
    var gson: Gson = Gson()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.myuploadimage,parent,false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        myPref = MyPref(this.context)
        val uriPathHelper = URIPathHelper()
        // The string is parsed as a Uri and turned into a path, and that path is parsed again as a
        // Uri for setImageURI.
        val path = uriPathHelper.getPath(context, Uri.parse(myList[position]))
        holder.selectedImage.setImageURI(Uri.parse(path))
        holder.selectedImage.setOnClickListener {
            this.function.invoke(position)
        }
        holder.close.setOnClickListener {
            val jsonArray= myPref!!.getPref(myPref!!.myUploadURI)
            if (jsonArray!!.isEmpty()){
                Toast.makeText(context,"There is something error",Toast.LENGTH_LONG).show()
            }
            else{
                val listType: Type = object : TypeToken<List<String>>() {}.type
                val storedList: ArrayList<String> = gson.fromJson(jsonArray, listType)
                // Removal is by value, so with duplicate URIs only the first equal entry goes from
                // each list.
                storedList.remove(myList[position])
                myList.remove(myList[position])
                val json: String = gson.toJson(storedList)
                myPref!!.setPref(myPref!!.myUploadURI,json)
                // A full refresh rebinds every row, so the positions captured by the click
                // listeners match the shortened list again.
                notifyDataSetChanged()
            }

        }

    }

    override fun getItemCount(): Int {
        return myList.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var selectedImage: ImageView = itemView.findViewById(R.id.selectedImage)
        var close : ImageView = itemView.findViewById(R.id.close)

    }
}
