package app.brivoza.util

import android.content.Context
import android.util.Log
import app.brivoza.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

var mInterstitialAd: InterstitialAd? = null
private var adRequest = AdRequest.Builder().build()
private var showInterstitialAd: Boolean = true

/**
 * Starts an asynchronous load; mInterstitialAd keeps its previous value until one of the callbacks
 * below runs.
 */
public fun interstitialAd(context: Context) {
    if (showInterstitialAd) {
        InterstitialAd.load(context, context.getString(R.string.interstitial_full_screen), adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d("InterstitialAd_fail", adError.message)
                Log.d("InterstitialAd_code", adError.code.toString())
                // Cleared on failure so callers can test for null before showing an ad.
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
    // Runs back on the launching dispatcher, and is skipped if the scope is cancelled while
    // doInBackground is running.
    onPostExecute(result)
}
