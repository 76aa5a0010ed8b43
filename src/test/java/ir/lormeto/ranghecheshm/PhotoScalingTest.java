/*
 * Checks how a picked photo is reduced before editing. Three things are covered: the sample size
 * BitmapSampler.calculateInSampleSize picks, the stream handling of
 * MainWorkingActivity.loadScaledBitmap, and the size of the bitmap the face view ends up holding.
 * The sample size test sets only outWidth and outHeight on BitmapFactory.Options, so nothing is
 * decoded. The other tests build a MainWorkingActivity, either directly or through the Flows
 * helpers, and measure what it produces.
 */
package ir.lormeto.ranghecheshm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import ir.lormeto.ranghecheshm.util.BitmapSampler;
import ir.lormeto.ranghecheshm.util.CropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * How a picked photo is brought down to the screen's size before the markers are placed on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScalingTest {

    @Test
    public void theSampleSizeIsTheSmallerRoundedRatioAndOneWithinTheRequest() {
        // Trace: 4000 by 3000 against 1000 by 1000 gives ratios 4 and 3, and the smaller, 3, wins.
        // Against 2000 by 1000 it gives 2 and 3, so 2. Against its own size it gives 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(3, BitmapSampler.calculateInSampleSize(options, 1000, 1000));
        assertEquals(2, BitmapSampler.calculateInSampleSize(options, 2000, 1000));
        assertEquals(1, BitmapSampler.calculateInSampleSize(options, 4000, 3000));
    }

    @Test
    public void everyStreamOpenedToReadAPhotoIsClosed() throws Exception {
        // pickedImageIntent is static and set by the start screen. Clearing it lets the editing
        // screen start with no picked photo, so the test loads the Uri itself.
        MainScreenActivity.pickedImageIntent = null;
        MainWorkingActivity activity = Robolectric.buildActivity(MainWorkingActivity.class).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Flows.face().compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger opened = new AtomicInteger();
        AtomicInteger closed = new AtomicInteger();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Each stream handed out for this Uri counts one opening, and its close() counts one
        // close.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> {
            opened.incrementAndGet();
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    closed.incrementAndGet();
                }
            };
        });
        // Loading the face PNG gives a 200 pixel wide bitmap. Four streams are opened and each one
        // is closed.
        assertEquals(200, activity.loadScaledBitmap(photo).getWidth());
        assertEquals(4, opened.get());
        assertEquals(4, closed.get());
    }

    private Bitmap faceViewPicture(int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Flows.SKIN);
        // Flows.pickable and faceView pass the solid skin-coloured picture through the pick flow
        // into the face view. The bitmap is then read from its CropView's renderer.
        MainWorkingActivity activity = Flows.faceView(Flows.pickable(RuntimeEnvironment.getApplication(), photo));
        CropView faceView = (CropView) ((ViewGroup) activity.findViewById(R.id.face_detection_view)).getChildAt(0);
        return faceView.faceRenderer.switcher.getSourceBitmap();
    }

    @Test
    public void theLongerSideOfAPickedPhotoIsCappedToTheScreenWidth() throws Exception {
        int screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // Trace with a screen width W of 320: a 640 by 480 photo has its longer side, the width,
        // capped to 320. The height shrinks by the same half to 240, which is W*3/4.
        Bitmap landscape = faceViewPicture(screenWidth * 2, screenWidth * 3 / 2);
        assertEquals(screenWidth, landscape.getWidth());
        assertEquals(screenWidth * 3 / 4, landscape.getHeight());

        // Trace with W of 320: a 320 by 640 photo has its longer side, the height, capped to 320.
        // The width halves to 160, which is W/2.
        Bitmap portrait = faceViewPicture(screenWidth, screenWidth * 2);
        assertEquals(screenWidth / 2, portrait.getWidth());
        assertEquals(screenWidth, portrait.getHeight());
    }
}
