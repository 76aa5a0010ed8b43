/*
 * Drives the start screen through its storage permission flow, its two navigation images and its
 * ad banner. Each test builds a fresh activity with start(). Some tests grant both storage
 * permissions on the application shadow first. The others leave them ungranted, so the screen
 * shows its explaining dialog and asks for permissions. answer() returns a permission result along
 * the same dispatch path a device uses, and started() reads which activity the screen launched
 * next. Flows.idle() is called after dialog button clicks and before the next permission request
 * is checked.
 */
package ir.lormeto.ranghecheshm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenActivityTest {
    /**
     * Granting READ and WRITE together before start() keeps the screen usable. Leaving them
     * ungranted makes it open its dialog.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application application = RuntimeEnvironment.getApplication();

    private MainScreenActivity start() {
        // setup() takes the activity through create, start and resume. Any dialog or permission
        // request the screen makes on start is already there when the test looks.
        return Robolectric.buildActivity(MainScreenActivity.class).setup().get();
    }

    private String started(Activity activity) {
        // Pops the next plain launch from the shadow's queue and returns its target class. If
        // nothing was launched, getNextStartedActivity() gives null and this throws, so callers
        // use it only where a launch is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void galleryPicksAPhotoThatOpensTheEditScreen() {
        // Granting both permissions before the activity is built stops it from showing the dialog,
        // which the next assert checks.
        shadowOf(application).grantPermissions(READ, WRITE);
        MainScreenActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.imgGallery).performClick();
        // The gallery image starts the media picker for a result. Request code 1 is the one the
        // screen's result handler must accept.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // assertSame on the static pickedImageIntent shows the screen keeps this exact result
        // intent, not a copy, before opening the editing screen.
        Intent picked = new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(MainWorkingActivity.class.getName(), started(activity));
        assertSame(picked, MainScreenActivity.pickedImageIntent);

        // A cancelled pick stays on this screen.
        activity.findViewById(R.id.imgGallery).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // Clearing the queue means the null check below sees only launches made in answer to the
        // cancelled result.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void myWorksOpensTheSavedImages() {
        shadowOf(application).grantPermissions(READ, WRITE);
        MainScreenActivity activity = start();
        // The second image goes straight to the saved works screen once permissions are held.
        activity.findViewById(R.id.imgWork).performClick();
        assertEquals(WorkDoneActivity.class.getName(), started(activity));
    }

    /** The system's answer to the pending permission request, delivered as a device delivers it. */
    private void answer(Activity activity, int result) {
        // The reply reuses the pending request's permission names and request code. Its results
        // array has one entry, which fits the single-permission requests this screen makes.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent answer = new Intent("android.content.pm.action.REQUEST_PERMISSIONS")
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // A "who" starting with "@android:requestPermissions:" makes Activity route the result to
        // onRequestPermissionsResult, the same route a real permission answer takes.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
    }

    @Test
    public void withoutThePermissionTheDialogExplainsThenAsks() {
        // With nothing granted, start-up both shows the AlertDialog and asks for WRITE alone, with
        // request code 123.
        MainScreenActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);

        // Granting WRITE only produces a toast. The screen stays open and the dialog remains.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals("دسترسی داده شد", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // The dialog's positive button then asks for READ with the same request code, so the two
        // permissions are requested one after the other.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flows.idle();
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{READ}, request.requestedPermissions);
    }

    @Test
    public void aDenialClosesTheScreen() {
        MainScreenActivity activity = start();
        // Denying the first request shows a toast and finishes the screen.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals("دسترسی داده نشده است", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancellingTheDialogClosesTheScreen() {
        MainScreenActivity activity = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Flows.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterAnEarlierRefusalItAsksAtOnceAndTheButtonsWait() {
        // With the rationale flag set for both permissions, the screen skips its dialog and
        // requests READ at once.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        MainScreenActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertArrayEquals(new String[]{READ}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The queue is emptied so the null checks below reflect only what the two image clicks
        // launch.
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.imgGallery).performClick();
        activity.findViewById(R.id.imgWork).performClick();
        // While the request is unanswered, neither image starts the picker or any other screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theBannerNeedsANetwork() {
        // With Robolectric's default active network, the ad container is visible and its first
        // child is an AdView.
        ViewGroup ads = start().findViewById(R.id.adsview);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertTrue(ads.getChildAt(0) instanceof AdView);

        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a second fresh screen hides the container and adds no child to
        // it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ads = start().findViewById(R.id.adsview);
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
    }
}
