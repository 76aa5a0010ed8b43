package ir.lormeto.ranghecheshm;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import ir.lormeto.ranghecheshm.util.BitmapSampler;
import ir.lormeto.ranghecheshm.util.CropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * How a picked photo is brought down to the screen's size before the markers are placed on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScalingTest {

    @Test
    public void theSampleSizeIsTheSmallerRoundedRatioAndOneWithinTheRequest() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(3, BitmapSampler.calculateInSampleSize(options, 1000, 1000));
        assertEquals(2, BitmapSampler.calculateInSampleSize(options, 2000, 1000));
        assertEquals(1, BitmapSampler.calculateInSampleSize(options, 4000, 3000));
    }

    private Bitmap faceViewPicture(int width, int height) throws Exception {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Flows.SKIN);
        MainWorkingActivity activity = Flows.faceView(Flows.pickable(RuntimeEnvironment.getApplication(), photo));
        CropView faceView = (CropView) ((ViewGroup) activity.findViewById(R.id.face_detection_view)).getChildAt(0);
        return faceView.eyeView.switcher.getSourceBitmap();
    }

    @Test
    public void theLongerSideOfAPickedPhotoIsCappedToTheScreenWidth() throws Exception {
        int screenWidth = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        Bitmap landscape = faceViewPicture(screenWidth * 2, screenWidth * 3 / 2);
        assertEquals(screenWidth, landscape.getWidth());
        assertEquals(screenWidth * 3 / 4, landscape.getHeight());

        Bitmap portrait = faceViewPicture(screenWidth, screenWidth * 2);
        assertEquals(screenWidth / 2, portrait.getWidth());
        assertEquals(screenWidth, portrait.getHeight());
    }
}
