// Stand-in for the Google Mobile Ads SDK's marker annotation on the mediation holders; ad services
// are not rebuilt here.
package com.google.android.gms.internal.ads;

public @interface cm {
}
