// Stand-in for the Google Mobile Ads SDK's marker annotation on the mediation holders, which no
// registry here serves.
package com.google.android.gms.internal.ads;

public @interface cm {
}
