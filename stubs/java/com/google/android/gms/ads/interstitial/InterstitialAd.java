// Stand-in for Google Mobile Ads' InterstitialAd: load never fills (there is no ad service here);
// only a test's own call to the constructor makes a loaded ad, whose show() reports shown, then
// dismissed, on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private FullScreenContentCallback fullScreenContentCallback;

    /** Tests only: a loaded ad, to reach the callers' ad-shown branch. The app never calls it. */
    public InterstitialAd() {}

    /** Answers onAdFailedToLoad (code 3, "No fill.") on the main thread, like a real empty load. */
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        // Ad unit id and request are ignored; the real load sends them to the ad service.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(
                new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads")));
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Posts to the main thread: the callback set by then hears shown, then dismissed. */
    public void show(Activity activity) {
        // The activity is unused; the real show displays the ad over it.
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback == null) return;
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
