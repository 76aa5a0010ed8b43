package ir.lormeto.ranghecheshm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import ir.lormeto.ranghecheshm.util.StoragePaths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Steps the tests share: the photo a test makes, and the edit flow from a picked photo to the face
 * view, joined as the app joins it.
 */
public final class Flows {
    public static final int SKIN = Color.rgb(222, 184, 150);
    public static final int IRIS = Color.rgb(90, 60, 30);

    /** The crop request MainWorkingActivity sent, and the crop screen that answered it. */
    public static ShadowActivity.IntentForResult cropRequest;
    public static CropImageActivity cropScreen;

    private Flows() {
    }

    /**
     * A 200x160 face: skin, with a dark iris around each point where the markers land when no face
     * is found (the centre, less and plus a third of the width over two).
     */
    public static Bitmap face() {
        Bitmap photo = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(SKIN);
        Paint iris = new Paint();
        iris.setColor(IRIS);
        canvas.drawCircle(67, 80, 8, iris);
        canvas.drawCircle(133, 80, 8, iris);
        return photo;
    }

    public static File write(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    public static Uri pickable(Context context, Bitmap bitmap) throws IOException {
        return Uri.fromFile(write(bitmap, new File(context.getCacheDir(), "picked.png"), Bitmap.CompressFormat.PNG));
    }

    /**
     * Opens the edit screen on a picked photo, presses the crop screen's button and hands its
     * result back: the edit screen then shows the face view.
     */
    public static MainWorkingActivity faceView(Uri photo) {
        MainScreenActivity.pickedImageIntent = new Intent().setData(photo);
        MainWorkingActivity activity = Robolectric.buildActivity(MainWorkingActivity.class).setup().get();
        cropRequest = shadowOf(activity).getNextStartedActivityForResult();
        cropScreen = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).setup().get();
        ViewGroup cropLayout = (ViewGroup) shadowOf(cropScreen).getContentView();
        cropLayout.getChildAt(cropLayout.getChildCount() - 1).performClick();
        shadowOf(activity).receiveResult(cropRequest.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        idle();
        return activity;
    }

    /** From the face view through both next buttons: the lens editor on the photo. */
    public static MainWorkingActivity lensEditor(Uri photo) {
        MainWorkingActivity activity = faceView(photo);
        activity.findViewById(R.id.f_next).performClick();
        activity.findViewById(R.id.s_next).performClick();
        idle();
        return activity;
    }

    /**
     * The saves folder, emptied. Robolectric gives each test a new external storage folder, while
     * the app (StoragePaths) and the FileProvider work it out once, as on a device where it stays
     * put; so the tests keep it in one place, as a device does.
     */
    public static File savesFolder() throws IOException {
        File storage = new File("target/external-storage").getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        StoragePaths.picturesPath = storage + "/Pictures" + File.separator;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File folder = new File(StoragePaths.picturesPath + "RangeCheshm");
        folder.mkdirs();
        for (File file : folder.listFiles()) {
            Files.delete(file.toPath());
        }
        return folder;
    }

    /** A picture whose left half is red and right half blue. */
    public static Bitmap halves(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(width / 2f, 0, width, height, blue);
        return picture;
    }

    public static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Two fingers about (x, y) that start span apart horizontally and spread by growth each step. */
    public static void pinch(View view, float x, float y, float span, float growth) {
        touch(view, MotionEvent.ACTION_DOWN, x - span / 2, y);
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        twoFingers(view, pointerDown, x, y, span);
        for (int step = 1; step <= 3; step++) {
            twoFingers(view, MotionEvent.ACTION_MOVE, x, y, span + growth * step);
        }
        int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        twoFingers(view, pointerUp, x, y, span + growth * 3);
        touch(view, MotionEvent.ACTION_UP, x - (span + growth * 3) / 2, y);
    }

    private static void twoFingers(View view, int action, float x, float y, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    public static void assertColour(int expected, int actual, int tolerance) {
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            int difference = Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff));
            if (difference > tolerance) {
                assertEquals(Integer.toHexString(expected), Integer.toHexString(actual));
            }
        }
    }
}
