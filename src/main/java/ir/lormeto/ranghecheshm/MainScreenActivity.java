/*
 * Start screen that asks for storage read access on API 23 and up, shows a banner when ads are
 * enabled, and routes two buttons. The gallery button opens the system image picker; an OK result
 * is stored in the static pickedImageIntent before MainWorkingActivity starts. The work button
 * opens WorkDoneActivity. Declining either the explanation dialog or the system prompt finishes
 * this activity, and each button shows an interstitial right after starting the next screen.
 */
package ir.lormeto.ranghecheshm;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.lormeto.ranghecheshm.util.AdConfig;
import ir.lormeto.ranghecheshm.util.AdsHelper;
import ir.lormeto.ranghecheshm.util.StoragePermission;

/**
 * Start screen. Both buttons act only when StoragePermission.checkPermission passes.
 */
public class MainScreenActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so that MainWorkingActivity can read the pick result after it starts. It holds the
     * last picked image; a cancelled pick leaves it as it was.
     */
    public static Intent pickedImageIntent;
    LinearLayout adsLayout;
    Context context;
    private Button galleryButton;
    private Button workButton;
    private int selectedOption;
    /**
     * Tag for the storage request; onRequestPermissionsResult handles only results carrying this
     * code.
     */
    private final int permissionRequestCode = 123;

    /**
     * The negative button finishes the activity, so declining closes the start screen; the
     * positive button runs whatever listener the caller passes.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("باشه", onClickListener).setNegativeButton("لغو", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }).create().show();
    }

    private void initViews() {
        galleryButton = findViewById(R.id.imgGallery);
        workButton = findViewById(R.id.imgWork);
    }

    private void setListeners() {
        galleryButton.setOnClickListener(this);
        workButton.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        // When the rationale flag is true, the request goes out directly; otherwise the dialog is
        // shown first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
            } else {
                showPermissionDialog("به برنامه برای دسترسی به گالری اجازه دهید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Issued from the dialog's positive button, so the system prompt appears
                        // only after the user accepts the explanation.
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so every OK result replaces pickedImageIntent and opens
        // MainWorkingActivity.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Stored before the next activity starts so that activity can read the pick during its own
        // startup.
        pickedImageIntent = data;
        startActivity(new Intent(this, MainWorkingActivity.class));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imgGallery) {
            if (StoragePermission.checkPermission(this)) {
                // Request code 1 marks the picker; showInterstitial is called right after because
                // startActivityForResult returns without waiting for the pick.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                AdsHelper.showInterstitial();
            }
        } else if (id == R.id.imgWork && StoragePermission.checkPermission(this)) {
            selectedOption = 46;
            startActivity(new Intent(this, WorkDoneActivity.class));
            AdsHelper.showInterstitial();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_startscreen);
        // Requests access once at startup; the buttons check again with
        // StoragePermission.checkPermission on each click.
        requestStoragePermission();
        context = this;
        if (AdConfig.isAdEnabled(this)) {
            adsLayout = findViewById(R.id.adsview);
            adsLayout.setVisibility(View.VISIBLE);
            AdsHelper.addSecondBannerAd(this, adsLayout);
        }

        // initAds runs whether or not the banner was added.
        AdsHelper.initAds(this);
        // The boolean result is discarded here.
        StoragePermission.checkPermission(this);
        initViews();
        setListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String message;
        // Other codes, and an interrupted request with no results, are passed to super.
        if (requestCode != permissionRequestCode || grantResults.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // On denial, finish() only schedules the close, so the toast below still shows.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            message = "دسترسی داده شد";
        } else {
            finish();
            message = "دسترسی داده نشده است";
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
