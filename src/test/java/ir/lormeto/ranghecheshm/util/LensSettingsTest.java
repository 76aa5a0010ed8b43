/*
 * Checks that the lens editor writes one serialized LensSettings file per eye for an image whose
 * Uri is set to true in the "setting" SharedPreferences, and none otherwise. The image Uri is
 * taken from the result the crop screen returned, held in Flows.cropScreen. settingsFile() builds
 * the expected path in the app's files folder from that Uri, the eye name and ".txt", with every
 * slash removed. The flagged test presses the two next buttons itself, then reads the files back
 * with ObjectInputStream.
 */
package ir.lormeto.ranghecheshm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.view.ViewGroup;

import com.theartofdev.edmodo.cropper.CropImage;

import ir.lormeto.ranghecheshm.Flows;
import ir.lormeto.ranghecheshm.MainWorkingActivity;
import ir.lormeto.ranghecheshm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

/**
 * The eye settings files that the second next button writes for an image flagged in the "setting"
 * preferences.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LensSettingsTest {
    private final Application application = RuntimeEnvironment.getApplication();

    private File settingsFile(Uri photo, String eye) {
        return new File(application.getFilesDir(), (photo + eye + ".txt").replace("/", ""));
    }

    @Test
    public void aFlaggedImageGetsOneSettingsFilePerEye() throws Exception {
        MainWorkingActivity activity = Flows.faceView(Flows.pickable(application, Flows.face()));
        // The image the editor works on is the one that came back from the crop screen.
        Uri photo = CropImage.getActivityResult(shadowOf(Flows.cropScreen).getResultIntent()).b();
        // The key is the Uri's text. commit() writes it before the buttons are pressed.
        application.getSharedPreferences("setting", 0).edit().putBoolean(photo.toString(), true).commit();
        activity.findViewById(R.id.f_next).performClick();
        // The first next button leads on to the second, which is the one that writes the settings
        // files.
        activity.findViewById(R.id.s_next).performClick();

        // The stored values are compared with the live left eye view they were taken from.
        EyeCropView eye = activity.leftEyeView;
        LensSettings left;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(settingsFile(photo, "left")))) {
            left = (LensSettings) in.readObject();
        }
        assertEquals(eye.cropX, left.cropX, 0.001);
        assertEquals(eye.handleSize, left.eyeRadius, 0.001);
        // A top left, B top right, C bottom right, D bottom left, in the cut's pixels.
        assertEquals(eye.cx - eye.handleSize, left.pointA.posX, 0.01);
        // Example: with cx 100, cy 80 and handleSize 30, A is at (70, 50) and C at (130, 110), a
        // square of side 2 * handleSize around the eye's centre.
        assertEquals(eye.cy - eye.handleSize, left.pointA.posY, 0.01);
        assertEquals(eye.cx + eye.handleSize, left.pointB.posX, 0.01);
        assertEquals(eye.cy + eye.handleSize, left.pointC.posY, 0.01);
        assertEquals(eye.cx + eye.handleSize, left.pointC.posX, 0.01);
        assertEquals(eye.cx - eye.handleSize, left.pointD.posX, 0.01);
        assertEquals(eye.cy + eye.handleSize, left.pointD.posY, 0.01);
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(settingsFile(photo, "right")))) {
            // For the right eye only cropX is compared, against the first child of the right_eye
            // container.
            assertEquals(((EyeCropView) ((ViewGroup) activity.findViewById(R.id.right_eye)).getChildAt(0)).cropX, ((LensSettings) in.readObject()).cropX, 0.001);
        }
    }

    @Test
    public void anImageNotFlaggedGetsNone() throws Exception {
        // Flows.lensEditor reaches the editor without setting the flag, so neither file may
        // appear.
        Flows.lensEditor(Flows.pickable(application, Flows.face()));
        Uri photo = CropImage.getActivityResult(shadowOf(Flows.cropScreen).getResultIntent()).b();
        assertFalse(settingsFile(photo, "left").exists());
        assertFalse(settingsFile(photo, "right").exists());
    }
}
