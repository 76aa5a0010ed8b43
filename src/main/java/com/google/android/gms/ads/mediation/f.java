/*
 * Holds mutable state for a mediated ad: an extras Bundle made once per instance, two flags with
 * paired setters and getters, a view, and a VideoController slot. The View-taking methods and e()
 * have empty bodies, so they do nothing unless a subclass overrides them; d() and h() may also be
 * overridden, while the other accessors are final.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.internal.ads.cm;

import java.util.Map;

@cm
public class f {
    /**
     * c() returns this same object, so callers add extras to it in place.
     */
    protected Bundle c = new Bundle();
    protected boolean b;
    protected boolean a;
    protected View d;
    private View e;
    private VideoController f;
    private boolean g;

    public final void a(boolean value) {
        this.a = value;
    }

    public final boolean a() {
        return this.a;
    }

    public final void b(boolean value) {
        this.b = value;
    }

    public final boolean b() {
        return this.b;
    }

    public final Bundle c() {
        return this.c;
    }

    @Deprecated
    public void a(View view) {
    }

    public void a(View view, Map<String, View> map, Map<String, View> map2) {
    }

    public void b(View view) {
    }

    public void c(View view) {
    }

    public View d() {
        return this.d;
    }

    public boolean h() {
        return this.g;
    }

    public void e() {
    }

    public final View f() {
        return this.e;
    }

    public final VideoController g() {
        return this.f;
    }

    public final void a(VideoController videoController) {
        this.f = videoController;
    }
}
