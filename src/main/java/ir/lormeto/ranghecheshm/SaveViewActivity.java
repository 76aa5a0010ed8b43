/*
 * Previews the edited image and saves it as a JPEG before moving on to ShareActivity. The preview
 * shows MainWorkingActivity.sharedBitmap inside a frame layout. The save and share buttons both
 * start a SaveTask, which snapshots that frame and writes it to a file. The task publishes the
 * snapshot and the file path in the static savedBitmap and savedPath for ShareActivity. The share
 * button also shows an interstitial ad as soon as the task starts.
 */
package ir.lormeto.ranghecheshm;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.lormeto.ranghecheshm.util.AdConfig;
import ir.lormeto.ranghecheshm.util.AdsHelper;
import ir.lormeto.ranghecheshm.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SaveViewActivity extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout captureLayout;
    private LinearLayout saveButton, shareButton;
    private ImageView photoView;
    private Toolbar toolbar;
    private int delayValue;

    /**
     * Last snapshot and file path, read by ShareActivity; savedPath is set before the write, so it
     * changes even when the write then fails.
     */
    public static Bitmap savedBitmap;
    public static String savedPath;
    LinearLayout adsLayout;

    private void initViews() {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("ذخیره تصویر");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        setSupportActionBar(toolbar);

        saveButton = findViewById(R.id.save);
        shareButton = findViewById(R.id.share);
        photoView = findViewById(R.id.editPhoto);
        photoView.setImageBitmap(MainWorkingActivity.sharedBitmap);
        captureLayout = findViewById(R.id.flayoutMain);

        viewList = new ArrayList<View>();

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));

    }

    private void bindListeners() {

        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    private ArrayList<View> viewList;

    /**
     * Copies the frame's drawing cache into a new mutable ARGB_8888 bitmap before the cache is
     * turned off, since disabling the cache discards the cached bitmap. It reads the view tree, so
     * it has to run on the UI thread.
     */
    @SuppressLint("NewApi")
    private Bitmap captureBitmap() {
        captureLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = captureLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
        // Bitmap.setConfig exists only from API 19, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        captureLayout.setDrawingCacheEnabled(false);
        savedBitmap = bitmap;
        return bitmap;
    }

    /**
     * Goes back by starting MainScreenActivity and closing this screen, not by returning to
     * whatever activity came before.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SaveViewActivity.this, MainScreenActivity.class));
        finish();
    }

    /**
     * Takes the snapshot on the UI thread, writes the file off it behind a non-cancelable progress
     * dialog, then moves on to ShareActivity, or stays here when the write failed.
     */
    public class SaveTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog;
        private Bitmap bitmap;
        private boolean saved;

        /**
         * Writes to the pictures path plus the app name as folder, with the file named after the
         * app and a yyyyMMdd_HH_mm_ss stamp. Two saves within the same second get the same name,
         * so the older file is deleted and replaced. saved becomes true only after compression and
         * the media scan request both finish without an exception.
         */
        protected Void doSave(Void... unused) {
            File storage = new File(StoragePaths.picturesPath + getResources().getString(R.string.app_name));
            if (!storage.exists()) {
                storage.mkdirs();
            }
            File dest = new File(storage, getResources().getString(R.string.app_name) + "_" + new SimpleDateFormat("yyyyMMdd_HH_mm_ss").format(new Date()) + ".jpg");
            savedPath = dest.toString();
            String filename = dest.getAbsolutePath();
            if (dest.exists()) {
                dest.delete();
            }
            // write the file to the filesystem
            try (FileOutputStream ostream = new FileOutputStream(dest)) {
                // JPEG at quality 80; the scan request adds the file to the media store so other
                // apps can find it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                ostream.flush();
                // let MediaScanner in on the good news
                MediaScannerConnection.scanFile(SaveViewActivity.this, new String[]{filename}, new String[]{"image/jpeg"}, null);
                saved = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread. Dismissal is wrapped so that an exception there does not stop the
         * outcome handling. A failed write shows a toast and keeps this screen; a successful one
         * opens ShareActivity and finishes this activity.
         */
        protected void onSaveFinished(Void unused) {
            super.onPostExecute(unused);
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!saved) {
                Toast.makeText(SaveViewActivity.this, "ذخیره تصویر انجام نشد", Toast.LENGTH_LONG).show();
                return;
            }
            delayValue = 45;
            Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
            startActivity(intent);
            finish();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return doSave(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaveFinished(aVoid);
        }

        /**
         * The dialog is shown and the snapshot taken here, before doInBackground, so the
         * background thread only compresses a bitmap already captured.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(SaveViewActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
            progressDialog.setMessage("در حال ذخیره سازی");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            bitmap = captureBitmap();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flayoutMain:
                break;

            case R.id.save:
                SaveTask saveTask = new SaveTask();
                saveTask.execute();
                break;

            // Share saves exactly like save; the ad is shown without waiting for the task to
            // finish.
            case R.id.share:

                SaveTask saveTasks = new SaveTask();
                saveTasks.execute();
                AdsHelper.showInterstitial();

                break;
        }
    }

    /**
     * The banner is added only when AdConfig allows ads, but AdsHelper.initAds runs in either
     * case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saveview);

        if (AdConfig.shouldShowAds(this)) {
            adsLayout = findViewById(R.id.adsview);
            adsLayout.setVisibility(View.VISIBLE);
            AdsHelper.addBannerAd(this, adsLayout);
        }
        AdsHelper.initAds(this);

        initViews();
        bindListeners();


    }

}
