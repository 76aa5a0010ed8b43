/*
 * Holds the full field set of a mediated native ad on its own rather than through f: text fields,
 * an image list and a main image, a nullable Double, an arbitrary Object, two views, two flags, a
 * VideoController and an extras Bundle made once per instance. Each no-argument getter returns the
 * field named by its own letter, but the setters do not follow that scheme; for example c(String)
 * fills e, which e() returns. The View-taking methods and r() have empty bodies for subclasses to
 * override.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.internal.ads.cm;

import java.util.List;
import java.util.Map;

@cm
public class l {
    private Bundle o = new Bundle();
    private View l;
    private String a;
    private List<NativeAd.Image> b;
    private String c;
    private NativeAd.Image d;
    private String e;
    /**
     * Boxed, so g() returns null until a(Double) is called; a primitive argument such as a(1.5) is
     * boxed and selects a(Double), not a(Object).
     */
    private Double g;
    private String h;
    private String i;
    private String f;
    private View m;
    private Object n;
    private boolean p;
    private boolean q;
    private VideoController j;
    private boolean k;

    public final String a() {
        return this.a;
    }

    public void a(View view) {
    }

    public void a(View view, Map<String, View> map, Map<String, View> map2) {
    }

    public void b(View view) {
    }

    public final void a(NativeAd.Image value) {
        this.d = value;
    }

    public final void a(VideoController videoController) {
        this.j = videoController;
    }

    public final void a(Double value) {
        this.g = value;
    }

    /**
     * Overload choice follows the static type: a String-typed argument goes to a(String) and field
     * a, but the same string held in an Object-typed variable is stored in n.
     */
    public final void a(Object obj) {
        this.n = obj;
    }

    public final void a(String str) {
        this.a = str;
    }

    public final void a(List<NativeAd.Image> list) {
        this.b = list;
    }

    public final void a(boolean value) {
        this.p = value;
    }

    public final List<NativeAd.Image> b() {
        return this.b;
    }

    public final void b(String str) {
        this.c = str;
    }

    public final void b(boolean value) {
        this.q = value;
    }

    public final String c() {
        return this.c;
    }

    public final void c(String str) {
        this.e = str;
    }

    public final NativeAd.Image d() {
        return this.d;
    }

    public final void d(String str) {
        this.f = str;
    }

    public final String e() {
        return this.e;
    }

    public final void e(String str) {
        this.h = str;
    }

    public final String f() {
        return this.f;
    }

    public final void f(String str) {
        this.i = str;
    }

    public final Double g() {
        return this.g;
    }

    public final String h() {
        return this.h;
    }

    public final String i() {
        return this.i;
    }

    public void r() {
    }

    public final VideoController j() {
        return this.j;
    }

    public boolean k() {
        return this.k;
    }

    public View l() {
        return this.l;
    }

    public final View m() {
        return this.m;
    }

    public final Object n() {
        return this.n;
    }

    public final Bundle o() {
        return this.o;
    }

    public final boolean p() {
        return this.p;
    }

    public final boolean q() {
        return this.q;
    }
}
