// Stand-in for the Google Mobile Ads SDK's native ad; ad services are not rebuilt here, and the
// mediation holders only keep references to its images.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {

    public abstract static class Image {
    }
}
