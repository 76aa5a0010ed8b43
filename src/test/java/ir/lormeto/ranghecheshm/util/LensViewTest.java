/*
 * Tests LensView, the picture in the lens editor: one-finger panning, the pinch zoom floor, and
 * how a newly chosen lens fills the eye shapes. openEditor() reaches the editor through
 * Flows.lensEditor with a face picture and takes the LensView from edit_view's first child.
 * Flows.touch and Flows.pinch send motion events to that view. The lens test instead builds its
 * own 40 by 40 LensView so it can read exact pixels.
 */
package ir.lormeto.ranghecheshm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewGroup;

import ir.lormeto.ranghecheshm.Flows;
import ir.lormeto.ranghecheshm.MainWorkingActivity;
import ir.lormeto.ranghecheshm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The lens editor's picture: one finger pans it within the view, two fingers zoom it down to
 * half size at most.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LensViewTest {
    private LensView picture;

    @Before
    public void openEditor() throws Exception {
        MainWorkingActivity activity = Flows.lensEditor(Flows.pickable(RuntimeEnvironment.getApplication(), Flows.face()));
        picture = (LensView) ((ViewGroup) activity.findViewById(R.id.edit_view)).getChildAt(0);
    }

    @Test
    public void aPanMovesThePictureAndStopsWithItsCentreAtTheViewsEdge() {
        float x = picture.centerX;
        float y = picture.centerY;
        float scale = picture.getScaleFactor();
        // The view must consume ACTION_DOWN, or the moves that follow would not reach it.
        assertTrue(Flows.touch(picture, MotionEvent.ACTION_DOWN, x, y));
        Flows.touch(picture, MotionEvent.ACTION_MOVE, x + 16, y - 8);
        // The finger's movement is divided by the scale. At scale 2, a move of 16 and -8 shifts
        // the centre by 8 and -4.
        assertEquals(x + 16 / scale, picture.centerX, 0.01);
        assertEquals(y - 8 / scale, picture.centerY, 0.01);

        // A very large move is clamped so the centre stops at viewWidth on x and 0 on y, the right
        // and top edges.
        Flows.touch(picture, MotionEvent.ACTION_MOVE, x + 5000, y - 5000);
        assertEquals(picture.viewWidth, picture.centerX, 0.01);
        assertEquals(0, picture.centerY, 0.01);
    }

    @Test
    public void aLensChosenAfterAnotherFillsTheWholeEyeShape() {
        Bitmap green = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // The view shows a green 40 by 40 picture, with two black 20 by 20 eyes placed at (10, 10)
        // and (30, 30) and full opacity.
        LensView view = new LensView(RuntimeEnvironment.getApplication(), 40, 40, green);
        Bitmap eye = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        eye.eraseColor(Color.BLACK);
        view.setFirstLens(eye, 10, 10);
        view.setSecondLens(eye, 30, 30);
        view.setOpacity(255);
        // The first draw uses the default round lens, before another lens is chosen.
        view.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        // The lens placeholders are round; the example picture is a whole rectangle.
        view.setSelectedLens(R.drawable.imageexample);
        view.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        // After the rectangular example lens is chosen, pixel (1, 1) near the first eye's corner
        // must match Flows.SKIN within 2.
        Flows.assertColour(Flows.SKIN, view.canvasBitmap.getPixel(1, 1), 2);
    }

    @Test
    public void pinchingInStopsAtHalfSize() {
        float before = picture.getScaleFactor();
        Flows.pinch(picture, picture.centerX, picture.centerY, 200, 40);
        // A spreading pinch must first grow the scale by more than a factor of 1.3.
        assertTrue(picture.getScaleFactor() > before * 1.3f);
        // Six closing pinches would shrink far past half size if nothing stopped them. The scale
        // must end at or above 0.5 and below 0.6.
        for (int gesture = 0; gesture < 6; gesture++) {
            Flows.pinch(picture, picture.centerX, picture.centerY, 300, -40);
        }
        assertTrue("scale " + picture.getScaleFactor(), picture.getScaleFactor() >= 0.5f);
        assertTrue("scale " + picture.getScaleFactor(), picture.getScaleFactor() < 0.6f);
    }
}
