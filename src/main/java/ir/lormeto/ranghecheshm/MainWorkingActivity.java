/*
 * Runs the eye-editing flow in one activity by switching visibility among three stacked layouts: a
 * face stage, an eye stage and a fragment area holding EyeEditingFragment. An image picked on the
 * previous screen is handed to CropImage. The crop result is decoded, scaled to the screen and
 * kept in the static sharedBitmap, which the face stage wraps in a StickerItem inside a CropView.
 * The first Next button builds one EyeCropView per eye from the face renderer's source bitmap and
 * eye positions. The second hands both eye masks and their positions to a fresh
 * EyeEditingFragment.
 */
package ir.lormeto.ranghecheshm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.theartofdev.edmodo.cropper.CropImage;

import ir.lormeto.ranghecheshm.util.BitmapSampler;
import ir.lormeto.ranghecheshm.util.CropView;
import ir.lormeto.ranghecheshm.util.EyeCropView;
import ir.lormeto.ranghecheshm.widgets.StickerItem;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class MainWorkingActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Display size in pixels, filled by initViews; the stage views and the fragment are all sized
     * from these.
     */
    int screenHeight;
    int screenWidth;
    /**
     * URI of the image being edited: first taken from the picker intent, then replaced by the
     * cropper's output, and finally given to the new EyeEditingFragment.
     */
    Uri selectedUri;
    Uri lastUri;
    /**
     * These four positions are set and used only for the sample image placed by
     * initResultFragment.
     */
    float rightEyeX;
    float rightEyeY;
    float leftEyeX;
    float leftEyeY;
    public EyeCropView leftEyeView;
    EyeCropView rightEyeView;
    CropView faceDetectionView;
    StickerItem faceOverlayView;
    EyeEditingFragment resultFragment;
    public Bitmap imageBitmap;
    /**
     * The reader and the editor both point at the same private "setting" file, which holds the
     * first-visit flags below.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    Button firstNextButton, secondNextButton;
    FrameLayout faceDetectionLayout, eyeDetectionLayout, fragmentLayout;
    RelativeLayout faceDetectionRoot;
    LinearLayout leftEyeContainer, rightEyeContainer;

    private void initViews()
    {

        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        prefsEditor = this.getSharedPreferences("setting", MODE_PRIVATE).edit();

        // Pixel size of the default display; screenWidth is also the bound that loadScaledBitmap
        // scales images to.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        faceDetectionLayout = findViewById(R.id.facedetectionview);
        eyeDetectionLayout = findViewById(R.id.eyedetectionview);
        faceDetectionRoot = findViewById(R.id.face_detection_view);
        leftEyeContainer = findViewById(R.id.left_eye);
        rightEyeContainer = findViewById(R.id.right_eye);
        firstNextButton = findViewById(R.id.f_next);
        secondNextButton = findViewById(R.id.s_next);
        fragmentLayout = findViewById(R.id.framefragment);
    }

    /**
     * At start-up, shows the result area with a bundled sample image at a fixed 600x875 and two
     * bundled eye masks at fixed sizes and positions, so the fragment has content before any user
     * image is processed. The fragment is added with a back-stack entry; the s_next branch of
     * onClick later removes it and replaces the container's content.
     */
    private void initResultFragment()
    {

        fragmentLayout.setVisibility(View.VISIBLE);

        Bitmap leftMask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.left_eye_mask), 27, 23, false);

        Bitmap rightMask = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.right_eye_mask), 27, 22, false);
        imageBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.imageexample), 600, 875, false);
        // The sample also becomes sharedBitmap, so the face stage has a bitmap to wrap even before
        // a crop result is decoded.
        sharedBitmap = imageBitmap;

        leftEyeX = 213;
        rightEyeX = 372;
        leftEyeY = 390;
        rightEyeY = 387;

        resultFragment = new EyeEditingFragment(MainWorkingActivity.this, screenWidth, screenHeight);
        resultFragment.setLensBitmap(leftMask, leftEyeX, leftEyeY);
        resultFragment.setOverlayBitmap(rightMask, rightEyeX, rightEyeY);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.framefragment, resultFragment, "result_screen_fragment_tag").addToBackStack(null).commit();
    }

    private void bindClickListeners()
    {

        firstNextButton.setOnClickListener(this);
        secondNextButton.setOnClickListener(this);
    }

    /**
     * Decodes the image at the URI so its longer side is no larger than the screen width. A first
     * pass with inJustDecodeBounds reads only the dimensions and returns no bitmap. The scale is
     * then the screen width over the longer side, or 1 when the image already fits. Example: a
     * 3000x4000 image on a 1080-pixel-wide screen gives scale 1080/4000 = 0.27 and an 810x1080
     * request to BitmapSampler.decodeSampledBitmap, which decodes from the URI itself. A square
     * image takes the width branch.
     */
    Bitmap loadScaledBitmap(Uri selectedImageUri)
    {
        InputStream imageStream = null;
        try
        {
            imageStream = getContentResolver().openInputStream(selectedImageUri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        int width = options.outWidth;
        int height = options.outHeight;
        BitmapSampler.close(imageStream);
        try
        {
            imageStream = getContentResolver().openInputStream(selectedImageUri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        float scale = 1.0f;
        if (width < height)
        {
            if (height > screenWidth * 1.0f)
            {
                scale = screenWidth * 1.0f / (height * 1.0f);

            }

        }
        else
        {
            if (width > screenWidth * 1.0f)
            {
                scale = screenWidth * 1.0f / (width * 1.0f);

            }
        }

        bitmap = BitmapSampler.decodeSampledBitmap(this, selectedImageUri, (int) (width * scale), (int) (height * scale));
        BitmapSampler.close(imageStream);
        return bitmap;
    }

    protected void handleCropResult(int requestCode, int resultCode, Intent result)
    {

        if (resultCode == Activity.RESULT_CANCELED && requestCode == 6)
        {

        }
        else if (resultCode == Activity.RESULT_OK)
        {

            lastUri = resultFragment.imageUri;

            switch (requestCode)
            {

                case 1:
                    if (result != null)
                    {
                        selectedUri = result.getData();
                        CropImage.activity(selectedUri).a(false).a(this);

                    }
                    break;
                case 2:
                    if (selectedUri != null)
                    {

                        CropImage.activity(selectedUri).a(false).a(this);
                    }
                    break;
                case 3:
                    if (result != null)
                    {
                        Uri imageUri = result.getData();
                        selectedUri = result.getData();

                        if (imageUri != null)
                        {

                            Bitmap bitmap = loadScaledBitmap(imageUri);
                            sharedBitmap = bitmap;
                        }
                        break;
                    }
                    // without result data this falls through to the log below
                case 5:
                    Log.d("Test", "6");
                    break;

            }
        }
    }

    /**
     * Cropped, screen-scaled image shared between the stages and shown by SaveViewActivity; being
     * static, it is read there without a reference to this activity.
     */
    static Bitmap sharedBitmap;
    /**
     * Preference keys for flags set to 1 the first time the face stage and the eye stage are
     * shown.
     */
    static String firstDetectorFlag = "first_dector_view";
    static String firstEyeFlag = "first_eye_view";

    /**
     * On any successful result except request code 6, the face stage is rebuilt from sharedBitmap.
     * Only request 203, the CropImage result, first replaces sharedBitmap with the freshly decoded
     * crop; other codes reuse the bitmap already held.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == Activity.RESULT_OK)
        {


            if (requestCode == 203)
            {


                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                if (resultCode == Activity.RESULT_OK)
                {


                    // The URI from b() is loaded as the new image and also kept as selectedUri for
                    // the next result fragment.
                    selectedUri = result.b();

                    Bitmap imageBitmap = loadScaledBitmap(selectedUri);

                    sharedBitmap = imageBitmap;
                }
                else if (resultCode == 204)
                {

                    result.c();
                }

            }
            if (requestCode == 6)
            {


            }
            else
            {


                Log.d("Test", "!6");
                fragmentLayout.setVisibility(View.GONE);
                faceDetectionLayout.setVisibility(View.VISIBLE);

                // Marks the first visit to the face stage; the check keeps later visits from
                // writing the flag again.
                if (prefs.getInt(firstDetectorFlag, 0) == 0)
                {
                    prefsEditor.putInt(firstDetectorFlag, 1);
                    prefsEditor.commit();

                }

                // Both views get the full width and 80% of the screen height, e.g. 1536 pixels on
                // a 1920-pixel screen; the CropView wraps the StickerItem that holds sharedBitmap.
                faceOverlayView = new StickerItem(MainWorkingActivity.this, screenWidth, (int) (screenHeight * 0.8f), sharedBitmap);
                faceDetectionView = new CropView(MainWorkingActivity.this, screenWidth, (int) (screenHeight * 0.8f), faceOverlayView);

                // Old views are removed first so that a repeated result does not stack a second
                // CropView in the root.
                if (faceDetectionRoot.getChildCount() > 0)
                {
                    faceDetectionRoot.removeAllViews();
                }
                faceDetectionRoot.addView(faceDetectionView);
            }


        }
    }

    /**
     * Closes the activity outright instead of popping the fragment back-stack entries that the
     * transactions here add.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            // First Next leaves the face stage for the eye stage and builds one EyeCropView per
            // eye from the face renderer's source bitmap, centred on that eye's position. Each
            // view is half the face stage height, 0.8 × 0.5 of the screen, e.g. 768 pixels on a
            // 1920-pixel screen.
            case R.id.f_next:

                faceDetectionLayout.setVisibility(View.INVISIBLE);
                eyeDetectionLayout.setVisibility(View.VISIBLE);

                if (prefs.getInt(firstEyeFlag, 0) == 0)
                {
                    prefsEditor.putInt(firstEyeFlag, 1);
                    prefsEditor.commit();

                }
                leftEyeView = new EyeCropView(MainWorkingActivity.this, screenWidth, (int) (screenHeight * 0.8f * 0.5f), faceDetectionView.faceRenderer.switcher.getSourceBitmap());

                leftEyeView.setCx(faceDetectionView.faceRenderer.getLeftEyeX());
                leftEyeView.setCy(faceDetectionView.faceRenderer.getLeftEyeY());
                // Both eyes take their eye distance from element 0 of getEyeDistances().
                leftEyeView.setEyeDistance(faceDetectionView.faceRenderer.getEyeDistances()[0]);
                leftEyeView.resetEyeRegion();
                // Clearing the container first keeps repeated presses from adding a second eye
                // view.
                if (leftEyeContainer.getChildCount() > 0)
                {
                    leftEyeContainer.removeAllViews();
                }
                leftEyeContainer.addView(leftEyeView);


                rightEyeView = new EyeCropView(MainWorkingActivity.this, screenWidth, (int) (screenHeight * 0.8f * 0.5f), faceDetectionView.faceRenderer.switcher.getSourceBitmap());

                rightEyeView.setCx(faceDetectionView.faceRenderer.getRightEyeX());
                rightEyeView.setCy(faceDetectionView.faceRenderer.getRightEyeY());
                rightEyeView.setEyeDistance(faceDetectionView.faceRenderer.getEyeDistances()[0]);
                rightEyeView.resetEyeRegion();
                if (rightEyeContainer.getChildCount() > 0)
                {
                    rightEyeContainer.removeAllViews();
                }
                rightEyeContainer.addView(rightEyeView);

                break;

            // Second Next swaps the result fragment for a new one built from the chosen image and
            // both eye masks, then frees the face renderer.
            case R.id.s_next:

                // When no shared image exists, the previous imageBitmap is kept.
                if (sharedBitmap != null)
                {
                    imageBitmap = sharedBitmap;
                }
                lastUri = selectedUri;


                System.gc();

                // The old fragment is removed before the new instance is created; the replace
                // below then shows the new one with its own back-stack entry.
                getSupportFragmentManager().beginTransaction().remove(resultFragment)
                        .commit();

                resultFragment = new EyeEditingFragment(MainWorkingActivity.this, screenWidth, screenHeight);
                resultFragment.imageUri = selectedUri;
                eyeDetectionLayout.setVisibility(View.INVISIBLE);
                fragmentLayout.setVisibility(View.VISIBLE);


                // Each position adds the view's cropX or cropY offset to its eye centre, e.g.
                // cropX 200 plus centre 40 places the mask at x 240.
                resultFragment.setLensBitmap(leftEyeView.getEyeMask(), leftEyeView.cropX + leftEyeView.getCx(),
                        leftEyeView.cropY + leftEyeView.getCy());

                resultFragment.setOverlayBitmap(rightEyeView.getEyeMask(), rightEyeView.cropX + rightEyeView.getCx(),
                        rightEyeView.cropY + rightEyeView.getCy());


                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.framefragment, resultFragment, "result_screen_fragment_tag").addToBackStack(null).commit();
                // commit() only schedules the transaction, so saveLensFiles is called before the
                // new fragment is attached.
                resultFragment.saveLensFiles();
                // The renderer is released only after the eye masks and positions have been handed
                // to the fragment above.
                if (faceDetectionView != null && faceDetectionView.faceRenderer != null)
                {
                    faceDetectionView.faceRenderer.release();
                }


                break;
        }


    }

    /**
     * Setup order matters: initViews fills the views and screen size that initResultFragment and
     * bindClickListeners read. If the previous screen left a picked-image intent, its URI is
     * handed to CropImage, and the crop result is handled under request code 203 in
     * onActivityResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Saved fragments are not restored: the fragment keeps its state in constructor arguments,
        // and the screen is built afresh below.
        super.onCreate(null);

        setContentView(R.layout.activity_main);
        initViews();
        initResultFragment();
        bindClickListeners();

        if (MainScreenActivity.pickedImageIntent != null)
        {
            selectedUri = MainScreenActivity.pickedImageIntent.getData();


            CropImage.activity(selectedUri).a(false).a(this);
        }
    }

    /**
     * Recycles the pixel memory of imageBitmap, skipping a bitmap already recycled, then requests
     * a garbage collection.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (imageBitmap != null && !imageBitmap.isRecycled())
            imageBitmap.recycle();
        System.gc();
    }
}
