/*
 * Covers SaveViewActivity, which writes the picture it shows as a JPEG and then opens
 * ShareActivity, and ShareActivity's share buttons and navigation. Both screens read their input
 * from statics. saveScreenShowing() sets MainWorkingActivity.sharedBitmap before building the save
 * screen. shareScreenFor() writes a file and sets SaveViewActivity.savedBitmap and savedPath
 * before building the share screen. assertSendsFile() is also called from MyWorksTest; it checks a
 * send intent and reads its stream back through the content resolver.
 */
package ir.lormeto.ranghecheshm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import ir.lormeto.ranghecheshm.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The save screen, which writes the shown picture as a JPEG, and the share screen, which sends it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private File folder;

    @Before
    public void setUp() throws Exception {
        // The save tests count the files in this folder, so each expects it to start empty.
        folder = Flows.savesFolder();
    }

    private SaveViewActivity saveScreenShowing(Bitmap picture) {
        // The save screen takes its picture from this static, so it is set before the activity is
        // built.
        MainWorkingActivity.sharedBitmap = picture;
        SaveViewActivity activity = Robolectric.buildActivity(SaveViewActivity.class).setup().get();
        Flows.idle();
        return activity;
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void saveWritesTheShownPictureAsAJpegThenOpensSharing() {
        // By the colour checks below, Flows.halves makes the left half red and the right half
        // blue.
        SaveViewActivity activity = saveScreenShowing(Flows.halves(200, 160));
        activity.findViewById(R.id.save).performClick();
        // Saving shows a ProgressDialog while the file is written. Idling lets the write finish
        // and the dialog close.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Flows.idle();
        assertFalse(progress.isShowing());

        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        // The expected name is the prefix, then eight digits, then three two-digit groups, all
        // joined by underscores, then .jpg.
        assertTrue(saved[0].getName(), saved[0].getName().matches("RangeCheshm_\\d{8}_\\d{2}_\\d{2}_\\d{2}\\.jpg"));
        assertEquals(saved[0].getPath(), SaveViewActivity.savedPath);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        android.view.View shown = activity.findViewById(R.id.flayoutMain);
        // The JPEG takes the laid-out size of flayoutMain rather than the 200 by 160 bitmap, so
        // what is saved is what the view shows.
        assertEquals(shown.getWidth(), jpeg.getWidth());
        assertEquals(shown.getHeight(), jpeg.getHeight());
        // The quarter and three-quarter points fall well inside each half. A tolerance of 12
        // absorbs JPEG loss.
        Flows.assertColour(Color.RED, jpeg.getPixel(jpeg.getWidth() / 4, jpeg.getHeight() / 2), 12);
        Flows.assertColour(Color.BLUE, jpeg.getPixel(jpeg.getWidth() * 3 / 4, jpeg.getHeight() / 2), 12);

        assertEquals(ShareActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWriteThatFailsStaysOnTheSaveScreen() throws Exception {
        SaveViewActivity activity = saveScreenShowing(Flows.halves(200, 160));
        // A plain file is created and picturesPath is pointed at it as if it were a folder, so the
        // JPEG cannot be written under it.
        File notAFolder = new File(folder, "file");
        notAFolder.createNewFile();
        StoragePaths.picturesPath = notAFolder + File.separator;
        activity.findViewById(R.id.save).performClick();
        Flows.idle();
        // A failed write shows a toast, launches nothing and keeps the save screen open.
        assertEquals("ذخیره تصویر انجام نشد", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSavesTooAndOpensSharing() {
        SaveViewActivity activity = saveScreenShowing(Flows.halves(200, 160));
        // Share also writes exactly one file before opening the share screen.
        activity.findViewById(R.id.share).performClick();
        Flows.idle();
        assertEquals(1, folder.listFiles().length);
        assertEquals(ShareActivity.class.getName(), started(activity));
    }

    private ShareActivity shareScreenFor(File saved) throws Exception {
        // savedBitmap is what the share screen shows. Writing the same bitmap to disk gives the
        // buttons a real file to send.
        SaveViewActivity.savedBitmap = Flows.halves(40, 20);
        Flows.write(SaveViewActivity.savedBitmap, saved, Bitmap.CompressFormat.JPEG);
        SaveViewActivity.savedPath = saved.getPath();
        return Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    /** The stream of a share intent: a content Uri of the app's own provider that reads the file. */
    static void assertSendsFile(File file, Intent send, String targetPackage) throws Exception {
        // targetPackage is null for the intent inside a chooser. The byte comparison at the end
        // shows the provider Uri opens the same file.
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(targetPackage, send.getPackage());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("ir.lormeto.ranghecheshm.provider", stream.getAuthority());
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void eachShareButtonSendsTheSavedFileToItsApp() throws Exception {
        File saved = new File(folder, "RangeCheshm_20261216_10_00_00.jpg");
        ShareActivity activity = shareScreenFor(saved);
        ImageView shown = activity.findViewById(R.id.finalPhoto);
        // The share screen shows the very bitmap object in savedBitmap, not a decoded copy.
        assertSame(SaveViewActivity.savedBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        int[] buttons = {R.id.imgWhatsAppShare, R.id.imgFbShare, R.id.imgInstashare};
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertSendsFile(saved, shadowOf(activity).getNextStartedActivity(), packages[i]);
        }
        activity.findViewById(R.id.imgMoreShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertSendsFile(saved, chooser.getParcelableExtra(Intent.EXTRA_INTENT), null);
    }

    @Test
    public void aMissingAppIsToasted() throws Exception {
        ShareActivity activity = shareScreenFor(new File(folder, "RangeCheshm_20261216_10_00_00.jpg"));
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no installed
        // activity matches a launch.
        shadowOf(application).checkActivities(true);
        try {
            activity.findViewById(R.id.imgInstashare).performClick();
        } finally {
            // The setting outlives the test, so it is turned off again here.
            shadowOf(application).checkActivities(false);
        }
        // The screen catches that failure, shows this toast and launches nothing.
        assertEquals("هیچ فعالیتی برای بازشدن این پیوست پیدا نشد.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theToolbarArrowGoesToMyWorksAndBackCloses() throws Exception {
        ShareActivity activity = shareScreenFor(new File(folder, "RangeCheshm_20261216_10_00_00.jpg"));
        // The toolbar's navigation arrow opens the works grid and finishes the share screen.
        Flows.clickNavigation(activity.findViewById(R.id.shareCreationToolbar));
        assertEquals(WorkDoneActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());

        // A new share screen is built because the first one is already finishing. Back on it just
        // finishes without launching anything.
        activity = shareScreenFor(new File(folder, "RangeCheshm_20261216_10_00_00.jpg"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
