/*
 * A bitmap marker placed on a StickerItem, which can be drawn and grabbed by touch. x and y are
 * the marker's centre in the canvas's unscaled coordinates, and draw places the bitmap centred on
 * that point. tryGrab scales the bitmap's box by the view's scale, shifts the touch by the view's
 * left and top, and records where the grab happened. The caller is expected to use the grab
 * offsets and the setters to move the marker.
 */
package ir.lormeto.ranghecheshm.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class EyeMarker {
    /**
     * Provides the scale and the left and top offsets used by tryGrab; draw does not use it.
     */
    ir.lormeto.ranghecheshm.widgets.StickerItem canvasView;
    Bitmap bitmap;
    public float x;
    public float y;
    /**
     * Set only by a successful tryGrab, to the touch point relative to the view, not relative to
     * the marker's centre.
     */
    float grabOffsetX;
    float grabOffsetY;
    public EyeMarker(ir.lormeto.ranghecheshm.widgets.StickerItem canvasView, Bitmap bitmap) {
        this.canvasView = canvasView;
        this.bitmap = bitmap;
    }
    public float getX() {
        return x;
    }
    public void setX(float x) {
        this.x = x;
    }
    public void draw(Canvas canvas) {
        // Drawn unscaled, with the bitmap's top-left at the centre minus half its size. With x=100
        // and width 40, the left edge is at 80.
        canvas.drawBitmap(bitmap, x - (0.5f * bitmap.getWidth()),
                y - (0.5f * bitmap.getHeight()), null);
    }
    // Hit test against the scaled bitmap bounds; on a hit, stores the touch point relative to the canvas.
    public boolean tryGrab(float touchX, float touchY) {

        // The box is scaled about the canvas origin. With scale 2, x=100 and width 40, it spans
        // 160..240 once the touch is shifted by getLeft.
        double x1 = x  * canvasView.getScale() - (0.5f * bitmap.getWidth()) * canvasView.getScale();
        double x2 = x  * canvasView.getScale() + (0.5f * bitmap.getWidth()) * canvasView.getScale();
        double y1 = y * canvasView.getScale() - (0.5f * bitmap.getHeight()) * canvasView.getScale();
        double y2 = y  * canvasView.getScale() + (0.5f * bitmap.getHeight()) * canvasView.getScale();

        // Edges count as hits, because only strict comparisons reject. A touch at exactly
        // view-local 160 with x1=160 is grabbed.
        if ((x1 > (touchX - canvasView.getLeft())) ||
                ((touchX - canvasView.getLeft() > x2)) ||
                ((y1 > (touchY - canvasView.getTop()))) ||
                (touchY - canvasView.getTop() > y2)) {

            return false;
        } else {
            grabOffsetX = touchX - canvasView.getLeft();
            grabOffsetY = touchY - canvasView.getTop();
            return true;
        }
    }
    public float getY() {
        return y;
    }
    public void setY(float y) {
        this.y = y;
    }
    public float getGrabOffsetX() {
        return grabOffsetX;
    }
    public void setGrabOffsetX(float grabOffsetX) {
        this.grabOffsetX = grabOffsetX;
    }
    public float getGrabOffsetY() {
        return grabOffsetY;
    }
    public void setGrabOffsetY(float grabOffsetY) {
        this.grabOffsetY = grabOffsetY;
    }
}
