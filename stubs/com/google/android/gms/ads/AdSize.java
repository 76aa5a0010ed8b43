// Stand-in for the Google Mobile Ads SDK's banner size; ad services are not rebuilt here.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * The banner size the app asks for.
     */
    public static final AdSize g = new AdSize();
}
