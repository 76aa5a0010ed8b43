/*
 * Shows the saved snapshot and sends the saved JPEG to other apps through ACTION_SEND. Each of the
 * four buttons attaches the file at SaveViewActivity.savedPath as EXTRA_STREAM. Three of them pin
 * the intent to one fixed target package, and the fourth opens the system chooser. From Android N
 * the file goes out as a FileProvider content URI with a read grant; on earlier versions it goes
 * out as a plain file URI. The toolbar arrow moves on to WorkDoneActivity and shows an
 * interstitial, while the system back button only closes this screen.
 */
package ir.lormeto.ranghecheshm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.lormeto.ranghecheshm.util.AdConfig;
import ir.lormeto.ranghecheshm.util.AdsHelper;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView finalPhotoView, whatsAppButton, facebookButton, instagramButton, moreButton;
    LinearLayout adsLayout;

    private void initViews() {

        toolbar = findViewById(R.id.shareCreationToolbar);

        toolbar.setTitle("اشتراک گذاری تصویر");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));


        finalPhotoView = findViewById(R.id.finalPhoto);
        // Displays the bitmap captured by SaveViewActivity, not the file read back from disk.
        finalPhotoView.setImageBitmap(SaveViewActivity.savedBitmap);
        whatsAppButton = findViewById(R.id.imgWhatsAppShare);
        facebookButton = findViewById(R.id.imgFbShare);
        instagramButton = findViewById(R.id.imgInstashare);
        moreButton = findViewById(R.id.imgMoreShare);

        setSupportActionBar(toolbar);

    }

    private void bindListeners() {
        whatsAppButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        // finish() comes before startActivity here; both still run, because finish only marks the
        // activity to close once this handler returns.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(getApplicationContext(), WorkDoneActivity.class));
                AdsHelper.showInterstitial();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        File fileWithinMyDir = new File(SaveViewActivity.savedPath);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");

        switch (v.getId()) {


            case R.id.imgWhatsAppShare:
                try {
                    try {
                        // From Android N, a file URI placed in an intent raises
                        // FileUriExposedException, so a FileProvider content URI is sent and the
                        // receiver is granted read access. The authority string must match the
                        // app's declared FileProvider. setFlags replaces any flags already on the
                        // intent.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            sendIntent.setFlags(sendIntent.FLAG_GRANT_READ_URI_PERMISSION);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ir.lormeto.ranghecheshm.provider", fileWithinMyDir));
                        } else {

                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SaveViewActivity.savedPath)));
                        }
                        // With a package pinned, startActivity throws ActivityNotFoundException
                        // when that app is absent, and the inner handler catches it. The outer
                        // handler catches any other exception, such as getUriForFile rejecting a
                        // path outside the provider's configured roots.
                        sendIntent.setPackage("com.whatsapp");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ShareActivity.this, "هیچ فعالیتی برای بازشدن این پیوست پیدا نشد.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "Whatsapp Not Install", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.imgFbShare:
                try {
                    try {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            sendIntent.setFlags(sendIntent.FLAG_GRANT_READ_URI_PERMISSION);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ir.lormeto.ranghecheshm.provider", fileWithinMyDir));
                        } else {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SaveViewActivity.savedPath)));
                        }
                        // Same flow as the first case, pinned to a different package, with the
                        // same split between the inner and outer handlers.
                        sendIntent.setPackage("com.facebook.katana");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ShareActivity.this, "هیچ فعالیتی برای بازشدن این پیوست پیدا نشد.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "Facebook Not Install", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.imgInstashare:
                try {
                    try {

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            sendIntent.setFlags(sendIntent.FLAG_GRANT_READ_URI_PERMISSION);
                            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ir.lormeto.ranghecheshm.provider", fileWithinMyDir));
                        } else {
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SaveViewActivity.savedPath)));
                        }
                        // Third pinned target; a missing app again lands in the inner handler.
                        sendIntent.setPackage("com.instagram.android");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(ShareActivity.this, "هیچ فعالیتی برای بازشدن این پیوست پیدا نشد.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(ShareActivity.this, "Instagram Not Install", Toast.LENGTH_LONG).show();
                }

                break;


            // No package is pinned, so the chooser lists every app that accepts the image. Only
            // ActivityNotFoundException is caught in this case, so an exception from getUriForFile
            // is not handled here.
            case R.id.imgMoreShare:

                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                        sendIntent.setFlags(sendIntent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ir.lormeto.ranghecheshm.provider", fileWithinMyDir));
                    } else {

                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(SaveViewActivity.savedPath)));
                    }
                    startActivity(Intent.createChooser(sendIntent, "اشتراک گذاری تصویر با..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ShareActivity.this, "هیچ فعالیتی برای بازشدن این پیوست پیدا نشد.", Toast.LENGTH_LONG).show();
                }

                break;


        }

    }

    /**
     * Ads are set up before initViews and bindListeners, and the banner is added only when
     * AdConfig allows it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharecreation);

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
