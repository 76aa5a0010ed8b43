/*
 * Static helpers for Google Mobile Ads: banners are created and appended to a given LinearLayout,
 * and one interstitial is shared through a static field. initAds must run before showInterstitial
 * or loadInterstitial, since both dereference that field without a null check. After each close,
 * the listener starts loading the next interstitial.
 */
package ir.lormeto.ranghecheshm.util;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdsHelper {
    /**
     * Shared by every caller and replaced by each initAds call, so it holds the context given to
     * the most recent call.
     */
    public static InterstitialAd interstitialAd;

    private static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";



    protected static void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Each call creates a new AdView, requests an ad and appends the view, so the layout keeps any
     * views it already had.
     */
    public static void addBannerAd(Activity activity, LinearLayout layout){

        AdView adView = new AdView(activity);
        adView.setAdUnitId(bannerAdUnitId);
        adView.setAdSize(AdSize.g);
        AdRequest adRequest =   new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        layout.addView(adView);
    }

    /**
     * Replaces any earlier interstitial with one bound to context and starts loading it at once.
     * The listener calls loadInterstitial again from its callback.
     */
    public static void initAds(Context context) {

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
        loadInterstitial();
    }

    /**
     * If nothing has loaded yet, the call does nothing; the request is not queued for later.
     */
    public static void showInterstitial() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
    /**
     * Does the same as addBannerAd with the same unit id.
     */
    public static void addSecondBannerAd(Activity activity, LinearLayout layout){

        AdView adView = new AdView(activity);
        adView.setAdUnitId(bannerAdUnitId);
        adView.setAdSize(AdSize.g);
        AdRequest adRequest =   new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        layout.addView(adView);
    }
}
