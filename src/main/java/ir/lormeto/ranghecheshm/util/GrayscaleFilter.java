/*
 * Returns a desaturated copy of a bitmap. The original is drawn through a zero-saturation color
 * matrix onto a new RGB_565 bitmap, and the source is left unchanged.
 */
package ir.lormeto.ranghecheshm.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GrayscaleFilter {
    public GrayscaleFilter() {
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        int finalWidth=width;
        // Odd widths are cut to the next even number, so a source 101 pixels wide gives 100, and
        // its last column falls outside the canvas.
        if (width%2!=0)
            finalWidth=width-1;
        // RGB_565 has no alpha channel, so transparent areas of the source do not stay transparent
        // in the result.
        Bitmap bmpGrayscale = Bitmap.createBitmap(finalWidth, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }
}
