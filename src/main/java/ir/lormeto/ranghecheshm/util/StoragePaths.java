/*
 * Builds the external-storage Pictures folder path, ending in a separator.
 */
package ir.lormeto.ranghecheshm.util;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    public static String picturesPath = Environment.getExternalStorageDirectory() + "/Pictures" + File.separator;
}
