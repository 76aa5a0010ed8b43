/*
 * Reports whether external storage writing is allowed, and asks for it when it is not. Below
 * Android M it always answers true. Otherwise it answers true only when the permission is already
 * granted. In every other case it returns false and, unless a rationale should be shown, starts a
 * request whose result arrives later through the activity's callback with code 123.
 */
package ir.lormeto.ranghecheshm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

@SuppressLint("NewApi")
public class StoragePermission {

    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)){
            return true;
        } else {

            // The context must be an Activity whenever the permission is missing, or this cast
            // fails. When a rationale should be shown, nothing is requested and the caller only
            // gets false.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(((Activity) context), PERMISSIONS, 123);
            }
        }
        return false;
    }


}
