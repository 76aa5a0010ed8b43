/*
 * Shows the images listed in WorkDoneActivity.imagePaths in a swipeable pager, opening at the
 * index passed as the "id" extra, and lets the user delete the current image or send it to another
 * app. The activity works on its own copy of the path list, and position tracks the one-based page
 * on screen, updated by the page-change listener and the delete handler. onClick reads position to
 * pick the file and sends it through an ACTION_SEND intent, either to a fixed app package or
 * through a chooser. Back and the toolbar arrow both start WorkDoneActivity and finish this
 * screen.
 */
package ir.lormeto.ranghecheshm;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import ir.lormeto.ranghecheshm.gallery.GalleryAdapter;
import ir.lormeto.ranghecheshm.util.AdConfig;
import ir.lormeto.ranghecheshm.util.AdsHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("InflateParams")
public class DoneActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout adsLayout;
    ArrayList<String> imagePaths;
    /**
     * One-based index of the page on screen; every list lookup uses position - 1. initViews
     * replaces the starting 1 with the value from the intent.
     */
    int position = 1;
    GalleryAdapter imageAdapter;
    File imageFile;
    /**
     * Serves pages straight from imagePaths and never calls notifyDataSetChanged, so after a
     * removal the delete handler sets it on the pager again to rebuild the pages from the shorter
     * list.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View view, int i) {
            // Inflated with no parent because the next line adds it to the pager; the returned
            // page is the key object that isViewFromObject compares and destroyItem removes.
            View page = LayoutInflater.from(DoneActivity.this).inflate(R.layout.photo, null);
            page.setTag(imagePaths.get(i));
            ((ViewPager) view).addView(page);
            ImageViewTouch imageViewTouch = page.findViewById(R.id.photo);
            imageViewTouch.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // Glide shows the bundled loading drawable as a thumbnail until the image file at this
            // path has loaded.
            Glide.with(DoneActivity.this).load(imagePaths.get(i)).thumbnail(Glide.with(DoneActivity.this).load(Integer.valueOf(R.drawable.loading))).into(imageViewTouch);
            return page;
        }

        @Override
        public void destroyItem(View view, int i, Object object) {
            ((ViewPager) view).removeView((View) object);
        }
    };
    private ImageView facebookShare;
    private ImageView instaShare;
    private ImageView moreShare;
    private Toolbar toolbar;
    private ImageView whatsappShare;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must run before initViews, since setAdapter makes the pager call getCount, which reads
        // imagePaths; later removals touch only this copy.
        loadImagePaths();
        setContentView(R.layout.activity_creationdone);
        // The banner is added only when ads are enabled, but initAds runs in either case.
        if (AdConfig.isAdEnabled(this)) {
            adsLayout = findViewById(R.id.adsview);
            adsLayout.setVisibility(View.VISIBLE);
            AdsHelper.addBannerAd(this, adsLayout);
        }

        AdsHelper.initAds(this);
        initViews();
        setupListeners();
    }

    private void initViews() {
        toolbar = findViewById(R.id.creationdoneToolbar);
        imageAdapter = new GalleryAdapter(this, WorkDoneActivity.imagePaths);
        viewPager = findViewById(R.id.photoviewpager);
        facebookShare = findViewById(R.id.fbShare);
        whatsappShare = findViewById(R.id.whatsappShare);
        instaShare = findViewById(R.id.instaShare);
        moreShare = findViewById(R.id.moreShare);
        // The "id" extra is a zero-based index and must be present, since getExtras() is
        // dereferenced directly; for example id 2 gives position 3 and opens page 2.
        position = getIntent().getExtras().getInt("id") + 1;
        // Keeps up to two pages on each side of the current one instantiated, so nearby images
        // stay loaded while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(this.position - 1);
        toolbar.setTitle("اشتراک گذاری تصویر");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        setSupportActionBar(this.toolbar);
    }

    private void loadImagePaths() {
        imagePaths = new ArrayList<>();
        for (int i = 0; i < WorkDoneActivity.imagePaths.size(); i++) {
            imagePaths.add(WorkDoneActivity.imagePaths.get(i));
        }
    }

    private void setupListeners() {
        facebookShare.setOnClickListener(this);
        instaShare.setOnClickListener(this);
        moreShare.setOnClickListener(this);
        whatsappShare.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // The pager reports zero-based pages; adding 1 keeps position one-based, so page 0
                // becomes 1.
                position = i + 1;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // True is returned for every item, so unhandled items are also reported as consumed.
        if (menuItem.getItemId() == R.id.action_delete) {
            showDeleteDialog();
        }
        return true;
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Dialog);
        builder.setTitle("حذف");
        builder.setMessage("آیا شما مطمئن هستید؟ میخواهید این تصویر را حذف کنید؟");
        builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Worked example with three images on page 2 (position 2): index 1 is deleted, two
                // paths remain, position drops to 1 and the pager shows page 0, the image before
                // the removed one. On page 1 the same steps give position 0, which is raised back
                // to 1.
                imageFile = new File(imagePaths.get(position - 1));
                imageFile.delete();
                imagePaths.remove(position - 1);
                viewPager.setAdapter(pagerAdapter);
                position--;
                // Reached only when the last image was deleted: the screen returns to
                // WorkDoneActivity and finishes, yet the rest of this handler still runs, setting
                // position to 1 and requesting the media scan.
                if (position == 0 && imagePaths.size() < 1) {
                    dialogInterface.dismiss();
                    try {
                        Thread.sleep(50);
                        startActivity(new Intent(DoneActivity.this, WorkDoneActivity.class));
                        finish();
                        AdsHelper.showInterstitial();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (position == 0) {
                    position = 1;
                }
                viewPager.setCurrentItem(position - 1);
                dialogInterface.dismiss();
                // Asks the media scanner to rescan the deleted file's path so the system media
                // index drops the removed JPEG.
                MediaScannerConnection.scanFile(DoneActivity.this, new String[]{imageFile.getPath()}, new String[]{"image/jpeg"}, null);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back always starts WorkDoneActivity and finishes this activity; the toolbar arrow routes
        // here too.
        startActivity(new Intent(this, WorkDoneActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        // The file is resolved before the view id is checked, so position must point at an
        // existing path for any click.
        File file = new File(imagePaths.get(position - 1));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        int id = view.getId();
        // Each negated test falls through to the next, and a match leaves the chain at that level:
        // whatsappShare runs the innermost block, moreShare the chooser block, instaShare the
        // Instagram block and fbShare the last block; any other id returns.
        if (id != R.id.fbShare) {
            if (id != R.id.instaShare) {
                if (id != R.id.moreShare) {
                    if (id != R.id.whatsappShare) {
                        return;
                    }
                    try {
                        try {
                            // From API 24 a file URI passed to another app throws
                            // FileUriExposedException, so a FileProvider content URI with a read
                            // grant is sent; the authority must match the provider declared in the
                            // manifest.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ir.lormeto.ranghecheshm.provider", file));
                            } else {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(position - 1))));
                            }
                            // Limiting the intent to one package makes startActivity throw
                            // ActivityNotFoundException when that app is absent, which the inner
                            // catch turns into a toast.
                            intent.setPackage("com.whatsapp");
                            startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(this, "هیچ فعالیتی برای بازشدن این پیوست پیدا نشد.", Toast.LENGTH_LONG).show();
                        }
                        return;
                    } catch (Exception e) {
                        // Reached for any other exception, such as one thrown by FileProvider.getUriForFile.
                        Toast.makeText(this, "Whatsapp Not Install", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Unlike the other three targets, this branch sets no package and catches only
                // ActivityNotFoundException, so an exception from getUriForFile is not handled
                // here.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ir.lormeto.ranghecheshm.provider", file));
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(position - 1))));
                    }
                    startActivity(Intent.createChooser(intent, "اشتراک گذاری تصویر با..."));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "هیچ فعالیتی برای بازشدن این پیوست پیدا نشد.", Toast.LENGTH_LONG).show();
                }
                return;
            }
            try {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ir.lormeto.ranghecheshm.provider", file));
                    } else {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(position - 1))));
                    }
                    intent.setPackage("com.instagram.android");
                    startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "هیچ فعالیتی برای بازشدن این پیوست پیدا نشد.", Toast.LENGTH_LONG).show();
                }
                return;
            } catch (Exception e) {
                Toast.makeText(this, "Instagram Not Install", Toast.LENGTH_LONG).show();
                return;
            }
        }
        try {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "ir.lormeto.ranghecheshm.provider", file));
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(position - 1))));
                }
                // Same steps as the Instagram and WhatsApp branches, aimed at the Facebook app
                // package.
                intent.setPackage("com.facebook.katana");
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
            }
            return;
        } catch (Exception e) {
            Toast.makeText(this, "Facebook Not Install", Toast.LENGTH_LONG).show();
            return;
        }
    }
}
