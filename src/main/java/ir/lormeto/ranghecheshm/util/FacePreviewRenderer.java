/*
 * Places two eye markers on a photo from face detection, and while a marker is dragged draws a
 * magnifier above the finger. The magnifier shows the source region under the marker, masked to a
 * shape and framed by a boundary image. detectEyes runs in the constructor on a grayscale copy,
 * using android.media.FaceDetector. drawPreview reuses two off-screen canvases: it crops the
 * source around selectedMarker into markerBitmap, then composites that into composeBitmap with
 * SRC_IN over the mask. After release, drawPreview returns early because maskBitmap and
 * previewBoundary are null.
 */
package ir.lormeto.ranghecheshm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.FaceDetector;

import ir.lormeto.ranghecheshm.R;
import ir.lormeto.ranghecheshm.widgets.StickerItem;

public class FacePreviewRenderer {


    public StickerItem switcher;
    public EyeMarker selectedMarker;
    public EyeMarker leftMarker;
    public EyeMarker rightMarker;
    Bitmap photo;
    public Bitmap markersBitmap;
    public Bitmap maskBitmap;
    Bitmap previewBoundary;
    /**
     * Finger position relative to switcher's left and top, set by the touch view; it anchors where
     * the magnifier is drawn.
     */
    private float offsetX;
    private float offsetY;
    private boolean idle;
    private int faceCount;
    /**
     * These arrays hold one entry per detected face, or a single fallback entry when no face is
     * found.
     */
    private float[] eyeX;
    private float[] eyeY;
    private float[] eyeDistances;
    Bitmap composeBitmap;
    Bitmap markerBitmap;
    Canvas composeCanvas;
    Canvas markerCanvas;
    Paint maskPaint=new Paint();
    Bitmap eyeRegion;

    public FacePreviewRenderer(Context context,Bitmap src,StickerItem switcher){
        this.switcher=switcher;
        this.photo=src;
        // SRC_IN keeps the eye crop only where the mask, drawn first into composeCanvas, has
        // alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        markersBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_markers_eye);
        maskBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_mask_eye);
        previewBoundary = BitmapFactory.decodeResource(context.getResources(), R.drawable.switcher_preview_eyeboundry);

        leftMarker=new EyeMarker(switcher,markersBitmap);
        rightMarker=new EyeMarker(switcher,markersBitmap);
        detectEyes(src);
        // composeBitmap is the size of the boundary frame and markerBitmap the size of the marker
        // image; both are reused on every draw.
        composeBitmap=Bitmap.createBitmap(previewBoundary.getWidth(),previewBoundary.getHeight(), Bitmap.Config.ARGB_8888);
        composeCanvas=new Canvas(composeBitmap);

