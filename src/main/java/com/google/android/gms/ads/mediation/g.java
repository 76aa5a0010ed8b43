/*
 * Extends f with native-ad strings, an image list, a single image and a number, each kept by a
 * setter and handed back by a getter. The getters i() to p() return, in order, the values passed
 * to a(String), a(List), b, a(Image), c, a(double), d and e.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public class g extends f {
    /**
     * The fields named e, f and g here belong to this class; f's private fields of the same names
     * are separate and these accessors never touch them.
     */
    private String g;
    private String i;
    /**
     * Primitive, so n() returns 0.0 until a(double) is called, while the other fields start as
     * null.
     */
    private double j;
    private String e;
    private List<NativeAd.Image> f;
    private NativeAd.Image h;
    private String l;
    private String k;

    public final void a(String str) {
        this.e = str;
    }

    public final void a(List<NativeAd.Image> list) {
        this.f = list;
    }

    public final void b(String str) {
        this.g = str;
    }

    public final void a(NativeAd.Image value) {
        this.h = value;
    }

    public final void c(String str) {
        this.i = str;
    }

    public final void a(double d) {
        this.j = d;
    }

    public final void d(String str) {
        this.k = str;
    }

    public final void e(String str) {
        this.l = str;
    }

    public final String i() {
        return this.e;
    }

    public final List<NativeAd.Image> j() {
        return this.f;
    }

    public final String k() {
        return this.g;
    }

    public final NativeAd.Image l() {
        return this.h;
    }

    public final String m() {
        return this.i;
    }

    public final double n() {
        return this.j;
    }

    public final String o() {
        return this.k;
    }

    public final String p() {
        return this.l;
    }
}
