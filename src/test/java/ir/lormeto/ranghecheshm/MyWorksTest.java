/*
 * Exercises the saved works grid (WorkDoneActivity) and the pager (DoneActivity) it opens, using
 * files written into the folder from Flows.savesFolder(). saveThree() writes three JPEG files
 * whose names start with "RangeCheshm" plus one PNG. myWorks() builds the grid and waits for its
 * progress dialog to close, and pagerFromTheSecondCell() follows a tap on the second cell into the
 * pager. delete() runs the pager's delete menu item and answers its confirming dialog.
 * WorkDoneActivity.selectedPositions and imagePaths are static, so they are shared between the
 * grid and the tests.
 */
package ir.lormeto.ranghecheshm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * My works, the grid of the saved pictures, and the pager that shares or deletes them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWorksTest {
    /**
     * Fetched again before each test. The grid lists this folder, and the delete test counts what
     * is left in it.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        folder = Flows.savesFolder();
        // selectedPositions is static, so a selection made in one test would otherwise still be
        // there in the next.
        WorkDoneActivity.selectedPositions.clear();
    }

    private void saveThree() throws Exception {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        // One name ends in .jpeg. The grid test expects all three RangeCheshm files and not
        // notes.png.
        String[] names = {"RangeCheshm_1.jpg", "RangeCheshm_2.jpg", "RangeCheshm_3.jpeg"};
        for (int i = 0; i < 3; i++) {
            // Each picture is a 60 by 40 bitmap of one solid colour, written as JPEG.
            Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colours[i]);
            Flows.write(picture, new File(folder, names[i]), Bitmap.CompressFormat.JPEG);
        }
        Flows.write(Flows.face(), new File(folder, "notes.png"), Bitmap.CompressFormat.PNG);
    }

    private WorkDoneActivity myWorks() {
        WorkDoneActivity activity = Robolectric.buildActivity(WorkDoneActivity.class).setup().get();
        // The folder is read behind a ProgressDialog. After idling, the dialog must be closed and
        // imagePaths filled.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Flows.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** Taps the second cell of the grid and opens the pager it asks for. */
    private DoneActivity pagerFromTheSecondCell() {
        WorkDoneActivity works = myWorks();
        RecyclerView grid = works.findViewById(R.id.recyclerview);
        // Tapping the preview in child 1 must launch the pager with "id" 1 and "img_path" equal to
        // imagePaths[1].
        grid.getChildAt(1).findViewById(R.id.gallery_image_preview_item).performClick();
        Intent open = shadowOf(works).getNextStartedActivity();
        assertEquals(DoneActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("id", -1));
        assertEquals(WorkDoneActivity.imagePaths.get(1), open.getStringExtra("img_path"));
        // The pager is built from that same intent, so it receives exactly the extras the grid
        // sent.
        DoneActivity pager = Robolectric.buildActivity(DoneActivity.class, open).setup().get();
        Flows.idle();
        return pager;
    }

    private void delete(DoneActivity pager, int button) {
        // clickMenuItem fires the delete item as the options menu would. The screen must answer
        // with a showing AlertDialog before a button is pressed.
        shadowOf(pager).clickMenuItem(R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // BUTTON_NEGATIVE keeps the picture and BUTTON_POSITIVE deletes it. Idling lets the pager
        // finish reacting.
        confirm.getButton(button).performClick();
        Flows.idle();
    }

    @Test
    public void theGridShowsTheSavedJpegsTwoAbreast() throws Exception {
        saveThree();
        WorkDoneActivity activity = myWorks();
        // The paths are compared as sets because the order in which the folder is listed is not
        // fixed.
        assertEquals(new HashSet<>(Arrays.asList(new File(folder, "RangeCheshm_1.jpg").getPath(),
                new File(folder, "RangeCheshm_2.jpg").getPath(), new File(folder, "RangeCheshm_3.jpeg").getPath())),
                new HashSet<>(WorkDoneActivity.imagePaths));
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlNoPhoto).getVisibility());
        // A span count of 2 puts the pictures two to a row. Three children means each saved JPEG
        // got a cell.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getChildCount());
    }

    @Test
    public void whileSelectingACellTappedTwiceIsLetGoByItsSelectButton() throws Exception {
        saveThree();
        View cell = ((RecyclerView) myWorks().findViewById(R.id.recyclerview)).getChildAt(1);
        // Putting position 0 in the selection first makes the grid selecting when cell 1 is
        // tapped.
        WorkDoneActivity.selectedPositions.add(0);
        cell.findViewById(R.id.gallery_image_preview_item).performClick();
        cell.findViewById(R.id.gallery_image_preview_item).performClick();
        // After two taps on cell 1's picture and one on its select button, the list is back to
        // just position 0.
        cell.findViewById(R.id.imgbtn_select).performClick();
        assertEquals(Arrays.asList(0), WorkDoneActivity.selectedPositions);
    }

    @Test
    public void withNothingSavedTheEmptyViewShowsAndBackGoesToTheStart() {
        // No files were saved, so the grid is hidden and the empty view is shown.
        WorkDoneActivity activity = myWorks();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlNoPhoto).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerview).getVisibility());

        // Back from the grid opens the start screen and finishes this one.
        activity.onBackPressed();
        assertEquals(MainScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePagerOpensAtTheTappedPictureSwipesAndSharesTheOneShown() throws Exception {
        saveThree();
        DoneActivity pager = pagerFromTheSecondCell();
        ViewPager pages = pager.findViewById(R.id.photoviewpager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());

        // After moving to page 2, every share button must send imagePaths[2], the picture shown,
        // not the one the pager opened on.
        pages.setCurrentItem(2);
        File shown = new File(WorkDoneActivity.imagePaths.get(2));
        int[] buttons = {R.id.whatsappShare, R.id.fbShare, R.id.instaShare};
        // Each button is paired with the package its send intent must name. assertSendsFile also
        // reads the file back through the provider.
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            pager.findViewById(buttons[i]).performClick();
            SaveShareTest.assertSendsFile(shown, shadowOf(pager).getNextStartedActivity(), packages[i]);
        }
        // The more button wraps a send intent that has no package in a system chooser.
        pager.findViewById(R.id.moreShare).performClick();
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        SaveShareTest.assertSendsFile(shown, chooser.getParcelableExtra(Intent.EXTRA_INTENT), null);

        // Back from the pager returns to the grid.
        pager.onBackPressed();
        assertEquals(WorkDoneActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheShownPictureAndAfterTheLastGoesBack() throws Exception {
        saveThree();
        DoneActivity pager = pagerFromTheSecondCell();
        ViewPager pages = pager.findViewById(R.id.photoviewpager);
        // The file for page 1 is captured before any deletion, while imagePaths still has three
        // entries.
        File second = new File(WorkDoneActivity.imagePaths.get(1));

        // Cancelling leaves the file in place and the pager count at 3.
        delete(pager, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(second.exists());
        assertEquals(3, pages.getAdapter().getCount());

        delete(pager, DialogInterface.BUTTON_POSITIVE);
        assertFalse(second.exists());
        // Only RangeCheshm files are counted, because notes.png stays in the folder.
        assertEquals(2, folder.listFiles((dir, name) -> name.startsWith("RangeCheshm")).length);
        assertEquals(2, pages.getAdapter().getCount());
        // The one before the deleted picture is shown next.
        assertEquals(0, pages.getCurrentItem());

        // Trace: after three pages and one deletion, two remain with page 0 shown. This deletion
        // leaves one and the screen stays open. The last deletion empties the folder, opens the
        // grid and finishes the pager.
        delete(pager, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, pages.getAdapter().getCount());
        assertFalse(pager.isFinishing());
        delete(pager, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, folder.listFiles((dir, name) -> name.startsWith("RangeCheshm")).length);
        assertEquals(WorkDoneActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pager.isFinishing());
    }
}