        markerBitmap=Bitmap.createBitmap(markersBitmap.getWidth(),markersBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        markerCanvas=new Canvas(markerBitmap);
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void detectEyes(Bitmap src) {
        faceCount = 0;
        Bitmap myBitmap = GrayscaleFilter.toGrayscale(src);
        // The detector searches for at most 10 faces.
        FaceDetector.Face[] facesTemp = new FaceDetector.Face[10];
        FaceDetector detector = new FaceDetector(myBitmap.getWidth(), myBitmap.getHeight(), 10);
        faceCount = detector.findFaces(myBitmap, facesTemp);
        eyeX = new float[faceCount];
        eyeY = new float[faceCount];
        eyeDistances = new float[faceCount];
        System.gc();
        if (faceCount != 0) {
            for (int i = 0; i < faceCount; i++) {
                FaceDetector.Face face = facesTemp[i];
                PointF eyeMidPoint = new PointF();
                face.getMidPoint(eyeMidPoint);
                eyeDistances[i] = face.eyesDistance();

                eyeX[i] = eyeMidPoint.x;
                eyeY[i] = eyeMidPoint.y;
                // The markers take the first face's eye midpoint plus or minus half its eye
                // distance. A midpoint of (500, 400) with a distance of 200 puts them at x 400 and
                // 600, both at y 400.
                leftMarker.x = eyeX[0] - eyeDistances[0] * 0.5f;
                leftMarker.y = eyeY[0];
                rightMarker.x = eyeX[0] + eyeDistances[0] * 0.5f;
                rightMarker.y = eyeY[0];
            }
        }
        else{
            // No face found: place the markers around the image center
            eyeX = new float[1];
            eyeY = new float[1];
            eyeDistances = new float[1];
            // For a 1000 by 800 image, the markers fall at (335, 400) and (665, 400).
            eyeDistances[0] = src.getWidth() * 0.33f;
            eyeX[0] = src.getWidth() * 0.5f;
            eyeY[0] = src.getHeight() * 0.5f;
            leftMarker.x = eyeX[0] - eyeDistances[0] * 0.5f;
            leftMarker.y = eyeY[0];
            rightMarker.x = eyeX[0] + eyeDistances[0] * 0.5f;
            rightMarker.y = eyeY[0];
        }
    }

    public void drawPreview(Canvas canvas){
        if(selectedMarker==null||maskBitmap==null||previewBoundary==null)
            return;
        // The compose bitmap is cleared to transparent so earlier frames do not show through.
        composeCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        composeCanvas.drawBitmap(maskBitmap,0,0,null);


        // Black fills any part of the window that the crop does not cover, such as the area beyond
        // the source edge.
        markerCanvas.drawColor(Color.BLACK);

        // This factor enlarges the marker-sized window to the boundary width; a 100 px marker
        // image and a 300 px boundary give 3.
        float scale=(float)previewBoundary.getWidth()/markersBitmap.getWidth();

        // Clip the region around the selected marker to the source bitmap bounds
        int cutW;
        float cutLeft;
        int cutH;
        float cutTop;
        int cutX;
        int cutY;
        // Near the left edge, the crop starts at 0 and is shifted right in the window so the
        // marker stays centred. With x=20 and a window 100 wide: cutW=70, cutLeft=30.
        if(selectedMarker.getX()-markersBitmap.getWidth()*0.5f<=0) {
            cutX=0;
            cutW=(int)(selectedMarker.getX()+markersBitmap.getWidth()*0.5f);
            cutLeft=markersBitmap.getWidth()-cutW;
        }

        else if(selectedMarker.getX()+markersBitmap.getWidth()*0.5f>=switcher.getSourceBitmap().getWidth()){
            // Near the right edge the crop runs to the source edge and sits at the window's left.
            // With source width 1000, x 980 and a window 100 wide, cutX is 930 and cutW is 70.
            cutX=(int)(selectedMarker.getX()-markersBitmap.getWidth()*0.5f);
            cutW=(int)(switcher.getSourceBitmap().getWidth()-selectedMarker.getX()+markersBitmap.getWidth()*0.5f);
            cutLeft=0;
        }
        else{
            cutX=(int)(selectedMarker.getX()-markersBitmap.getWidth()*0.5f);
            cutW=markersBitmap.getWidth();
            // Away from both edges the window is filled completely and cutLeft is 0.
            cutLeft=markersBitmap.getWidth()-cutW;
        }

        // The vertical cut follows the same three cases as the horizontal one.
        if(selectedMarker.getY()-markersBitmap.getHeight()*0.5f<=0) {
            cutY=0;
            cutH=(int)(selectedMarker.getY()+markersBitmap.getHeight()*0.5f);
            cutTop=markersBitmap.getHeight()-cutH;
        }

        else if(selectedMarker.getY()+markersBitmap.getHeight()*0.5f>=switcher.getSourceBitmap().getHeight()){
            cutH=(int)(switcher.getSourceBitmap().getHeight()-selectedMarker.getY()+markersBitmap.getHeight()*0.5f);
            cutY=(int)(selectedMarker.getY()-markersBitmap.getHeight()*0.5f);
            cutTop=0;
        }
        else{
            cutH=markersBitmap.getHeight();
            cutY=(int)(selectedMarker.getY()-markersBitmap.getHeight()*0.5f);
            cutTop=markersBitmap.getHeight()-cutH;
        }

        // A new eyeRegion bitmap is created on every draw.
        eyeRegion=Bitmap.createBitmap(switcher.getSourceBitmap(),cutX,cutY,cutW,cutH);

        composeCanvas.save();
        composeCanvas.scale(scale,scale,composeBitmap.getWidth()*0.5f,composeBitmap.getHeight()*0.5f);
        // The crop is painted into markerBitmap first; the masked composite is then drawn scaled
        // about the compose centre.
        markerCanvas.drawBitmap(eyeRegion,cutLeft,cutTop,null);
        composeCanvas.drawBitmap(markerBitmap,composeBitmap.getWidth()*0.5f-markerBitmap.getWidth()*0.5f,composeBitmap.getHeight()*0.5f-markerBitmap.getHeight()*0.5f,maskPaint);
        composeCanvas.restore();
        // The frame is drawn last and unscaled, so it sits on top of the enlarged crop.
        composeCanvas.drawBitmap(previewBoundary,composeBitmap.getWidth()*0.5f-previewBoundary.getWidth()*0.5f,composeBitmap.getHeight()*0.5f-previewBoundary.getHeight()*0.5f,null);
        // The magnifier's bottom edge is at the finger and it is centred horizontally on it. The
        // marker image is centred half a boundary height above the finger, which is the
        // magnifier's centre.
        canvas.drawBitmap(composeBitmap,offsetX+switcher.getLeft()-previewBoundary.getWidth()*0.5f,offsetY+switcher.getTop()-previewBoundary.getHeight(),null);
        canvas.drawBitmap(markersBitmap,offsetX+switcher.getLeft()-markersBitmap.getWidth()*0.5f,offsetY+switcher.getTop()-previewBoundary.getHeight()*0.5f-markersBitmap.getHeight()*0.5f,null);
    }

    public void setIdle(boolean idle){
        this.idle=idle;
    }

    public float[] getEyeDistances() {

        return eyeDistances;
    }

    /**
     * These getters order the markers by x, so left and right stay correct if the user drags one
     * past the other; on a tie, leftMarker counts as the left eye.
     */
    public float getLeftEyeX(){
        return (leftMarker.getX()<=rightMarker.getX())?leftMarker.getX():rightMarker.getX();
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getLeftEyeY(){
        return (leftMarker.getX()<=rightMarker.getX())?leftMarker.getY():rightMarker.getY();
    }

    public float getRightEyeX(){
        return (leftMarker.getX()<=rightMarker.getX())?rightMarker.getX():leftMarker.getX();
    }

    public float getRightEyeY(){
        return (leftMarker.getX()<=rightMarker.getX())?rightMarker.getY():leftMarker.getY();
    }

    public void release(){
        // Each bitmap is recycled only if present and its field is then nulled, so a second call
        // leaves them alone.
        if(markersBitmap!=null)
            markersBitmap.recycle();
        markersBitmap=null;

        if(maskBitmap!=null)
            maskBitmap.recycle();
        maskBitmap=null;

        if(previewBoundary!=null)
            previewBoundary.recycle();
        previewBoundary=null;

        if(composeBitmap!=null)
            composeBitmap.recycle();
        composeBitmap=null;

        if(markerBitmap!=null)
            markerBitmap.recycle();
        markerBitmap=null;


        for(int i=0;i<10;i++)
            System.gc();
    }

}
