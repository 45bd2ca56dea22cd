/*
 * Shows a preview row for one home category: up to five posters followed by a trailing view-all
 * cell. The poster count is fixed at construction in size, and getItemCount adds one for the extra
 * cell. onBindViewHolder tells the two kinds apart by comparing the position with size. Poster
 * taps go through the shared mInterstitialAd before opening ActivityPhoto, while the view-all cell
 * opens PosterActivity with this category's id and name. The layout depends on whether
 * categoryName contains "story".
 */
package app.brivoza.adapter

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.R
import app.brivoza.activity.ActivityPhoto
import app.brivoza.activity.PosterActivity
import app.brivoza.model.HomeModel
import app.brivoza.util.Functions
import app.brivoza.util.interstitialAd
import app.brivoza.util.mInterstitialAd
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

@Suppress("NAME_SHADOWING")
class PosterMainAdapter(
    var context: Activity,
    var myList: List<HomeModel.Category.PosterImage>,
    private val categoryName: String,
    var id: String
) :
    RecyclerView.Adapter<PosterMainAdapter.MyViewHolder>() {


    var function: Functions = Functions()
    /**
     * The preview length is capped at five: 8 posters give size 5, so positions 0 to 4 are posters
     * and 5 is view-all, while 3 posters give size 3 with view-all at 3.
     */
    var size = if (myList.size < 5) myList.size else 5
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return if (categoryName.contains("story", true)) {
            MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.poster_list_items_story, parent, false)
            )
        } else {
            MyViewHolder(
                LayoutInflater.from(context).inflate(R.layout.poster_main_list_items, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The last cell opens the full category list.
        if (position == size) {
            // The view-all cell uses a fixed drawable, fit-centred with padding, and takes its
            // click on posterImg rather than on itemView.
            holder.posterImg.setImageResource(R.drawable.viewall)
            holder.posterImg.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.posterImg.setPadding(16, 16, 16, 16)
            holder.imgTemplate.visibility = View.GONE
            holder.posterImg.setOnClickListener {
                val intent = Intent(context, PosterActivity::class.java)
                intent.putExtra("ID", id)
                intent.putExtra("categoryName", categoryName)
                context.startActivity(intent)
            }
        } else {
            // A recycled view-all cell gives back its look and its click to itemView.
            holder.posterImg.scaleType = ImageView.ScaleType.CENTER_CROP
            holder.posterImg.setPadding(0, 0, 0, 0)
            holder.posterImg.setOnClickListener(null)
            // setOnClickListener marks a view clickable even for a null listener, so clickability
            // is turned off afterwards to let taps fall through to itemView's listener.
            holder.posterImg.isClickable = false

            Glide.with(context)
                .load(
                    myList[position].thumbImage
                )
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.temploading)
                )
                .into(holder.posterImg)

            // Posters typed "dynamic" hide imgTemplate, and both branches set visibility so that
            // recycled holders are reset.
            if (myList[position].type == "dynamic") {
                holder.imgTemplate.visibility = View.GONE
            } else {
                holder.imgTemplate.visibility = View.VISIBLE
            }

            holder.itemView.setOnClickListener {
                showInterstitialAd(
                    myList[position].image,
                    myList[position].type
                )
            }

        }
    }

    override fun getItemCount(): Int {
        // This is one more than size for the view-all cell, so an empty list still shows that cell
        // alone at position 0.
        return size + 1
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var posterImg: ImageView = itemView.findViewById(R.id.poster_img)
        var imgTemplate: ImageView = itemView.findViewById(R.id.imgTemplate)
    }


    private fun showInterstitialAd(data: String, type: String) {
        // A loaded ad defers ActivityPhoto to the callback below; otherwise ActivityPhoto opens at
        // once.
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(context)
        } else {
            showData(data, type)
        }
        // The callback is set on the same ad after show is called and is skipped when none is
        // loaded; dismissal and a failed show both open this poster.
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
                // Later taps take the direct branch until mInterstitialAd is assigned again.
                mInterstitialAd = null
                interstitialAd(context)
            }
        }
    }

    /**
     * Passes the poster's type as imgType, the fixed value "svg_img" as type and the poster's
     * image as image_name.
     */
    fun showData(data: String, type: String) {

        val intent = Intent(context, ActivityPhoto::class.java)
        intent.putExtra("imgType", type)
        intent.putExtra("type", "svg_img")
        intent.putExtra("image_name", data)
        context.startActivity(intent)
    }
}
