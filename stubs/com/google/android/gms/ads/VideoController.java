// Stand-in for the Google Mobile Ads SDK's video controller; ad services are not rebuilt here, and
// the mediation holders only keep a reference to it.
package com.google.android.gms.ads;

public class VideoController {
}
