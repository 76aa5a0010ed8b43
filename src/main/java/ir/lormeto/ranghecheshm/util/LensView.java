/*
 * Shows a background photo with two lens overlays, supports dragging to pan and pinching to zoom.
 * Each draw first rebuilds an off-screen bitmap the size of the background. That bitmap holds the
 * photo and, for each eye, the eye mask recoloured with the current lens texture. It is then drawn
 * scaled around centerX and centerY. Both setFirstLens and setSecondLens must run before the first
 * draw, because drawLenses reads both eye bitmaps and canvases.
 */
package ir.lormeto.ranghecheshm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import ir.lormeto.ranghecheshm.R;

public class LensView extends View implements View.OnTouchListener {
    public boolean hidden;

    Bitmap background;
    /**
     * width and height of view for measurements
     */
    int viewWidth, viewHeight;

    /**
     * first and second bitmap of our lenses
     */
    Bitmap firstBitmap, secondBitmap;
    /**
     * the eye shapes given, which each draw paints the lens into afresh
     */
    Bitmap firstMask, secondMask;
    /**
     * canvases of lenses (first & second)
     */
    Canvas firstCanvas, secondCanvas;

    Bitmap lensBitmap;
    Paint lensPaint;
    Paint opacityPaint;
    /**
     * x & y of first and second bitmap
     */
    float firstX, firstY,
            secondX, secondY;

    int opacity;
    int mode = 0;

    boolean showBoth = true;

    boolean showLeft, showRight;

    /**
     * scale factor
     */
    float scale = 1.0f;

    /**
     * scale gesture detector
     */
    ScaleGestureDetector scaleDetector;

    /**
     * last touch x & y
     */
    float lastTouchX, lastTouchY;
    /**
     * difference between last touch x & y and moved touch x & y
     */
    float deltaX, deltaY;

    /**
     * canvas of bitmap of drawing lenses
     */
    Canvas bitmapCanvas;
    Context context;
    public Bitmap canvasBitmap;
    float centerX,centerY;


