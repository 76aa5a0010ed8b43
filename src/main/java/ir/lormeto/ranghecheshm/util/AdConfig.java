package ir.lormeto.ranghecheshm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Decides whether a screen shows its banner: an ad needs a connected network.
 */
public class AdConfig {

    public static boolean isAdEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The same question under the name the save, share and my works screens ask it by.
     */
    public static boolean shouldShowAds(Context context) {
        return isAdEnabled(context);
    }
}
