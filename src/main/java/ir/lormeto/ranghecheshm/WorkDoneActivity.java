/*
 * Shows the app's saved JPEG images in a two-column grid and lets the user open one. onCreate may
 * add a banner, always prepares the shared interstitial, keeps the screen on, and then builds the
 * views. initViews starts LoadImagesTask, which shows a blocking progress dialog, fills the list
 * on a background thread, and then either shows the empty view or attaches a GalleryAdapter. The
 * static imagePaths and selectedPositions are read and changed by GalleryAdapter, whose taps call
 * back into openDoneScreen. Back always goes to MainScreenActivity and finishes this screen.
 */
package ir.lormeto.ranghecheshm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ir.lormeto.ranghecheshm.gallery.GalleryAdapter;
import ir.lormeto.ranghecheshm.util.AdConfig;
import ir.lormeto.ranghecheshm.util.AdsHelper;
import ir.lormeto.ranghecheshm.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class WorkDoneActivity extends AppCompatActivity {

    /**
     * Replaced with a new list each time initViews runs. openDoneScreen indexes it with adapter
     * positions, so its order must match the order the grid shows.
     */
    public static ArrayList<String> imagePaths;
    /**
     * Shared with GalleryAdapter. While it is empty, a tap opens the image; otherwise a tap
     * appends the position, so the same position can appear more than once.
     */
    public static ArrayList<Integer> selectedPositions = new ArrayList<>();
    private GalleryAdapter imageAdapter;
    private RecyclerView recyclerView;
    private Toolbar toolbar;

    private RelativeLayout emptyView;

    int position;

    /**
     * Read only by onBackPressed, where the value 1 makes it clear selectedPositions.
     */
    public int selectionMode = 0;

    private int pendingRequestCode;

    LinearLayout adsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workdone);

        if (AdConfig.shouldShowAds(this)) {
            adsLayout = findViewById(R.id.adsview);
            adsLayout.setVisibility(View.VISIBLE);
            AdsHelper.addBannerAd(this,adsLayout);
        }
        // Runs even when banners are off, so interstitialAd is set before openDoneScreen calls
        // showInterstitial, which does not check it for null.
        AdsHelper.initAds(this);


        // Enable Screen Always On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // initViews must come first, because setupListeners uses the toolbar that initViews
        // assigns.
        initViews();
        setupListeners();
    }

    private void initViews() {

        recyclerView = findViewById(R.id.recyclerview);

        toolbar = findViewById(R.id.myworkdoneToolbar);

        emptyView = findViewById(R.id.rlNoPhoto);

        toolbar.setTitle("کارهای من");

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        setSupportActionBar(toolbar);

        // This must happen before the task below is created, because the task's field initializer
        // captures whichever list imagePaths holds at that moment.
        imagePaths = new ArrayList<String>();
        imagePaths.clear();

        // onPreExecute runs on the UI thread, doInBackground fills the list off it, and
        // onPostExecute builds the grid back on the UI thread.
        new LoadImagesTask().execute();
    }


    private void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }



    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        // The list of the screen that started this task; a later screen replaces imagePaths.
        final ArrayList<String> paths = imagePaths;

        @Override
        protected Void doInBackground(Void... params) {
            loadImageFiles(paths);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("Size", "=>" + imagePaths.size());

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            // The adapter keeps a reference to the static list rather than a copy, so later
            // positions index the same list that openDoneScreen reads.
            imageAdapter = new GalleryAdapter(WorkDoneActivity.this, imagePaths);
            recyclerView.setLayoutManager(new GridLayoutManager(WorkDoneActivity.this,2));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            recyclerView.setVisibility(View.VISIBLE);

            // With no images, the grid is hidden and no adapter is set. The empty view is only
            // switched on when it is currently GONE.
            if (imagePaths.size() == 0 && emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }

            // With at least one image, the empty view is hidden if it is showing, and the adapter
            // is attached last.
            if (imagePaths.size() > 0) {

                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                }

                recyclerView.setAdapter(imageAdapter);
            }

            super.onPostExecute(result);
        }

        @SuppressLint("InlinedApi")
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(WorkDoneActivity.this);
            progressDialog.setTitle("لطفا منتظر بمانید");
            progressDialog.setMessage("Preparing for Images");
            // The user cannot dismiss the dialog; it closes only in onPostExecute once the list is
            // ready.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

    }

    /**
     * Runs on the background thread and fills the given list. The app name is appended directly,
     * so StoragePaths.picturesPath must end with a separator. Only plain files ending in lowercase
     * ".jpg" or ".jpeg" are kept. A missing or unreadable directory makes listFiles return null
     * and leaves the list empty.
     */
    private void loadImageFiles(ArrayList<String> imagePaths) {
        String path;

        path = StoragePaths.picturesPath + getResources().getString(R.string.app_name);

        File directory = new File(path);
        File[] files = directory.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isFile()
                        && (file.getName().endsWith(".jpg") || file.getName()
                        .endsWith(".jpeg"))) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }

            // Reverses whatever order listFiles returned. This runs only after every match has
            // been added.
            Collections.reverse(imagePaths);
        }
    }





    /**
     * Called by GalleryAdapter when nothing is selected. An out-of-range position throws
     * IndexOutOfBoundsException from get. DoneActivity receives the path, the index and isFromMain
     * set to true. The interstitial is requested after the activity starts and shows only if it
     * has already loaded.
     */
    public void openDoneScreen(int position) {
        this.position = position;

        pendingRequestCode = 45;
        Intent intent = new Intent(this, DoneActivity.class);
        intent.putExtra("img_path", imagePaths.get(position));
        intent.putExtra("id", position);
        intent.putExtra("isFromMain", true);
        startActivity(intent);
        AdsHelper.showInterstitial();
    }

    /**
     * Starts a new MainScreenActivity instead of returning to the previous screen, then finishes
     * this one. The selection is cleared only in selection mode 1.
     */
    @Override
    public void onBackPressed() {
        if (selectionMode == 1) {
            selectedPositions.clear();
        }
        Intent intent = new Intent(this, MainScreenActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the keep-screen-on flag that onCreate added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
