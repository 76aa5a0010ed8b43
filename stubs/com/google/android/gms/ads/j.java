// Stand-in for the Google Mobile Ads SDK's video controller, which no registry here serves; the
// mediation holders only keep a reference to it.
package com.google.android.gms.ads;

public class j {
}
