/*
 * Renders search results as photo cells with the photographer's name below, using two parallel
 * lists that share one index: searchListItems holds the image URLs and allUserItems holds the
 * matching users. A photo tap passes the regular-size URL to function. A name tap opens the user's
 * portfolio URL in an external viewer when one is set.
 */
package app.brivoza.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.brivoza.R
import app.brivoza.model.UnSplashBasicModel

import com.bumptech.glide.Glide

class UnSplashSearchAdapter(private val context: Context, private var searchListItems: ArrayList<UnSplashBasicModel.UnSplashBasicModelItem.Urls>
                            , private var allUserItems : ArrayList<UnSplashBasicModel.UnSplashBasicModelItem.User>
                            ,  var function: (String) -> Unit) : RecyclerView.Adapter<UnSplashSearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_view, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {

        // The count comes from searchListItems alone, so allUserItems must hold at least as many
        // entries, in the same order.
        return searchListItems.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        Log.d("UnSplashURL_Raw", searchListItems.get(position).thumb)

        // The cell loads the thumb URL for display, while the click below hands on the larger
        // regular URL.
        Glide
                .with(context)
                .load(searchListItems.get(position).thumb)
                .placeholder(R.drawable.temploading)
                .into(holder.photo)


        holder.name.text = allUserItems.get(position).name

        holder.photo.setOnClickListener {

            function(this.searchListItems.get(position).regular)
        }

        holder.name.setOnClickListener {

            if(allUserItems.get(position).portfolioUrl != null) {

                val portfolioUrl = allUserItems.get(position).portfolioUrl
                Log.d("portfolioUrl", portfolioUrl!!)

                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(allUserItems.get(position).portfolioUrl)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run when context is not an Activity,
                // such as an application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }


    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val photo: ImageView
        val name: TextView


        init {
            photo = v.findViewById(R.id.iv_photo)
            name = v.findViewById(R.id.name)

        }
    }
}
