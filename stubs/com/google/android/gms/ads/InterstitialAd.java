// Stand-in for the Google Mobile Ads SDK's interstitial ad; ad services are not rebuilt here: it
// fetches nothing and uses no network, so no ad is ever ready and none is shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Whether an ad is loaded and ready to show: never, here.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
