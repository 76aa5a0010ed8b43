/*
 * Extends f with native-ad strings, an image list and a single image, each kept by a setter and
 * handed back by a getter. The getters i() to n() return, in order, the values passed to
 * a(String), a(List), b, a(Image), c and d.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;

public class h extends f {
    private String j;
    private String g;
    private String i;
    private String e;
    private List<NativeAd.Image> f;
    private NativeAd.Image h;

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

    public final void d(String str) {
        this.j = str;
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

    public final String n() {
        return this.j;
    }
}
