/*
 * Turns the given image locations into a display list that has an empty-string ad slot at every
 * fifth row. Design rows are bound with Glide and ad rows with a native ad, and a tap on a design
 * goes through the shared interstitial before ActivityPhoto opens. The init block and
 * getItemViewType apply the same position rule, so each empty slot in data is bound by a
 * BannerViewHolder and is never handed to Glide. The remove callback gets the index in the
 * constructor's list, not the row.
 */
package app.brivoza.adapter

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import app.brivoza.R
import app.brivoza.activity.ActivityPhoto
import app.brivoza.util.Functions
import app.brivoza.util.interstitialAd
import app.brivoza.util.mInterstitialAd
import app.brivoza.util.MyPref

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.gson.Gson

class MyDesignAdapter(
    var context: Activity,
    myList: ArrayList<String>?,
    var remove: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var myPref: MyPref? = null
    var data: ArrayList<String> = arrayListOf()
    var gson: Gson = Gson()
    var function = Functions()

    companion object {
        const val VIEW_TYPE = 0
        const val VIEW_TYPE_AD = 1
    }

    /**
     * Fills data once, making n + n/4 rows for n designs. With 8 designs, i is 2 and rows 0 to 9
     * are built: rows 4 and 9 get the empty slot, and the other eight take myList[0..7] in order,
     * so j never runs past the list. An empty list gives no rows, and a null one throws.
     */
    init {
        var j = 0
        val i = myList!!.size / 4
        Log.d("DATA_SIZE", i.toString())
        for (position in 0..myList.size - 1 + i) {
            if (position + 1 > 1 && (position + 1) % 5 == 0) {
                Log.d("DATA_", position.toString())
                data.add(position, "")
            } else {
                data.add(position, myList[j])
                j++
                Log.d("DATA", position.toString())
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // getItemViewType returns only 0 or 1, so the throwing branches are reached only if that
        // method changes.
        val layoutId = when (viewType) {
            VIEW_TYPE -> R.layout.grid_image
            VIEW_TYPE_AD -> R.layout.banner_add
            else -> throw IllegalArgumentException("Unexpected View Found")
        }

        val view = inflater.inflate(layoutId, parent, false)
        return when (viewType) {
            VIEW_TYPE -> MyViewHolder(view)
            VIEW_TYPE_AD -> BannerViewHolder(view)
            else -> throw IllegalArgumentException("Unexpected View Found")
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        myPref = MyPref(context)
        Log.d("POS_", position.toString())
        when (holder) {
            is MyViewHolder -> {
                Log.d("POS_", position.toString())
                Glide.with(context).load(data[position]).placeholder(R.drawable.temploading).into(holder.img)
                // For example, row 6 reports index 5, since row 4 is an ad.
                holder.close.setOnClickListener {
                    // Hands on the design's index in the constructor's list: the ad slots before
                    // it, one in every five rows, are left out.
                    remove(position - position / 5)
                }
                holder.linear.setOnClickListener {
                    showInterstitialAd(data[position])
                }
            }
            is BannerViewHolder -> {
                Log.d("POS", position.toString())
                holder.bindAd()
            }
        }
    }

    /**
     * Must match the rule in init: positions 4, 9, 14 and so on map to the ad layout.
     */
    override fun getItemViewType(position: Int): Int {
        // Every fifth position holds an ad view
        return if ((position + 1) > 1 && (position + 1) % 5 == 0) {
            VIEW_TYPE_AD
        } else {
            VIEW_TYPE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img: ImageView = itemView.findViewById(R.id.img)
        var close: ImageView = itemView.findViewById(R.id.close)
        var linear: LinearLayout = itemView.findViewById(R.id.linear)
    }

    // Banner view holder
    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Called on every bind, so a recycled ad row loads a native ad again into its
         * containerAdNative view.
         */
        fun bindAd() {
            function.loadNativeAd(itemView.context, itemView.findViewById(R.id.containerAdNative))
        }
    }

    /**
     * When the shared interstitial is set, ActivityPhoto opens only after the ad is dismissed or
     * fails to show. With no ad, it opens at once.
     */
    private fun showInterstitialAd(item: String) {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(context)
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d("Ads_dismiss", "Ad was dismissed.")
                    showData(item)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d("Ads_failed", "Ad failed to show.")
                    showData(item)
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    Log.d("Ads_fullscreen", "Ad showed fullscreen content.")
                    mInterstitialAd = null
                    interstitialAd(context)
                }
            }
        } else {
            showData(item)
        }
    }

    /**
     * Passes only the text after the last slash, so a location ending in designs/a.png sends
     * image_name a.png. With no slash, the whole string is sent.
     */
    fun showData(data: String) {
        var image_name = data.substring(data.lastIndexOf("/" )+1)
        var intent=Intent(context,ActivityPhoto::class.java)
        intent.putExtra("imgType","dynamic")
        intent.putExtra("type","save_img")
        intent.putExtra("image_name",image_name)
        context.startActivity(intent)
    }
}
