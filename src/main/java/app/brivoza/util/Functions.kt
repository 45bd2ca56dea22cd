/*
 * Loads one shared interstitial ad into top-level state, runs coroutine work with a background
 * step on IO, and groups screen helpers in Functions. interstitialAd only starts a load;
 * mInterstitialAd is filled or cleared later by its callbacks, so callers must check it before
 * showing. The Functions methods build intents for sharing, store pages and support mail, write
 * undo images as PNG files, and compare two bitmaps pixel by pixel.
 */
package app.brivoza.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.brivoza.BuildConfig
import app.brivoza.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

/**
 * Only the load callbacks set this. It stays null until a load succeeds and goes back to null when
 * a later load fails.
 */
var mInterstitialAd: InterstitialAd? = null
/**
 * One request is built when the file loads and reused for every interstitial load.
 */
private var adRequest = AdRequest.Builder().build()
/**
 * Nothing in this file changes it, so every call to interstitialAd starts a load.
 */
private var showInterstitialAd: Boolean = true

public fun interstitialAd(context: Context) {
    if (showInterstitialAd) {
        // The load is asynchronous and this function returns before either callback runs. A caller
        // reading mInterstitialAd right afterwards may still see the previous value or null.
        InterstitialAd.load(context, context.getString(R.string.interstitial_full_screen), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("InterstitialAd_fail", adError.message)
                Log.d("InterstitialAd_code", adError.code.toString())
                // Clearing here means a failed reload also drops any ad loaded earlier.
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d("InterstitialAd_success", "Ad was loaded")
                mInterstitialAd = interstitialAd
            }
        }
        )
    }
}

// Runs onPreExecute on the caller's dispatcher, doInBackground on IO, then hands the result to onPostExecute.
fun <R> CoroutineScope.executeAsyncTask(
    onPreExecute: () -> Unit,
    doInBackground: () -> R,
    onPostExecute: (R) -> Unit
) = launch {
    onPreExecute()
    val result = withContext(Dispatchers.IO) {
        doInBackground()
    }
    onPostExecute(result)
}

/** Helpers the screens share: the native ad slot, store and mail links, and the editor's undo images. */
class Functions {
    /**
     * Base web address; shareApp and openStore append "details?id=" or "dev?id=" and then an id.
     */
    private val storeUrl = "https://play.google.com/store/apps/"

    // A filled ad shows its headline in the slot; with no fill the slot stays empty.
    fun loadNativeAd(context: Context, container: CardView) {
        AdLoader.Builder(context, context.getString(R.string.native_ad_unit))
            .forNativeAd { ad ->
                container.removeAllViews()
                container.addView(TextView(context).apply { text = ad.headline })
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("NativeAd_fail", adError.message)
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    fun shareApp(activity: Activity) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The shared text is this base address, then details?id=, then the package id from
        // BuildConfig.
        intent.putExtra(Intent.EXTRA_TEXT, storeUrl + "details?id=" + BuildConfig.APPLICATION_ID)
        // The chooser lets the user pick the target app each time and is titled with the app name.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)))
    }

    fun rateApp(activity: Activity) {
        openStore(activity, "market://details?id=", storeUrl + "details?id=", BuildConfig.APPLICATION_ID)
    }

    fun moreApp(activity: Activity) {
        openStore(activity, "market://dev?id=", storeUrl + "dev?id=", activity.getString(R.string.developer_id))
    }

    private fun openStore(activity: Activity, market: String, web: String, id: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(market + id)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(web + id)))
        }
    }

    fun sendEmail(activity: Activity) {
        // ACTION_SENDTO with a mailto: URI limits the handlers to mail apps; the address comes
        // from resources.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.support_email)))
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " report")
        activity.startActivity(intent)
    }

    fun saveUndoImg(file: File, bitmap: Bitmap) {
        // The file is overwritten, and use closes the stream even if compress throws. PNG is
        // lossless, so the quality value of 100 has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    // True only when both bitmaps exist with the same size and the same pixels.
    fun compareBitMap(bitmap1: Bitmap?, bitmap2: Bitmap?): Boolean {
        if (bitmap1 == null || bitmap2 == null || bitmap1.width != bitmap2.width || bitmap1.height != bitmap2.height) {
            return false
        }
        // Both arrays hold width*height ARGB ints, e.g. 4x3 bitmaps give 12 entries each. A stride
        // equal to the width packs the rows with no gaps.
        val pixels1 = IntArray(bitmap1.width * bitmap1.height)
        val pixels2 = IntArray(pixels1.size)
        bitmap1.getPixels(pixels1, 0, bitmap1.width, 0, 0, bitmap1.width, bitmap1.height)
        bitmap2.getPixels(pixels2, 0, bitmap2.width, 0, 0, bitmap2.width, bitmap2.height)
        return pixels1.contentEquals(pixels2)
    }
}
