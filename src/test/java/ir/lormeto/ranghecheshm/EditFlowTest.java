/*
 * Drives the edit flow under Robolectric with native graphics. Before each test, openFaceView
 * draws the 200x160 test face, writes it as the picked photo and walks it through the crop screen
 * into MainWorkingActivity's face view. Tests then check the crop result and the marker positions,
 * send touches through Flows.touch and Flows.pinch, or press f_next to reach the eye outline
 * views. The fields photo and activity are rebuilt for each test, while the crop request and crop
 * screen live in static fields of Flows that every faceView call overwrites.
 */
package ir.lormeto.ranghecheshm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.theartofdev.edmodo.cropper.CropImage;

import ir.lormeto.ranghecheshm.util.CropView;
import ir.lormeto.ranghecheshm.util.EyeCropView;
import ir.lormeto.ranghecheshm.util.EyeMarker;
import ir.lormeto.ranghecheshm.util.FacePreviewRenderer;
import ir.lormeto.ranghecheshm.widgets.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The edit flow from a picked photo: the crop screen, the face view with its eye markers, and the
 * eye outlines.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditFlowTest {
    /**
     * The source picture, kept so the crop result, the face view's bitmap and the eye cuts can be
     * compared with it pixel for pixel.
     */
    private Bitmap photo;
    private MainWorkingActivity activity;

    /**
     * Runs before every test, so each test starts on a fresh activity already showing the face
     * view with both markers placed.
     */
    @Before
    public void openFaceView() throws Exception {
        photo = Flows.face();
        activity = Flows.faceView(Flows.pickable(RuntimeEnvironment.getApplication(), photo));
    }

    /**
     * The CropView is taken as the first child of the face_detection_view container; the cast
     * holds only while that child is a CropView.
     */
    private CropView faceView() {
        return (CropView) ((ViewGroup) activity.findViewById(R.id.face_detection_view)).getChildAt(0);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void theCropComesBackAsTheFaceViewWithTwoMarkers() {
        assertEquals(203, Flows.cropRequest.requestCode);
        // The crop screen answered OK, and its output file lies in the crop screen's own cache
        // folder.
        assertEquals(Activity.RESULT_OK, shadowOf(Flows.cropScreen).getResultCode());
        File cropped = new File(CropImage.getActivityResult(shadowOf(Flows.cropScreen).getResultIntent()).b().getPath());
        assertEquals(Flows.cropScreen.getCacheDir(), cropped.getParentFile());
        // sameAs compares every pixel, so this proves the crop handed back the whole picture
        // unchanged.
        assertTrue(BitmapFactory.decodeFile(cropped.getPath()).sameAs(photo));

        // Once the result arrives the face view shows and the frame fragment is hidden.
        assertEquals(View.VISIBLE, visibility(activity, R.id.facedetectionview));
        assertEquals(View.GONE, visibility(activity, R.id.framefragment));
        FacePreviewRenderer eyes = faceView().faceRenderer;
        assertTrue(eyes.switcher.getSourceBitmap().sameAs(photo));
        // No face is found here, so the markers sit a third of the width apart about the centre.
        assertEquals(67, eyes.leftMarker.getX(), 0.01);
        assertEquals(133, eyes.rightMarker.getX(), 0.01);
        // Both markers sit at y 80, half the 160 height.
        assertEquals(80, eyes.leftMarker.getY(), 0.01);
        assertEquals(80, eyes.rightMarker.getY(), 0.01);
    }

    /**
     * A text file stands in for the picked image, so the crop screen cannot decode it; this
     * reassigns activity, replacing the one set up in openFaceView.
     */
    @Test
    public void anImageThatCantBeReadComesBackAsAnError() throws Exception {
        File notAnImage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notAnImage.toPath(), "not a picture".getBytes());
        activity = Flows.faceView(Uri.fromFile(notAnImage));

        // The crop screen ends with result code 204 instead of OK, and the activity stays on the
        // frame fragment with the face view hidden.
        assertEquals(204, shadowOf(Flows.cropScreen).getResultCode());
        assertNotNull(CropImage.getActivityResult(shadowOf(Flows.cropScreen).getResultIntent()).c());
        assertEquals(View.GONE, visibility(activity, R.id.facedetectionview));
        assertEquals(View.VISIBLE, visibility(activity, R.id.framefragment));
    }

    /**
     * Renders the view into a bitmap of its own size, so pixels drawn only on screen, such as the
     * magnified preview, can be read back.
     */
    private static Bitmap draw(View view) {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    @Test
    public void aDraggedMarkerFollowsTheFingerUnderTheMagnifiedPreview() {
        CropView view = faceView();
        StickerItem picture = view.faceRenderer.switcher;
        EyeMarker left = view.faceRenderer.leftMarker;
        float x = picture.getLeft() + left.getX();
        float y = picture.getTop() + left.getY();
        assertTrue(Flows.touch(view, MotionEvent.ACTION_DOWN, x, y));
        Flows.touch(view, MotionEvent.ACTION_MOVE, x + 10, y + 6);
        // A move of 10 right and 6 down carries the marker from (67,80) to (77,86), and the right
        // marker stays at 133.
        assertEquals(77, left.getX(), 0.01);
        assertEquals(86, left.getY(), 0.01);
        assertEquals(133, view.faceRenderer.rightMarker.getX(), 0.01);
        // The preview's boundary ring stands with its bottom edge at the finger.
        int ringTop = (int) (y + 6) - 120 + 1;
        // The checked pixel sits in the finger's column, 119 rows above the finger's row, and must
        // be white within 10 per channel.
        Flows.assertColour(Color.WHITE, draw(view).getPixel((int) x + 10, ringTop), 10);

        Flows.touch(view, MotionEvent.ACTION_UP, x + 10, y + 6);
        // After the finger lifts, the same pixel is fully transparent, so the preview is drawn
        // only while a drag is under way.
        assertEquals(0, Color.alpha(draw(view).getPixel((int) x + 10, ringTop)));
    }

    @Test
    public void oneFingerOffTheMarkersPansAndTwoFingersZoom() {
        CropView view = faceView();
        StickerItem picture = view.faceRenderer.switcher;
        float centreX = picture.getCenterX();
        float centreY = picture.getCenterY();
        // The touch lands 60 below the picture's centre, away from the markers at y 80, so the
        // move shifts the picture's centre by (10,10) instead of a marker.
        assertTrue(Flows.touch(view, MotionEvent.ACTION_DOWN, centreX, centreY + 60));
        Flows.touch(view, MotionEvent.ACTION_MOVE, centreX + 10, centreY + 70);
        assertEquals(centreX + 10, picture.getCenterX(), 0.01);
        assertEquals(centreY + 10, picture.getCenterY(), 0.01);
        // Markers are held in picture coordinates, so the pan leaves the left marker at 67.
        assertEquals(67, view.faceRenderer.leftMarker.getX(), 0.01);
        Flows.touch(view, MotionEvent.ACTION_UP, centreX + 10, centreY + 70);

        // Two fingers about (160,188) start 200 apart and spread by 40 on each of 3 steps, to 320
        // apart, a ratio of 1.6; the zoom only has to pass 1.3.
        Flows.pinch(view, 160, 188, 200, 40);
        float zoom = picture.getScale();
        assertTrue("zoom " + zoom, zoom > 1.3f);

        // Zoomed in, a pan still moves the picture with the finger, alike on both axes.
        centreX = picture.getCenterX();
        centreY = picture.getCenterY();
        Flows.touch(view, MotionEvent.ACTION_DOWN, centreX, centreY + 40);
        Flows.touch(view, MotionEvent.ACTION_MOVE, centreX + 20, centreY + 60);
        // The finger moves 20 on each axis, so the centre must move by the same amount in x as in
        // y.
        assertEquals(picture.getCenterX() - centreX, picture.getCenterY() - centreY, 0.01);
    }

    @Test
    public void aMarkerIsGrabbedWithinItsScaledBoxAndStaysOnThePicture() {
        CropView view = faceView();
        StickerItem picture = view.faceRenderer.switcher;
        EyeMarker left = view.faceRenderer.leftMarker;
        // The marker is 40 pixels wide: its box reaches 20 each side, edges included.
        assertTrue(left.tryGrab(picture.getLeft() + 67 - 20, picture.getTop() + 80 + 20));
        assertTrue(!left.tryGrab(picture.getLeft() + 67 - 21, picture.getTop() + 80));
        // At scale 2 the centre moves to 134 and the half width grows to 40, so 174 is the right
        // edge and counts; the unscaled point 67 falls left of 94 and misses.
        picture.setScale(2);
        assertTrue(left.tryGrab(picture.getLeft() + 134 + 40, picture.getTop() + 160));
        assertTrue(!left.tryGrab(picture.getLeft() + 67, picture.getTop() + 80));
        // Scale goes back to 1 so the drag below works in unscaled coordinates.
        picture.setScale(1);

        // A drag past the left edge is refused on that axis only.
        float x = picture.getLeft() + 67;
        float y = picture.getTop() + 80;
        Flows.touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The move would put x at 67 - 80 = -13, off the picture, so x stays at 67 while y still
        // moves 5, to 85.
        Flows.touch(view, MotionEvent.ACTION_MOVE, x - 80, y + 5);
        assertEquals(67, left.getX(), 0.01);
        assertEquals(85, left.getY(), 0.01);
    }

    @Test
    public void nextCutsOneOutlineViewPerEyeAroundItsMarker() {
        // f_next turns the face view into the eye outline screen: the face view becomes invisible
        // and each eye container gets one outline view.
        activity.findViewById(R.id.f_next).performClick();
        assertEquals(View.INVISIBLE, visibility(activity, R.id.facedetectionview));
        assertEquals(View.VISIBLE, visibility(activity, R.id.eyedetectionview));
        ViewGroup leftEye = activity.findViewById(R.id.left_eye);
        ViewGroup rightEye = activity.findViewById(R.id.right_eye);
        assertEquals(1, leftEye.getChildCount());
        assertEquals(1, rightEye.getChildCount());
        EyeCropView left = (EyeCropView) leftEye.getChildAt(0);
        EyeCropView right = (EyeCropView) rightEye.getChildAt(0);
        // leftEyeView is the very view placed in the left_eye container.
        assertEquals(activity.leftEyeView, left);

        // The marker distance is 66: the cut is 33x19, from 0.3 of it left of and 0.15 above the marker.
        assertEquals(33, left.image.getWidth());
        assertEquals(19, left.image.getHeight());
        // With a marker distance of 66, 0.3 of it is 19.8, so the left cut starts at 67 - 19.8 =
        // 47.2.
        assertEquals(67 - 19.8f, left.cropX, 0.01);
        // The cut is scaled to fill the view's width.
        float scale = (left.handleTopRight.posX - left.handleTopLeft.posX) / (2 * left.handleSize);
        assertEquals(activity.screenWidth, left.image.getWidth() * scale, 0.01);
        assertEquals(133 - 19.8f, right.cropX, 0.01);
        // Cut at 47.2 across and 80 - 9.9 = 70.1 down, the region matches the photo's pixels from
        // (47,70), 33 wide and 19 high.
        assertTrue(left.image.sameAs(Bitmap.createBitmap(photo, 47, 70, 33, 19)));
        // Each outline's centre (cx, cy) falls on the iris colour within 2 per channel, so it lies
        // over the dark circle drawn at the marker.
        Flows.assertColour(Flows.IRIS, left.image.getPixel((int) left.cx, (int) left.cy), 2);
        Flows.assertColour(Flows.IRIS, right.image.getPixel((int) right.cx, (int) right.cy), 2);
    }

    /**
     * Builds the activity directly instead of through Flows, so no crop result is ever delivered.
     */
    @Test
    public void turningTheDeviceBuildsTheScreenAfreshAndAsksForTheCropAgain() {
        ActivityController<MainWorkingActivity> turned = Robolectric.buildActivity(MainWorkingActivity.class).setup();
        // The first crop request is taken off the queue, so the read after recreate sees only a
        // request made by the new instance.
        shadowOf(turned.get()).getNextStartedActivityForResult();
        turned.recreate();
        // The recreated activity holds one fragment and asks for the crop again with the library's
        // crop request code.
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(turned.get()).getNextStartedActivityForResult().requestCode);
    }

    /**
     * A full down, move and up gesture; the down event must be consumed, or the rest of the
     * gesture would never reach the view.
     */
    private static void drag(View view, float x, float y, float dx, float dy) {
        assertTrue(Flows.touch(view, MotionEvent.ACTION_DOWN, x, y));
        Flows.touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        Flows.touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void theOutlineHandlesDragWithinTheirBounds() {
        activity.findViewById(R.id.f_next).performClick();
        EyeCropView eye = activity.leftEyeView;
        // The outline is 2 * handleSize image pixels wide, so scale is view pixels per image
        // pixel; a drag of scale view pixels moves 1 image pixel.
        float scale = (eye.handleTopRight.posX - eye.handleTopLeft.posX) / (2 * eye.handleSize);
        float cx = eye.cx;
        float cy = eye.cy;
        float size = eye.handleSize;

        // The centre carries the whole outline.
        float left = eye.handleTopLeft.posX;
        // A drag of (scale, scale) from the outline's middle moves the centre by (1,1) in image
        // pixels and the top left corner by scale in view pixels.
        drag(eye, (left + eye.handleTopRight.posX) / 2, (eye.handleTopLeft.posY + eye.handleBottomLeft.posY) / 2, scale, scale);
        assertEquals(cx + 1, eye.cx, 0.01);
        assertEquals(cy + 1, eye.cy, 0.01);
        assertEquals(left + scale, eye.handleTopLeft.posX, 0.01);

        // The radius dot, a half side right of the centre, widens the square.
        left = eye.handleTopLeft.posX;
        // Dragging the middle of the right side by scale adds 1 to handleSize, and the left side
        // moves out by the same scale, so the square grows about its centre.
        drag(eye, eye.handleTopRight.posX, (eye.handleTopRight.posY + eye.handleBottomRight.posY) / 2, scale, 0);
        assertEquals(size + 1, eye.handleSize, 0.01);
        assertEquals(left - scale, eye.handleTopLeft.posX, 0.01);

        // A corner moves only up and down, between the centre line and the side of the square;
        // a drag past its range moves nothing.
        float top = eye.handleTopLeft.posY;
        float topRight = eye.handleTopRight.posY;
        float bottomLeft = eye.handleBottomLeft.posY;
        float x = eye.handleTopLeft.posX;
        assertTrue(Flows.touch(eye, MotionEvent.ACTION_DOWN, x, top));
        Flows.touch(eye, MotionEvent.ACTION_MOVE, x + 5, top + 20);
        assertEquals(top + 20, eye.handleTopLeft.posY, 0.01);
        assertEquals(x, eye.handleTopLeft.posX, 0.01);
        // This move goes to 10 above the corner's start, outside its range, so the corner keeps
        // the height from the first move and the other corners are untouched.
        Flows.touch(eye, MotionEvent.ACTION_MOVE, x, top - 10);
        assertEquals(top + 20, eye.handleTopLeft.posY, 0.01);
        assertEquals(topRight, eye.handleTopRight.posY, 0.01);
        assertEquals(bottomLeft, eye.handleBottomLeft.posY, 0.01);
    }
}
