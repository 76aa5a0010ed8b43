// Stand-in for the Google Mobile Ads SDK's ad listener; ad services are not rebuilt here.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Called when a shown ad is closed.
     */
    public void onAdClosed() {
    }
}