    /**
     * The longer side of the background decides the scale, so a 2000x1000 photo in a 1000-wide
     * view gets scale 0.5. A zero view size would give scale 0, which falls back to 1.
     */
    public LensView(Context context, int vWidth, int vHeight, Bitmap background) {
        super(context);


        this.context = context;
        this.background = background;
        this.viewWidth = vWidth;
        this.viewHeight = vHeight;
        lensBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eye_1);
        lensPaint = new Paint();
        lensPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        opacityPaint = new Paint();
        canvasBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(canvasBitmap);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        setOnTouchListener(this);
        centerX = vWidth * 0.5f;
        centerY = vHeight * 0.5f;
        if (canvasBitmap.getWidth() >= canvasBitmap.getHeight()) {
            scale = ((vWidth * 1.0f) / canvasBitmap.getWidth()) * 1.0f;
        } else {
            scale = ((vHeight * 1.0f) / canvasBitmap.getHeight()) * 1.0f;
        }
        if(scale==0){
            scale=1.0f;
        }
    }

    /**
     * The given bitmap is kept as the eye mask, and a mutable copy becomes the target that each
     * draw repaints. x and y are the eye centre in background pixels.
     */
    public void setFirstLens(Bitmap bitmap, float x, float y) {
        this.firstBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.firstMask = bitmap;
        this.firstX = x;
        this.firstY = y;
        this.firstCanvas = new Canvas(this.firstBitmap);
        invalidate();
    }

    void drawLenses(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if(background!=null&&!background.isRecycled()){
            canvas.drawBitmap(background,0,0,null);
        }



        // Sizes the lens texture so its width matches the eye bitmap's width. For example, a 120px
        // eye and a 400px texture give 0.3, applied around the eye centre.
        float firstLensFactor = (firstBitmap.getWidth() * 1.0f / lensBitmap.getWidth()) * 1.0f;
        // The eye shape is restored first, so the lens of an earlier draw does not mask this one.
        firstCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        firstCanvas.drawBitmap(firstMask, 0, 0, null);
        firstCanvas.save();
        firstCanvas.scale(firstLensFactor, firstLensFactor, firstBitmap.getWidth() * 0.5f, firstBitmap.getHeight() * 0.5f);
        // SRC_IN keeps texture pixels only where the mask drawn just before is opaque, taking the
        // mask's alpha. This gives the lens the shape of the eye.
        firstCanvas.drawBitmap(lensBitmap, (firstBitmap.getWidth() * 0.5f) - (lensBitmap.getWidth() * 0.5f),
                (firstBitmap.getHeight() * 0.5f) - (lensBitmap.getHeight() * 0.5f), lensPaint);
        firstCanvas.restore();

        float secondLensFactor = (secondBitmap.getWidth() * 1.0f / lensBitmap.getWidth()) * 1.0f;
        secondCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        secondCanvas.drawBitmap(secondMask, 0, 0, null);
        secondCanvas.save();
        secondCanvas.scale(secondLensFactor, secondLensFactor, secondBitmap.getWidth() * 0.5f, secondBitmap.getHeight() * 0.5f);
        secondCanvas.drawBitmap(lensBitmap, (secondBitmap.getWidth() * 0.5f) - (lensBitmap.getWidth() * 0.5f), (secondBitmap.getHeight() * 0.5f) - (lensBitmap.getHeight() * 0.5f), lensPaint);
        secondCanvas.restore();
        // Hidden lenses are still recomposited above. Only their drawing onto the photo is
        // skipped.
        if(!hidden) {
            if (showLeft || showBoth) {
                // The eye bitmap is offset by half its size so that firstX and firstY are its
                // centre.
                canvas.drawBitmap(firstBitmap, firstX - (firstBitmap.getWidth() * 0.5f), firstY - (firstBitmap.getHeight() * 0.5f), opacityPaint);
            }
            if (showRight || showBoth) {
                canvas.drawBitmap(secondBitmap, secondX - (secondBitmap.getWidth() * 0.5f), secondY - (secondBitmap.getHeight() * 0.5f), opacityPaint);
            }
        }
    }

    /**
     * Builds the on-screen rectangle of the scaled image centred at centerX and centerY. For
     * example, a 2000-wide bitmap at scale 0.5 centred at 500 spans 0 to 1000. A hit also records
     * the touch, so the first move measures its delta from the down point.
     */
    boolean isTouchInside(float x, float y) {
        float left = centerX - (canvasBitmap.getWidth()*0.5f * scale);
        float top = centerY - (canvasBitmap.getHeight() *0.5f * scale);
        float right = left + (canvasBitmap.getWidth() * scale);
        float bottom = top + (canvasBitmap.getHeight() * scale);
        if (x < left || x > right || y < top || y > bottom) {
            return false;
        } else {
            lastTouchX = x;
            lastTouchY = y;
            return true;
        }
    }

    public void setSecondLens(Bitmap bitmap, float x, float y) {
        this.secondBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.secondMask = bitmap;
        this.secondX = x;
        this.secondY = y;

        this.secondCanvas = new Canvas(this.secondBitmap);
        invalidate();
    }

    public float getScaleFactor() {
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Opacity is applied as the paint's alpha, 0 to 255. It starts at 0, so the lenses are
        // invisible until setOpacity is called.
        opacityPaint.setAlpha(opacity);
        drawLenses(bitmapCanvas);
        canvas.save();
        // Scaling around the centre keeps the bitmap, drawn centred on that point in unscaled
        // coordinates, centred at centerX and centerY on screen.
        canvas.scale(scale, scale, centerX, centerY);
        canvas.drawBitmap(canvasBitmap, centerX - (canvasBitmap.getWidth()*0.5f), centerY - (canvasBitmap.getHeight()*0.5f), null);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width follows the parent, but the height is always the height given to the
        // constructor.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                viewHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    deltaX = event.getX() - lastTouchX;
                    deltaY = event.getY() - lastTouchY;


                    // The finger delta is divided by the scale, so a 10px drag at scale 0.5 moves
                    // the centre 20px.
                    centerX = centerX + (deltaX / scale);
                    centerY = centerY + (deltaY / scale);

                    // Clamps the centre to the view bounds, so part of the image can still leave
                    // the view, but its centre cannot.
                    if (centerX < 0 || centerX > viewWidth) {
                        centerX = centerX > 0 ? viewWidth : 0;
                    }
                    if (centerY < 0 || centerY > viewHeight) {
                        centerY = centerY > 0 ? viewHeight : 0;
                    }
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    invalidate();
                    return true;

                case MotionEvent.ACTION_DOWN:
                    boolean result = isTouchInside(event.getX(), event.getY());
                    // Declining a down outside the image lets the rest of that gesture go
                    // elsewhere.
                    if (result) return true;
                    else return false;

                default:
                    return true;
            }
        } else {
            // Any touch with two or more pointers goes only to the pinch detector and never pans.
            scaleDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * 1: left lens only, 2: right lens only, 3: both lenses
     */
    public void setEyeMode(int mode) {
        // Any other value leaves the flags as they were, though the view is still redrawn.
        switch (mode) {
            case 1: {
                this.showLeft = true;
                this.showRight = false;
                this.showBoth = false;
                break;
            }
            case 2: {
                this.showLeft = false;
                this.showRight = true;
                this.showBoth = false;
                break;
            }
            case 3: {
                this.showLeft = false;
                this.showRight = false;
                this.showBoth = true;
                break;
            }
        }

        invalidate();
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        invalidate();
    }

    /**
     * Does not request a redraw, so the new scale shows on the next draw.
     */
    public void setScaleFactor(float scale) {
        this.scale = scale;

    }

    public void setSelectedLens(int resId){
        this.hidden =false;

        // The old texture is freed before the new one is decoded. Setting a lens also unhides the
        // lenses.
        lensBitmap.recycle();
        lensBitmap=null;
        this.lensBitmap = BitmapFactory.decodeResource(getResources(),resId);
        invalidate();
    }


    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A pinch step is applied only if the scale stays at least 0.5. For example, 0.55
            // times 0.9 gives 0.495, which is rejected and leaves the scale unchanged.
            if((scale* detector.getScaleFactor())*canvasBitmap.getWidth()>=canvasBitmap.getWidth()/2) {
                scale *= detector.getScaleFactor();

                invalidate();
            }
            return true;
        }
    }

}
