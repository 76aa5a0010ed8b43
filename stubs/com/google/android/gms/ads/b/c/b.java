// Stand-in for the Google Mobile Ads SDK's image of a native ad, which no registry here serves;
// the mediation holders only keep references to it.
package com.google.android.gms.ads.b.c;

public abstract class b {
}
