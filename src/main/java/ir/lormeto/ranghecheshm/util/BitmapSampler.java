/*
 * Decodes an image from a content URI at reduced resolution in two passes. The first pass reads
 * only the image bounds. calculateInSampleSize turns those bounds and the requested size into a
 * sample factor. The second pass decodes the pixels with that factor, and each pass opens and
 * closes its own stream.
 */
package ir.lormeto.ranghecheshm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapSampler {
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;

        // When both sides already fit the request, 1 means no reduction.
        if (height <= reqHeight && width <= reqWidth) {
            return 1;
        }

        // The smaller of the two rounded ratios is used, so the less oversized side decides. For a
        // 4000 by 3000 image and a 1000 by 1000 request, the ratios round to 3 and 4, giving 3.
        return Math.min(Math.round((float)height/(float)reqHeight),Math.round((float)width/(float)reqWidth));
    }

    public static Bitmap decodeSampledBitmap(Context context,Uri uri, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream=null;


        try {
            inputStream=context.getContentResolver().openInputStream(uri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // With inJustDecodeBounds set, this call only fills outWidth and outHeight. The stream has
        // then been read, so the URI is opened again for the pixel pass.
        BitmapFactory.decodeStream(inputStream, null, options);
        close(inputStream);


        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;


        try {
            inputStream=context.getContentResolver().openInputStream(uri);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            inputStream=null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        close(inputStream);
        return bitmap;
    }

    /**
     * Closes a stream opened for decoding. A null stream, from a failed open, is skipped.
     */
    public static void close(InputStream inputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
