/*
 * Keeps a source image and a same-sized working copy that is redrawn on each draw with the two
 * face markers of a renderer painted over it. The working copy is drawn scaled around its centre.
 * The same scaled rectangle is used by touchAt for hit tests and by getLeft and getTop for its
 * corner.
 */
package ir.lormeto.ranghecheshm.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import ir.lormeto.ranghecheshm.util.FacePreviewRenderer;

public class StickerItem {
    Context context;

    private Bitmap sourceBitmap;
    private Bitmap renderedBitmap;
    private Canvas renderCanvas;
    private float centerX, centerY;
    private float scale = 1.0f;
    private float touchX, touchY;

    public StickerItem(Context context, int rowWidth, int rowHeight, Bitmap sourceBitmap) {
        this.context = context;
        this.sourceBitmap = sourceBitmap;
        renderedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        renderCanvas = new Canvas(renderedBitmap);
        renderCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        this.centerX = rowWidth * 0.5f;
        this.centerY = rowHeight * 0.5f;
    }

    public Bitmap getRenderedBitmap() {
        return renderedBitmap;
    }

    public void setTouchX(float x) {
        touchX = x;
    }

    public void draw(Canvas canvas, FacePreviewRenderer faceRenderer) {
        // Clearing and repainting the source first stops markers from earlier draws from piling
        // up.
        renderCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        renderCanvas.drawBitmap(sourceBitmap, 0, 0, null);
        faceRenderer.leftMarker.draw(renderCanvas);
        faceRenderer.rightMarker.draw(renderCanvas);
        
        canvas.save();
        canvas.scale(scale, scale, centerX, centerY);
        canvas.drawBitmap(renderedBitmap, centerX - (renderedBitmap.getWidth() * 0.5f), centerY - (renderedBitmap.getHeight() * 0.5f), null);
        canvas.restore();
    }


    /**
     * Edges count as inside. For example, a 200x100 bitmap at scale 2 centred at (150,100) spans x
     * from -50 to 350 and y from 0 to 200. Only a hit updates the stored touch point.
     */
    public boolean touchAt(float x, float y) {
        double right = centerX + (renderedBitmap.getWidth() * scale) / 2;
        double top = centerY - (renderedBitmap.getHeight() * scale) / 2;
        double bottom = centerY + (renderedBitmap.getHeight() * scale) / 2;
        double left = centerX - (renderedBitmap.getWidth() * scale) / 2;

        if (left > x || x > right || top > y || y > bottom) {
            return false;
        }

        touchX = x;
        touchY = y;

        return true;
    }

    public void setTouchY(float y) {
        touchY = y;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getTouchX() {
        return touchX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getTouchY() {
        return touchY;
    }

    public float getScale() {
        return scale;
    }


    /**
     * Same left edge as in touchAt, here as a float.
     */
    public float getLeft() {
        return centerX - (0.5f) * (renderedBitmap.getWidth() * scale);
    }

    public float getTop() {
        return centerY - (0.5f) * (renderedBitmap.getHeight() * scale);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }
}
