/*
 * Tests the lens editor on the test face. Before each test, Flows.lensEditor walks the picked
 * photo through the crop screen and both next buttons, and the editor fragment is found by its
 * tag. Tests tap categories and lenses, drag the vertical opacity slider, and read the composited
 * left eye at (67,80) after drawing lensOverlay, comparing it with a per-channel blend of the lens
 * colour over the iris. The last step of the main test checks that OK opens the save screen and
 * hands over the composited bitmap.
 */
package ir.lormeto.ranghecheshm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import ir.lormeto.ranghecheshm.widgets.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The lens editor that the second next button opens: categories, lenses, the opacity slider and
 * the way on to the save screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LensEditorTest {
    private MainWorkingActivity activity;
    private EyeEditingFragment editor;

    @Before
    public void openEditor() throws Exception {
        activity = Flows.lensEditor(Flows.pickable(RuntimeEnvironment.getApplication(), Flows.face()));
        // The cast holds only while the fragment under this tag is an EyeEditingFragment.
        editor = (EyeEditingFragment) activity.getSupportFragmentManager().findFragmentByTag("result_screen_fragment_tag");
    }

    /** Draws the editor's picture as the screen does, then reads the composited left eye. */
    private int leftEye() {
        // The 320x470 bitmap is only a target for drawing; the pixel is read from canvasBitmap, at
        // the centre of the left iris.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        editor.lensOverlay.draw(new Canvas(screen));
        return editor.lensOverlay.canvasBitmap.getPixel(67, 80);
    }

    /**
     * Mixes each channel as lens * a + under * (1 - a); opacity 255 gives the lens colour and 0
     * gives the colour beneath.
     */
    private static int blend(int lens, int under, int opacity) {
        float a = opacity / 255f;
        return Color.rgb(Math.round(Color.red(lens) * a + Color.red(under) * (1 - a)),
                Math.round(Color.green(lens) * a + Color.green(under) * (1 - a)),
                Math.round(Color.blue(lens) * a + Color.blue(under) * (1 - a)));
    }

    private int lensColour(int drawable) {
        // The lens drawable's pixel at (32,32) is taken as its colour.
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(32, 32);
    }

    /**
     * The touch lies fromTop of the way down; with VerticalSeekBar's max - max * y / height, 0
     * gives the maximum and 1 gives 0.
     */
    private void slide(VerticalSeekBar slider, float fromTop) {
        Flows.touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, fromTop * slider.getHeight());
        Flows.touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, fromTop * slider.getHeight());
    }

    @Test
    public void aTappedLensIsPaintedIntoTheEyesAndSavedFromOk() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.framefragment).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.eyedetectionview).getVisibility());
        // The placeholder editor of the start is gone: the container holds this one alone.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The composite keeps the photo's 200x160 size.
        assertTrue(editor.lensOverlay.canvasBitmap.getWidth() == 200 && editor.lensOverlay.canvasBitmap.getHeight() == 160);
        assertEquals(22, editor.optionsLayout.getChildCount());
        // Before a lens is chosen the first lens lies in the eyes at the slider's opacity.
        int opacity = editor.opacitySeekBar.getProgress();
        Flows.assertColour(blend(lensColour(R.drawable.eye_1), Flows.IRIS, opacity), leftEye(), 3);
        // The point between the eyes keeps the exact skin colour, so the lens is painted only into
        // the eyes.
        Flows.assertColour(Flows.SKIN, editor.lensOverlay.canvasBitmap.getPixel(100, 80), 0);

        // The second category swaps the category list for a lens panel of 11 lenses, and its third
        // lens is tapped.
        editor.optionsLayout.getChildAt(1).performClick();
        assertEquals(View.GONE, editor.optionsScroll.getVisibility());
        assertEquals(View.VISIBLE, editor.lensPanel.getVisibility());
        assertEquals(11, editor.lensList.getChildCount());
        editor.lensList.getChildAt(2).performClick();
        Flows.assertColour(blend(lensColour(R.drawable.smooth_3), Flows.IRIS, opacity), leftEye(), 3);
        int right = editor.lensOverlay.canvasBitmap.getPixel(133, 80);
        // Both eyes take the new lens, the right one read at its iris centre, (133,80).
        Flows.assertColour(blend(lensColour(R.drawable.smooth_3), Flows.IRIS, opacity), right, 3);

        slide(editor.opacitySeekBar, 0);
        // A touch at the top gives progress 255, and the eye then shows the lens colour alone.
        assertEquals(255, editor.opacitySeekBar.getProgress());
        Flows.assertColour(lensColour(R.drawable.smooth_3), leftEye(), 1);
        slide(editor.opacitySeekBar, 1);
        // At the bottom the progress is 0 and the iris shows through unchanged.
        Flows.assertColour(Flows.IRIS, leftEye(), 1);
        // The slider goes back to the top before the back button and the save.
        slide(editor.opacitySeekBar, 0);

        editor.backButton.performClick();
        assertEquals(View.VISIBLE, editor.optionsScroll.getVisibility());
        assertEquals(View.GONE, editor.lensPanel.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_ok);
        assertEquals(SaveViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The save screen gets the same bitmap object the overlay draws into, through a static
        // field.
        assertSame(editor.lensOverlay.canvasBitmap, MainWorkingActivity.sharedBitmap);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSliderValuePastTheCapLeavesTheOpacity() {
        editor.optionsLayout.getChildAt(0).performClick();
        editor.lensList.getChildAt(0).performClick();
        // Progress 100 gives the reference colour; the max is then raised to 300 and the progress
        // set there, and the eye must read exactly the same pixel.
        editor.opacitySeekBar.setProgress(100);
        int at100 = leftEye();
        editor.opacitySeekBar.setMax(300);
        editor.opacitySeekBar.setProgress(300);
        assertEquals(at100, leftEye());
    }
}
