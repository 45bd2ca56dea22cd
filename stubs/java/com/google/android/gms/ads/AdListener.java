// Stand-in for Google Mobile Ads' AdListener: what a native ad load (AdLoader) reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
