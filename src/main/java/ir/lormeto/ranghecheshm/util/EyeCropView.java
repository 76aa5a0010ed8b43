/*
 * An editing view that shows a crop around one eye, scaled to fill the view width, with a centre
 * marker, a size handle and four corner handles that shape an eye outline. resetEyeRegion must run
 * after setCx, setCy and setEyeDistance and before the first draw or touch, because it creates the
 * cropped image, the scale and the handles. The handles are kept in view pixels, while cx, cy and
 * handleSize are in crop-image pixels; getImageLeft, getImageTop and scale convert between the
 * two. Touch down picks a drag mode by hit test and moves edit that state. getEyeMask turns the
 * outline into a black eye shape clipped to the eye circle.
 */
package ir.lormeto.ranghecheshm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class EyeCropView extends View implements View.OnTouchListener{

    /**
     * Eye centre. resetEyeRegion reads it in source-bitmap pixels and then rewrites it in pixels
     * of the cropped image.
     */
    public float cx;
    public float cy;
    int viewWidth;
    int viewHeight;
    Bitmap sourceBitmap;
    public Bitmap image;
    /**
     * Given in dp and converted to pixels in the constructor; handleRadius is converted the same
     * way.
     */
    public int eyeRadius=8;
    Paint outlinePaint;
    Paint markerPaint;
    Paint fillPaint;
    Paint handlePaint;
    /**
     * Top-left corner of the crop in source-bitmap pixels, set by resetEyeRegion.
     */
    public float cropX;
    public float cropY;
    /**
     * Half the side of the square the corner handles start on, in crop-image pixels. It is also
     * the radius of the drawn eye circle.
     */
    public float handleSize;
    public int handleRadius=8;
    /**
     * Last touch point in view pixels. Each successful hit test sets it and moves advance it, so
     * every move applies only its own increment.
     */
    float lastTouchX;
    float lastTouchY;

    boolean showMask;
    /**
     * 0 means no drag, 1 the centre, 2 the size handle, and 3 to 6 the top-left, top-right,
     * bottom-left and bottom-right handles.
     */
    int dragMode=0;

    RectF bounds = new RectF();
    public FloatPoint handleTopLeft;
    public FloatPoint handleTopRight;
    public FloatPoint handleBottomLeft;
    public FloatPoint handleBottomRight;


    /**
     * scale is view pixels per crop-image pixel; deltaX and deltaY hold the last move in view
     * pixels.
     */
    float scale=1, deltaX, deltaY;

    public float eyeDistance;

    public EyeCropView(Context context,int viewWidth,int viewHeight,Bitmap source) {
        super(context);
        setOnTouchListener(this);
        this.viewWidth=viewWidth;
        this.viewHeight=viewHeight;
        this.sourceBitmap=source;

        outlinePaint=new Paint();
        outlinePaint.setColor(Color.RED);
        outlinePaint.setStrokeWidth(10);
        outlinePaint.setStyle(Paint.Style.STROKE);

        handlePaint=new Paint();
        handlePaint.setColor(Color.RED);

        markerPaint=new Paint();
        markerPaint.setColor(Color.GREEN);
        markerPaint.setStrokeWidth(5);
        markerPaint.setStyle(Paint.Style.STROKE);

        fillPaint=new Paint();
        fillPaint.setColor(Color.GREEN);

        handleRadius=dpToPx(handleRadius);
        eyeRadius=dpToPx(eyeRadius);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 8 dp at density 2.625 gives 21.5,
     * which truncates to 21.
     */
    public int dpToPx(int dp)
    {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int px = (int)(dp * (displayMetrics.density) + 0.5);
        return px;
    }

    /**
     * Reverses the view mapping by subtracting the image's top-left corner in the view and
     * dividing by scale.
     */
    public FloatPoint toImageCoord(FloatPoint viewPoint){
        return new FloatPoint((viewPoint.posX-getImageLeft())/scale,(viewPoint.posY-getImageTop())/scale);
    }
    /**
     * The crop is 0.5 by 0.3 eyeDistance, starting 0.3 to the left of and 0.15 above the eye, so
     * the eye ends up at (0.3, 0.15) times eyeDistance inside it. With eyeDistance 200 and the eye
     * at (500, 400), the crop is at (440, 370), is 100 by 60, and cx and cy become 60 and 30. If
     * the rectangle reaches past the source bitmap, Bitmap.createBitmap throws.
     */
    public void resetEyeRegion(){

        cropX=cx-eyeDistance*0.3f;
        cropY=cy-eyeDistance*0.15f;
        image=Bitmap.createBitmap(sourceBitmap,(int)(cx-eyeDistance*0.3f),(int)(cy-eyeDistance*0.15f),(int)(eyeDistance*0.5f),(int)(eyeDistance*0.3f));
        cx=eyeDistance*0.3f;
        cy=eyeDistance*0.15f;

        // The crop is fitted to the view width: a 100 px wide crop in a 1000 px view gives a scale
        // of 10.
        scale=(float)viewWidth/image.getWidth();

        // With eyeDistance 200 the handles start 20 crop pixels from the centre, which is 200 view
        // pixels at a scale of 10.
        handleSize=eyeDistance*0.1f;

        // Dividing by scale keeps the circle outline 5 view pixels wide once onDraw scales the
        // canvas.
        markerPaint.setStrokeWidth(5/scale);

        // Each corner handle starts handleSize from the centre on both axes, converted to view
        // pixels.
        handleTopLeft= new FloatPoint(getImageLeft()+cx*scale-handleSize*scale,getImageTop()+cy*scale-handleSize*scale);
        handleTopRight= new FloatPoint(getImageLeft()+cx*scale+handleSize*scale,getImageTop()+cy*scale-handleSize*scale);
        handleBottomLeft= new FloatPoint(getImageLeft()+cx*scale-handleSize*scale,getImageTop()+cy*scale+handleSize*scale);
        handleBottomRight= new FloatPoint(getImageLeft()+cx*scale+handleSize*scale,getImageTop()+cy*scale+handleSize*scale);
    }

    /**
     * The hit square is handleSize wide in crop pixels and centred on the eye. Like every hit test
     * here, a hit records the touch point as the drag origin.
     */
    boolean isCenterHit(float x,float y){

        float l=getImageLeft()+cx*scale-handleSize*scale*0.5f;
        float t=getImageTop()+cy*scale-handleSize*scale*0.5f;
        float r=l+handleSize*scale;
        float b=t+handleSize*scale;

        if(x<l||x>r||y<t||y>b)
            return false;

        lastTouchX=x;
        lastTouchY=y;

        return true;
    }
    /**
     * A corner's hit box is a square 4 times handleRadius wide, centred on the handle, in view
     * pixels.
     */
    boolean isTopLeftHit(float x,float y){
        float l=handleTopLeft.posX-handleRadius*2;
        float t=handleTopLeft.posY-handleRadius*2;
        float r=l+handleRadius*4;
        float b=t+handleRadius*4;

        if(x<l||x>r||y<t||y>b)
            return false;

        lastTouchX=x;
        lastTouchY=y;

        return true;
    }

    boolean isTopRightHit(float x,float y){
        float l=handleTopRight.posX-handleRadius*2;
        float t=handleTopRight.posY-handleRadius*2;
        float r=l+handleRadius*4;
        float b=t+handleRadius*4;

        if(x<l||x>r||y<t||y>b)
            return false;

        lastTouchX=x;
        lastTouchY=y;

        return true;
    }

    boolean isBottomLeftHit(float x,float y){
        float l=handleBottomLeft.posX-handleRadius*2;
        float t=handleBottomLeft.posY-handleRadius*2;
        float r=l+handleRadius*4;
        float b=t+handleRadius*4;

        if(x<l||x>r||y<t||y>b)
            return false;

        lastTouchX=x;
        lastTouchY=y;

        return true;
    }

    boolean isBottomRightHit(float x,float y){

        float l=handleBottomRight.posX-handleRadius*2;
        float t=handleBottomRight.posY-handleRadius*2;
        float r=l+handleRadius*4;
        float b=t+handleRadius*4;

        if(x<l||x>r||y<t||y>b)
            return false;

        lastTouchX=x;
        lastTouchY=y;

        return true;
    }

    /**
     * The size handle sits on the right edge of the eye circle, at (cx + handleSize, cy).
     */
    boolean isRadiusHandleHit(float x,float y){
        float l=getImageLeft()+cx*scale+handleSize*scale-handleRadius*2;
        float t=getImageTop()+cy*scale-handleRadius*2;
        float r=l+handleRadius*4;
        float b=t+handleRadius*4;

        if(x<l||x>r||y<t||y>b)
            return false;

        lastTouchX=x;
        lastTouchY=y;

        return true;
    }

    public float getCx() {
        return cx;
    }

    public float getCy() {
        return cy;
    }


    public float getEyeDistance() {
        return eyeDistance;
    }


    /**
     * Returns a square bitmap 2 times handleSize wide (truncated to int), centred on the eye, in
     * which the outline's pixels survive only inside the eye circle.
     */
    public Bitmap getEyeMask(){

        // bulge is in view pixels, matching onDraw. The control points below are computed in view
        // space and then mapped to crop space by the same subtract-and-divide step as the
        // endpoints.
        float bulge=dpToPx(25);


        // The mask is the size of the crop image so that the path, in crop pixels, lands in place.
        Bitmap mask = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(mask);

        // The filled circle drawn into this bitmap is the destination that SRC_IN keeps.
        Bitmap maskResult=Bitmap.createBitmap((int)(handleSize*2),(int)(handleSize*2), Bitmap.Config.ARGB_8888);
        Canvas canvasMaskNew=new Canvas(maskResult);

        Paint drawPaint=new Paint();
        drawPaint.setColor(Color.BLACK);

        Paint rectPaint=new Paint();
        rectPaint.setColor(Color.GREEN);
        canvasMaskNew.drawCircle(maskResult.getWidth()*0.5f,maskResult.getHeight()*0.5f,maskResult.getWidth()*0.5f,rectPaint);

        // Eye outline in image coordinates: curved top and bottom edges between the four handles
        Path path=new Path();
        path.moveTo((handleTopLeft.posX-getImageLeft())/scale,(handleTopLeft.posY-getImageTop())/scale);
        path.quadTo((( handleTopRight.posX+ handleTopLeft.posX)/2-getImageLeft())/scale,(( handleTopRight.posY-bulge+ handleTopLeft.posY-bulge)/2-getImageTop())/scale,( handleTopRight.posX-getImageLeft())/scale,(handleTopRight.posY-getImageTop())/scale);

        path.lineTo(( handleBottomRight.posX-getImageLeft())/scale,(handleBottomRight.posY-getImageTop())/scale);
        path.quadTo((( handleBottomLeft.posX+handleBottomRight.posX)/2-getImageLeft())/scale,(( handleBottomLeft.posY+bulge+handleBottomRight.posY+bulge)/2-getImageTop())/scale,( handleBottomLeft.posX-getImageLeft())/scale,(handleBottomLeft.posY-getImageTop())/scale);

        path.lineTo(( handleTopLeft.posX-getImageLeft())/scale,(handleTopLeft.posY-getImageTop())/scale);

        canvas.drawPath(path,drawPaint);

        Paint blendWithDestinationPaint=new Paint();
        blendWithDestinationPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offset puts the eye centre at the output's centre. For example, with handleSize 20
        // and cx 60, the output is 40 wide and the mask is drawn at x = 20 - 60 = -40.
        canvasMaskNew.drawBitmap(mask,maskResult.getWidth()*0.5f-cx,maskResult.getHeight()*0.5f-cy,blendWithDestinationPaint);
        return maskResult;
    }

    /**
     * The scaled crop is centred in the view. With a 1000 by 1000 view, a 100 by 60 crop and scale
     * 10, it spans x 0 to 1000 and y 200 to 800.
     */
    float getImageBottom(){
        return viewHeight*0.5f+image.getHeight()*scale*0.5f;
    }

    float getImageLeft(){
        return viewWidth*0.5f-image.getWidth()*scale*0.5f;
    }

    public float getImageRight(){
        return viewWidth*0.5f+image.getWidth()*scale*0.5f;
    }

    public float getImageTop(){
        return viewHeight*0.5f-image.getHeight()*scale*0.5f;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With showMask set, only the mask is drawn, centred in the view at the same scale as the
        // image.
        if(showMask) {
            Bitmap mask = getEyeMask();
            canvas.save();
            // Scaling about the view centre and drawing at centre minus half the size places the
            // image at getImageLeft and getImageTop, so crop-pixel coordinates work directly
            // inside this block.
            canvas.scale(scale,scale,viewWidth*0.5f,viewHeight*0.5f);
            canvas.drawBitmap(mask, viewWidth *0.5f - mask.getWidth() * 0.5f, viewHeight *0.5f - mask.getHeight() * 0.5f, null);
            canvas.restore();
        }
        else {
            canvas.save();
            canvas.scale(scale,scale,viewWidth *0.5f,viewHeight *0.5f);
            canvas.drawBitmap(image, viewWidth *0.5f - image.getWidth() * 0.5f, viewHeight *0.5f - image.getHeight() * 0.5f, null);
            float cx2 = viewWidth *0.5f - image.getWidth() * 0.5f + this.cx;
            float cy2 = viewHeight *0.5f - image.getHeight() * 0.5f + this.cy;
            canvas.drawCircle(cx2, cy2, handleSize, markerPaint);
            // eyeRadius is in view pixels, so dividing it by scale keeps the dot's on-screen size.
            canvas.drawCircle(cx2, cy2, eyeRadius / scale, fillPaint);
            canvas.restore();

            // The canvas is unscaled here, so the size-handle dot and the corner handles are drawn
            // at their stored view positions.
            canvas.save();
            canvas.drawCircle(getImageLeft()+this.cx*scale+handleSize*scale, getImageTop()+this.cy*scale, eyeRadius, fillPaint);
            canvas.drawCircle(handleTopLeft.posX, handleTopLeft.posY, handleRadius, handlePaint);
            canvas.drawCircle(handleTopRight.posX, handleTopRight.posY, handleRadius, handlePaint);
            canvas.drawCircle(handleBottomLeft.posX, handleBottomLeft.posY, handleRadius, handlePaint);
            canvas.drawCircle(handleBottomRight.posX, handleBottomRight.posY, handleRadius, handlePaint);


            Path path = new Path();
            path.moveTo(handleTopLeft.posX, handleTopLeft.posY);
            // The control point sits dpToPx(25) view pixels above the average of the top handles,
            // as in getEyeMask.
            path.quadTo((handleTopRight.posX + handleTopLeft.posX) / 2, (handleTopRight.posY - dpToPx(25) + handleTopLeft.posY - dpToPx(25)) / 2, handleTopRight.posX, handleTopRight.posY);
            canvas.drawPath(path, outlinePaint);


            // The bottom curve bows downward by the same dpToPx(25), matching getEyeMask.
            Path path2 = new Path();
            path2.moveTo(handleBottomLeft.posX, handleBottomLeft.posY);
            path2.quadTo((handleBottomRight.posX + handleBottomLeft.posX) / 2, (handleBottomRight.posY + dpToPx(25) + handleBottomLeft.posY + dpToPx(25)) / 2, handleBottomRight.posX, handleBottomRight.posY);
            canvas.drawPath(path2, outlinePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view always measures to the size given in the constructor.
        setMeasuredDimension(viewWidth,viewHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                // The hit tests run in this order, so where boxes overlap the centre wins over the
                // size handle, and the size handle over the corners.
                if(isCenterHit(event.getX(), event.getY())){
                    dragMode=1;
                    return true;
                }
                if(isRadiusHandleHit(event.getX(), event.getY())){
                    dragMode=2;
                    return true;
                }
                if(isTopLeftHit(event.getX(), event.getY())){
                    dragMode=3;
                    return true;
                }
                if(isTopRightHit(event.getX(), event.getY())){
                    dragMode=4;
                    return true;
                }
                if(isBottomLeftHit(event.getX(), event.getY())){
                    dragMode=5;
                    return true;
                }
                if(isBottomRightHit(event.getX(), event.getY())){
                    dragMode=6;
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP: {
                // After touch up, moves change nothing until the next successful touch down.
                dragMode=0;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                switch (dragMode){

                    case 1:{
                        // A centre drag moves cx and cy in crop pixels and every handle by the
                        // same delta in view pixels, so the outline travels with the eye.
                        deltaX=event.getX()-lastTouchX;
                        cx+=deltaX/scale;
                        lastTouchX=event.getX();

                        deltaY=event.getY()-lastTouchY;
                        cy+=deltaY/scale;
                        lastTouchY=event.getY();

                        handleTopLeft.posX+=deltaX;
                        handleTopLeft.posY+=deltaY;

                        handleTopRight.posX+=deltaX;
                        handleTopRight.posY+=deltaY;


                        handleBottomLeft.posX+=deltaX;
                        handleBottomLeft.posY+=deltaY;

                        handleBottomRight.posX+=deltaX;
                        handleBottomRight.posY+=deltaY;

                        invalidate();
                        return true;
                    }
                    case 2:{
                        deltaX=event.getX()-lastTouchX;
                        // Resizing applies only while handleSize stays above eyeRadius in crop
                        // pixels. At a scale of 10, a 10 px drag to the right adds 1 to handleSize
                        // and moves each corner 10 px diagonally outward. lastTouchX advances only
                        // on success, so a rejected move is measured again from the old point.
                        if(handleSize+deltaX/scale>(float)eyeRadius*1/scale) {
                            handleSize += deltaX / scale;
                            lastTouchX = event.getX();



                            handleTopLeft.posX -= deltaX;
                            handleTopLeft.posY -= deltaX;

                            handleTopRight.posX += deltaX;
                            handleTopRight.posY -= deltaX;


                            handleBottomLeft.posX -= deltaX;
                            handleBottomLeft.posY += deltaX;

                            handleBottomRight.posX += deltaX;
                            handleBottomRight.posY += deltaX;

                            invalidate();
                            return true;
                        }
                        invalidate();
                        return true;
                    }

                    // A handle drag outside its allowed range leaves every handle where it is
                    case 3:{
                        // A top handle may move only on Y, between the top of the eye square (cy -
                        // handleSize) and the centre line cy, converted to view pixels.
                        deltaY=event.getY()-lastTouchY;
                        if(handleTopLeft.posY+deltaY>=getImageTop()+(cy)*scale-(handleSize)*scale&&handleTopLeft.posY+deltaY<=getImageTop()+(cy)*scale)
                        {
                            handleTopLeft.posY+=deltaY;
                        lastTouchY=event.getY();
                        invalidate();
                        return true;}
                        // A rejected move leaves lastTouchY unchanged and falls through to the
                        // invalidate below.
                        break;
                    }

                    case 4:{
                        deltaY=event.getY()-lastTouchY;
                        if(handleTopRight.posY+deltaY>=getImageTop()+(cy)*scale-(handleSize)*scale&&handleTopRight.posY+deltaY<=getImageTop()+(cy)*scale)
                        {
                            handleTopRight.posY+=deltaY;
                        lastTouchY=event.getY();
                        invalidate();
                        return true;}
                        break;
                    }

                    case 5:{
                        deltaY=event.getY()-lastTouchY;
                        // A bottom handle may move only between the centre line cy and cy +
                        // handleSize.
                        if(handleBottomLeft.posY+deltaY>=getImageTop()+(cy)*scale&&handleBottomLeft.posY+deltaY<=getImageTop()+(cy)*scale+(handleSize)*scale)
                        {
                            handleBottomLeft.posY+=deltaY;
                            lastTouchY=event.getY();
                            invalidate();
                            return true;}
                        break;
                    }
                    case 6:{
                        deltaY=event.getY()-lastTouchY;
                        if(handleBottomRight.posY+deltaY>=getImageTop()+(cy)*scale&&handleBottomRight.posY+deltaY<=getImageTop()+(cy)*scale+(handleSize)*scale)
                        {
                            handleBottomRight.posY+=deltaY;
                            lastTouchY=event.getY();
                            invalidate();
                            return true;}
                    }

                }

                // Reached when dragMode is 0 or a corner move was rejected; the event is still
                // consumed.
                invalidate();
                return true;
            }
            default:
                break;
        }
        // Other actions, such as a cancel, are not consumed and leave dragMode unchanged.
        return false;
    }

    /**
     * resetEyeRegion reads the values set by setCx, setCy and setEyeDistance as source-bitmap
     * pixels.
     */
    public void setCx(float cx) {
        this.cx = cx;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }


    public void setEyeDistance(float eyeDistance) {
        this.eyeDistance = eyeDistance;
    }
}
