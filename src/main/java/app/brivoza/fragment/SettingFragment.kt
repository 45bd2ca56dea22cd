/*
 * Builds a settings screen whose share, rate, more, suggest and report rows each pass a key string
 * to showInterstitialAd before their action runs. If a shared interstitial ad is loaded, it is
 * shown and showData runs from the ad callback once the ad is dismissed or fails to show;
 * otherwise showData runs at once. showData maps the key to a Functions helper or to a suggestion
 * dialog. Submitting that dialog sends the text through Retrofit, with a MyPref progress dialog
 * open until the call ends. onCreateView must run first, because it creates myPref and the shared
 * dialog builder.
 */
package app.brivoza.fragment

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import app.brivoza.R
import app.brivoza.api.Api
import app.brivoza.api.ApiClient
import app.brivoza.model.Suggestion
import app.brivoza.util.Functions
import app.brivoza.util.MyPref
import app.brivoza.util.interstitialAd
import app.brivoza.util.mInterstitialAd

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SettingFragment : Fragment() {
    /**
     * Set in onCreateView. suggestAPI dereferences it with !!, so it needs the view to have been
     * created first.
     */
    var myPref: MyPref? = null
    var function: Functions = Functions()
    /**
     * Reassigned on every suggestDialog call, so the positive-button lambda reads messageTextField
     * from the latest inflated view.
     */
    private lateinit var customAlertDialogView: View
    /**
     * Created once per onCreateView and reused by every suggestDialog call. setView swaps in the
     * newly inflated view each time.
     */
    private lateinit var materialAlertDialogBuilder: MaterialAlertDialogBuilder
    private lateinit var messageTextField: TextInputLayout

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.activity_setting, container, false)
        MobileAds.initialize(activity)
        myPref = MyPref(activity)
        materialAlertDialogBuilder = MaterialAlertDialogBuilder(requireActivity())

        val removeAdsLayout = view.findViewById<LinearLayout>(R.id.removeAdsLayout)
        val shareLayout = view.findViewById<LinearLayout>(R.id.shareLayout)
        val rateLayout = view.findViewById<LinearLayout>(R.id.rateLayout)
        val moreLayout = view.findViewById<LinearLayout>(R.id.moreLayout)
        val suggestLayout = view.findViewById<LinearLayout>(R.id.suggestLayout)
        val reportLayout = view.findViewById<LinearLayout>(R.id.reportLayout)

        removeAdsLayout.setOnClickListener {
        }
        shareLayout.setOnClickListener {
            // Each key passed here must match a branch in showData, or the ad may show and then
            // nothing happens.
            showInterstitialAd("share")
        }
        rateLayout.setOnClickListener {
            showInterstitialAd("rate")
        }
        moreLayout.setOnClickListener {
            showInterstitialAd("more")
        }
        suggestLayout.setOnClickListener {
            showInterstitialAd("suggest")
        }
        reportLayout.setOnClickListener {
            showInterstitialAd("report")
        }
        return view
    }


    private fun showInterstitialAd(data: String) {
        Log.d("showInterstitialAd", "fun")
        // mInterstitialAd is shared state from app.brivoza.util, not owned by this fragment. When
        // it is null, the action runs directly, and the ?. below skips installing the callback.
        if (mInterstitialAd != null) {
            Log.d("showInterstitialAd_if", "if")
            mInterstitialAd!!.show(context as Activity)
        } else {
            Log.d("showInterstitialAd_else", "else")
            showData(data)
        }

        // Every outcome ends in showData(data) exactly once: dismiss and show-failure call it
        // here, and the no-ad path already called it above. The object captures this click's key,
        // so a later click replaces it with its own key.
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("Ads_dismiss", "Ad was dismissed.")
                showData(data)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                Log.d("Ads_failed", "Ad failed to show.")
                showData(data)
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                Log.d("Ads_fullscreen", "Ad showed fullscreen content.")
                // Clearing the shared reference sends later clicks down the else branch until
                // mInterstitialAd is assigned again. interstitialAd is then called with the host
                // activity.
                mInterstitialAd = null
                interstitialAd(requireActivity())
            }
        }
    }

    fun showData(data: String) {
        // Keys are compared as exact strings, so any other value falls through with no action.
        when (data) {
            "share" -> {
                function.shareApp(requireActivity())
            }
            "rate" -> {
                function.rateApp(requireActivity())
            }
            "more" -> {
                function.moreApp(requireActivity())
            }
            "suggest" -> {
                suggestDialog()
            }
            "report" -> {
                function.sendEmail(requireActivity())
            }
        }
    }

    private fun suggestDialog() {
        val layoutInflater: LayoutInflater = LayoutInflater.from(requireActivity())
        // A fresh view is inflated for each dialog, because a view reused across dialogs would
        // still be attached to the earlier dialog's parent.
        customAlertDialogView = layoutInflater.inflate(R.layout.suggest_dialog, null, false)
        messageTextField = customAlertDialogView.findViewById(R.id.edtMsg)
        materialAlertDialogBuilder.setView(customAlertDialogView)
                .setPositiveButton(resources.getString(R.string.submit)) { dialog, _ ->
                    // Respond to positive button press
                    val message = messageTextField.getEditText()?.getText().toString()
                    // Only the exact empty string is rejected, so whitespace-only text is still
                    // sent. On empty input the toast is shown and this lambda does not call
                    // dismiss.
                    if (message != "") {
                        suggestAPI(message)
                        dialog.dismiss()
                    } else {
                        Toast.makeText(activity, "Please Enter Message", Toast.LENGTH_LONG).show()
                    }
                }
                .setNegativeButton(resources.getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }

    private fun suggestAPI(suggestEDT: String) {

        // The progress dialog opens before the request and is closed in both onResponse and
        // onFailure, so it is closed on either outcome.
        myPref!!.myProgressDialogShow()
        val apiInterface =
                ApiClient.getClient()!!.create(Api::class.java)
        val call: Call<Suggestion> = apiInterface.suggestion(suggestEDT)
        // enqueue returns immediately. On Android, Retrofit delivers these callbacks on the main
        // thread, which is why they can show Toasts directly.
        call.enqueue(object : Callback<Suggestion?> {
            override fun onResponse(call: Call<Suggestion?>, response: Response<Suggestion?>) {
                myPref!!.myProgressDialogDismiss()
                val suggestion = response.body()
                Log.d("RES", suggestion.toString())
                Log.d("RES", suggestion?.status.toString())
                // Both branches show the server's message (an error status has none: its reason
                // phrase instead). The status only picks the branch.
                if (suggestion?.status == 1) {
                    // This branch runs only when status is 1, so suggestion is smart-cast to
                    // non-null here. The leading "" + turns the message into text.
                    Toast.makeText(activity, "" + suggestion.message, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, "" + (suggestion?.message ?: response.message()), Toast.LENGTH_LONG).show()
                }
            }

            // Reached for transport or conversion errors, not for HTTP error statuses. The toast
            // shows the Throwable's toString, which is its class name followed by its message.
            override fun onFailure(call: Call<Suggestion?>, t: Throwable) {
                myPref!!.myProgressDialogDismiss()
                Log.d("RES", t.toString())
                Toast.makeText(activity, "" + t, Toast.LENGTH_LONG).show()
            }
        })
    }

    companion object {

        /**
         * Takes no arguments and sets no Bundle, so it is the same as calling the constructor.
         */
        @JvmStatic
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }
}
