/*
 * Lays out category posters in a RecyclerView with a native ad slot at every fifth position. The
 * constructor copies the posters into data and inserts empty PosterImage placeholders at those
 * slots. getItemViewType applies the same every-fifth rule, so each placeholder gets a
 * BannerViewHolder and each real poster gets a MyViewHolder, whose layout depends on whether
 * categoryName contains "story". Tapping a poster goes through showInterstitialAd, which shows the
 * shared mInterstitialAd when one is loaded, then opens ActivityPhoto with the poster's image and
 * type.
 */
package app.brivoza.adapter

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.R
import app.brivoza.activity.ActivityPhoto
import app.brivoza.model.PosterModel
import app.brivoza.util.Functions
import app.brivoza.util.interstitialAd
import app.brivoza.util.mInterstitialAd
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PosterAdapter(
    var context: Activity,
    myList: List<PosterModel.PosterImage>,
    private val categoryName: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds the posters with ad placeholders already in place, indexed directly by adapter
     * position, and its size is the item count.
     */
    var data: ArrayList<PosterModel.PosterImage> = ArrayList()
    var function: Functions = Functions()

    companion object {
        const val VIEW_TYPE = 0
        const val VIEW_TYPE_AD = 1
    }

    init {
        // Every fifth slot holds an empty placeholder for a native ad.
        val dataSize = myList.size / 4
        Log.d("DATA_SIZE", dataSize.toString())
        var i = 0
        // One placeholder is added per four posters, so the loop runs over the posters plus that
        // count. For 8 posters dataSize is 2 and j runs 0..9: j = 4 and 9 become placeholders, and
        // the other eight slots take myList[0..7] in order through i.
        for (j in 0..(myList.size - 1 + dataSize)) {
            // This matches j = 4, 9, 14 and so on, the same positions getItemViewType reports as
            // ads; the two must stay in step or a placeholder would be drawn as a poster.
            if (j + 1 > 1 && (j + 1) % 5 == 0) {
                Log.d("DATA_", j.toString())
                val image = PosterModel.PosterImage("", "", "", "", "")
                data.add(image)
            } else {
                data.add(myList[i])
                i++
                Log.d("DATA", j.toString())
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View
        when (viewType) {

            VIEW_TYPE -> {
                view = inflater.inflate(
                    if (categoryName.contains("story", true)) R.layout.poster_list_story else R.layout.poster_list_items,
                    parent, false
                )
                return MyViewHolder(view)
            }

            VIEW_TYPE_AD -> {
                view = inflater.inflate(R.layout.banner_add, parent, false)
                return BannerViewHolder(view)
            }

            else -> throw IllegalArgumentException("Unexpected View Found")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.d("POS_", position.toString())
        if (holder is MyViewHolder) {
            Log.d("POS_", position.toString())
            Glide.with(context)
                .load(
                    data[position].thumbImage
                )
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.temploading)
                )
                .into(holder.posterImg)

            // Posters typed "dynamic" hide the imgTemplate marker, and both branches set
            // visibility, so a recycled holder does not keep the previous row's state.
            if (data[position].type == "dynamic") {
                holder.imgTemplate.visibility = View.GONE
            } else {
                holder.imgTemplate.visibility = View.VISIBLE
            }

            holder.itemView.setOnClickListener {
                showInterstitialAd(
                    data[position].image,
                    data[position].type
                )
            }
        } else if (holder is BannerViewHolder) {
            Log.d("POS", position.toString())
            // A native ad is requested into containerAdNative each time the slot is bound,
            // including after recycling.
            holder.bindAd()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Works on one-based positions: position 4 gives 5 and position 9 gives 10, both ads,
        // while positions 0 through 3 are posters.
        val itemPosition = position + 1
        return if (itemPosition > 1 && itemPosition % 5 == 0) {
            VIEW_TYPE_AD
        } else {
            VIEW_TYPE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindAd() {
            function.loadNativeAd(
                itemView.context,
                itemView.findViewById<CardView>(R.id.containerAdNative)
            )
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var posterImg: ImageView = itemView.findViewById(R.id.poster_img)
        var imgTemplate: ImageView = itemView.findViewById(R.id.imgTemplate)
    }


    private fun showInterstitialAd(data: String, type: String) {

        Log.d("PosterClick", "adsFun")
        // With an ad loaded, ActivityPhoto opens from the callback below rather than here; without
        // one it opens straight away.
        if (mInterstitialAd != null) {
            Log.d("PosterClick", "if")
            mInterstitialAd!!.show(context)
        } else {
            Log.d("PosterClick", "else")
            showData(data, type)
        }
        // The callback is attached to the same ad after show is called, and the safe call skips it
        // when no ad is loaded. Dismissal and a failure to show both lead to showData with this
        // poster's values.
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("Ads_dismiss", "Ad was dismissed.")

                showData(data, type)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                Log.d("Ads_failed", "Ad failed to show.")

                showData(data, type)
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                Log.d("Ads_fullscreen", "Ad showed fullscreen content.")
                // Clearing the shared reference sends later taps down the direct branch until
                // mInterstitialAd is assigned again; interstitialAd is then called with this
                // activity.
                mInterstitialAd = null
                interstitialAd(context)
            }
        }
    }

    /**
     * Opens ActivityPhoto with the poster's type as imgType, the fixed value "svg_img" as type and
     * the poster's image as image_name.
     */
    fun showData(data: String, type: String) {

        val intent = Intent(context, ActivityPhoto::class.java)
        intent.putExtra("imgType", type)
        intent.putExtra("type", "svg_img")
        intent.putExtra("image_name", data)
        context.startActivity(intent)
    }
}
