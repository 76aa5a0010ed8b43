// Stand-in for the Google Mobile Ads SDK's banner size, which no registry here serves.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * The banner size the app asks for.
     */
    public static final AdSize g = new AdSize();
}
