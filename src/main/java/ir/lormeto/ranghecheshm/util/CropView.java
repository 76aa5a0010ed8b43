/*
 * A view where the user pans and pinch-zooms an image drawn by a StickerItem and drags two eye
 * markers onto it, while a FacePreviewRenderer draws a magnified preview. On touch down, a hit on
 * either marker selects it (mode 1 or 2), and any other hit on the image starts a pan (mode 3).
 * Moves then shift the marker or the image centre, and touch up clears the selection. Events with
 * two or more pointers go only to a ScaleGestureDetector, whose listener multiplies zoom and
 * passes it to switcher.setScale.
 */
package ir.lormeto.ranghecheshm.util;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CropView extends View implements View.OnTouchListener{

    ir.lormeto.ranghecheshm.widgets.StickerItem switcher;
    int viewWidth;
    int viewHeight;
    /**
     * Drag mode: 1 for the left marker, 2 for the right marker, 3 for panning. It starts at 3 and
     * keeps its last value after touch up.
     */
    int mode=3;
    EyeMarker selectedMarker;
    /**
     * This is the cumulative pinch factor given to switcher.setScale. Move deltas are divided by
     * it so that finger motion in view pixels becomes motion in unscaled units.
     */
    float zoom=1;
    ScaleGestureDetector scaleDetector;
    public FacePreviewRenderer faceRenderer;

    public CropView(Context context, int viewWidth, int viewHeight, ir.lormeto.ranghecheshm.widgets.StickerItem switcher) {
        super(context);
        this.switcher=switcher;
        this.viewWidth=viewWidth;
        this.viewHeight=viewHeight;
        setOnTouchListener(this);
        // The renderer is built from switcher.getRenderedBitmap() here, so switcher must already
        // be able to render when this view is constructed.
        faceRenderer=new FacePreviewRenderer(context,switcher.getRenderedBitmap(),switcher);
        scaleDetector= new ScaleGestureDetector(context, new ScaleListener());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switcher.draw(canvas,faceRenderer);
        faceRenderer.drawPreview(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view takes exactly the size the parent offers; viewWidth and viewHeight play no part
        // in measuring.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getPointerCount()<2) {

            switch (event.getAction()) {


                case MotionEvent.ACTION_DOWN: {
                    // Every touch down marks the renderer as busy, and touch up sets it back to
                    // idle.
                    faceRenderer.setIdle(false);
                    if (switcher.touchAt(event.getX(), event.getY())) {
                        if (faceRenderer.leftMarker.tryGrab(event.getX(), event.getY())) {
                            mode = 1;
                            selectedMarker = faceRenderer.leftMarker;
                            faceRenderer.selectedMarker = selectedMarker;

                            return true;
                        }

                        if (faceRenderer.rightMarker.tryGrab(event.getX(), event.getY())) {
                            mode = 2;
                            selectedMarker = faceRenderer.rightMarker;
                            faceRenderer.selectedMarker = selectedMarker;
                            return true;
                        }

                        // Touch on the image but not on a marker: pan the image
                        faceRenderer.setOffsetX(event.getX() - this.switcher.getLeft());
                        faceRenderer.setOffsetY(event.getY() - this.switcher.getTop());
                        mode = 3;
                        faceRenderer.selectedMarker = null;
                        return true;

                    }
                    // A touch outside the image is not consumed.
                    return false;
                }


                case MotionEvent.ACTION_UP: {
                    faceRenderer.selectedMarker = null;
                    faceRenderer.setIdle(true);
                    invalidate();
                    return true;
                }


                case MotionEvent.ACTION_MOVE: {

                    if (mode == 3) {

                        // Both deltas are divided by zoom.
                        switcher.setCenterX(((event.getX() - switcher.getTouchX()) / zoom) + switcher.getCenterX());
                        switcher.setCenterY(((event.getY() - switcher.getTouchY()) / zoom) + switcher.getCenterY());
                        // Storing the current point makes the next move add only the distance
                        // covered since this event.
                        switcher.setTouchX(event.getX());
                        switcher.setTouchY(event.getY());
                        invalidate();
                        return true;
                    }


                    // The grab offset holds the last finger position relative to the image's left
                    // and top, so the difference is the finger's movement in view pixels. Dividing
                    // by zoom converts it: a 30 px move at zoom 2 moves the marker 15 units.
                    float deltaX = (event.getX() - switcher.getLeft() - selectedMarker.getGrabOffsetX()) / zoom;
                    float deltaY = (event.getY() - switcher.getTop() - selectedMarker.getGrabOffsetY()) / zoom;


                    // Each axis is clamped on its own to the source bitmap's bounds, so a move
                    // that would push X outside [0, width] still applies on Y. The grab offset is
                    // updated only on an axis that moved, so a rejected distance is kept for the
                    // next move.
                    if (selectedMarker.getX() + deltaX <= switcher.getSourceBitmap().getWidth() && selectedMarker.getX() + deltaX >= 0) {

                        selectedMarker.setX(selectedMarker.getX() + deltaX);
                        selectedMarker.setGrabOffsetX(event.getX() - switcher.getLeft());
                    }
                    if (selectedMarker.getY() + deltaY <= switcher.getSourceBitmap().getHeight() && selectedMarker.getY() + deltaY >= 0) {

                        selectedMarker.setY(selectedMarker.getY() + deltaY);
                        selectedMarker.setGrabOffsetY(event.getY() - switcher.getTop());
                    }

                    // The preview follows the finger even when the marker was clamped.
                    faceRenderer.setOffsetX(event.getX() - switcher.getLeft());
                    faceRenderer.setOffsetY(event.getY() - switcher.getTop());

                    invalidate();
                    return true;
                }
                default:
                    return false;
            }
        }
        else {
            // Single-finger handling is skipped while two or more fingers are down.
            scaleDetector.onTouchEvent(event);
            return false;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor compounds across gestures: factors 1.2 and then 1.5 give a zoom of 1.8.
            zoom *= detector.getScaleFactor();
            switcher.setScale(zoom);

            invalidate();
            return true;
        }
    }
}
