/*
 * Runs the eye lens editing screen: a LensView placed over the host MainWorkingActivity's image
 * shows up to two lens bitmaps and a selected lens drawable at an adjustable opacity. Lens
 * drawables are grouped into categories held in two parallel tables: optionIcons supplies the
 * thumbnails and lensIds the drawable the overlay receives. A horizontal strip shows one icon per
 * category; tapping it swaps the strip for a panel listing that category's lenses, and the back
 * button swaps them back. onCreateView must run bindViews before setupLensEditor, which creates
 * the overlay that the opacity listener, the OK menu item and the two lens setters then use. The
 * OK item hands the overlay's canvas bitmap to SaveViewActivity through a static field.
 */
package ir.lormeto.ranghecheshm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import ir.lormeto.ranghecheshm.util.AdsHelper;
import ir.lormeto.ranghecheshm.util.EyeCropView;
import ir.lormeto.ranghecheshm.util.LensView;
import ir.lormeto.ranghecheshm.util.LensSettings;
import ir.lormeto.ranghecheshm.widgets.VerticalSeekBar;

public class EyeEditingFragment extends Fragment {
    Toolbar toolbar;
    View rootView;
    ImageButton backButton;
    LinearLayout lensLinear, lensList, optionsLayout;
    RelativeLayout editContainer, lensPanel;
    HorizontalScrollView optionsScroll;
    VerticalSeekBar opacitySeekBar;
    /**
     * Null until setupLensEditor runs, which is why both lens setters check it before forwarding.
     */
    LensView lensOverlay;
    /**
     * Cached together with the positions below so lenses set before the view exists can be applied
     * once the overlay is built.
     */
    Bitmap lensBitmap, overlayBitmap;
    float lensX, lensY, overlayX, overlayY;
    Context context;
    Uri imageUri;
    int screenWidth, screenHeight;
    private int resultCode;

    /**
     * Each preview array is paired with a thumbnail array of the same length, matched by position,
     * so the lens picked from thumbnail i resolves to preview i of the same category.
     */
    int[] bigPreviewIds = new int[]{
            R.drawable.big_1,
            R.drawable.big_2,
            R.drawable.big_3,
            R.drawable.big_4
    };
    int[] bigThumbIds = new int[]{
            R.drawable.big_1t,
            R.drawable.big_2t,
            R.drawable.big_3t,
            R.drawable.big_4t
    };
    /**
     * These are the lenses of the last category; the fPreviewIds array below supplies their
     * thumbnails, and both arrays hold 15 entries.
     */
    int[] fbPreviewIds = new int[]{
            R.drawable.fb1,
            R.drawable.fb2,
            R.drawable.fb3,
            R.drawable.fb4,
            R.drawable.fb5,
            R.drawable.fb6,
            R.drawable.fb7,
            R.drawable.fb8,
            R.drawable.fb9,
            R.drawable.fb10,
            R.drawable.fb11,
            R.drawable.fb12,
            R.drawable.fb13,
            R.drawable.fb14,
            R.drawable.fb15
    };
    int[] fPreviewIds = new int[]{
            R.drawable.f_1,
            R.drawable.f_2,
            R.drawable.f_3,
            R.drawable.f_4,
            R.drawable.f_5,
            R.drawable.f_6,
            R.drawable.f_7,
            R.drawable.f_8,
            R.drawable.f_9,
            R.drawable.f_10,
            R.drawable.f_11,
            R.drawable.f_12,
            R.drawable.f_13,
            R.drawable.f_14,
            R.drawable.f_15
    };
    int[] catPreviewIds = new int[]{
            R.drawable.cat_1,
            R.drawable.cat_2,
            R.drawable.cat_3,
            R.drawable.cat_4,
            R.drawable.cat_5,
            R.drawable.cat_6
    };
    int[] catThumbIds = new int[]{
            R.drawable.cat_1t,
            R.drawable.cat_2t,
            R.drawable.cat_3t,
            R.drawable.cat_4t,
            R.drawable.cat_5t,
            R.drawable.cat_6t
    };
    int[] checksPreviewIds = new int[]{
            R.drawable.checks_1,
            R.drawable.checks_2,
            R.drawable.checks_3,
            R.drawable.checks_4,
            R.drawable.checks_5,
            R.drawable.checks_6,
            R.drawable.checks_7,
            R.drawable.checks_8
    };
    int[] checksThumbIds = new int[]{
            R.drawable.checks_1t,
            R.drawable.checks_2t,
            R.drawable.checks_3t,
            R.drawable.checks_4t,
            R.drawable.checks_5t,
            R.drawable.checks_6t,
            R.drawable.checks_7t,
            R.drawable.checks_8t
    };
    int[] circlePreviewIds = new int[]{
            R.drawable.circle_1,
            R.drawable.circle_2,
            R.drawable.circle_3,
            R.drawable.circle_4,
            R.drawable.circle_5
    };
    int[] circleThumbIds = new int[]{
            R.drawable.circle_1t,
            R.drawable.circle_2t,
            R.drawable.circle_3t,
            R.drawable.circle_4t,
            R.drawable.circle_5t
    };
    int[] fireworksPreviewIds = new int[]{
            R.drawable.fireworks_1,
            R.drawable.fireworks_2,
            R.drawable.fireworks_3,
            R.drawable.fireworks_4,
            R.drawable.fireworks_5,
            R.drawable.fireworks_6,
            R.drawable.fireworks_7,
            R.drawable.fireworks_8,
            R.drawable.fireworks_9,
            R.drawable.fireworks_10
    };
    int[] fireworksThumbIds = new int[]{
            R.drawable.fireworks_1t,
            R.drawable.fireworks_2t,
            R.drawable.fireworks_3t,
            R.drawable.fireworks_4t,
            R.drawable.fireworks_5t,
            R.drawable.fireworks_6t,
            R.drawable.fireworks_7t,
            R.drawable.fireworks_8t,
            R.drawable.fireworks_9t,
            R.drawable.fireworks_10t
    };
    int[] glowPreviewIds = new int[]{
            R.drawable.glow_1,
            R.drawable.glow_2,
            R.drawable.glow_3,
            R.drawable.glow_4
    };
    int[] glowThumbIds = new int[]{
            R.drawable.glow_1t,
            R.drawable.glow_2t,
            R.drawable.glow_3t,
            R.drawable.glow_4t
    };
    int[] skinPreviewIds = new int[]{
            R.drawable.skin_1,
            R.drawable.skin_2,
            R.drawable.skin_3,
            R.drawable.skin_4
    };
    int[] skinThumbIds = new int[]{
            R.drawable.skin_1t,
            R.drawable.skin_2t,
            R.drawable.skin_3t,
            R.drawable.skin_4t
    };
    int[] sunPreviewIds = new int[]{
            R.drawable.sun_1,
            R.drawable.sun_2,
            R.drawable.sun_3,
            R.drawable.sun_4,
            R.drawable.sun_5,
            R.drawable.sun_6,
            R.drawable.sun_7
    };
    int[] sunThumbIds = new int[]{
            R.drawable.sun_1t,
            R.drawable.sun_2t,
            R.drawable.sun_3t,
            R.drawable.sun_4t,
            R.drawable.sun_5t,
            R.drawable.sun_6t,
            R.drawable.sun_7t
    };
    int[] sunrayPreviewIds = new int[]{
            R.drawable.sunray_1,
            R.drawable.sunray_2,
            R.drawable.sunray_3,
            R.drawable.sunray_4,
            R.drawable.sunray_5,
            R.drawable.sunray_6,
            R.drawable.sunray_7,
            R.drawable.sunray_8,
            R.drawable.sunray_9,
            R.drawable.sunray_10
    };
    int[] sunrayThumbIds = new int[]{
            R.drawable.sunray_1t,
            R.drawable.sunray_2t,
            R.drawable.sunray_3t,
            R.drawable.sunray_4t,
            R.drawable.sunray_5t,
            R.drawable.sunray_6t,
            R.drawable.sunray_7t,
            R.drawable.sunray_8t,
            R.drawable.sunray_9t,
            R.drawable.sunray_10t
    };
    int[] thunderPreviewIds = new int[]{
            R.drawable.thunder_1,
            R.drawable.thunder_2,
            R.drawable.thunder_3,
            R.drawable.thunder_4,
            R.drawable.thunder_5,
            R.drawable.thunder_6,
            R.drawable.thunder_7
    };
    int[] thunderThumbIds = new int[]{
            R.drawable.thunder_1t,
            R.drawable.thunder_2t,
            R.drawable.thunder_3t,
            R.drawable.thunder_4t,
            R.drawable.thunder_5t,
            R.drawable.thunder_6t,
            R.drawable.thunder_7t
    };
    /**
     * The seventh and eighth entries are the same drawable, so two thumbnails in this category
     * select the same lens; the thumbnail array mirrors this.
     */
    int[] cartoonPreviewIds = new int[]{
            R.drawable.cartoon_1,
            R.drawable.cartoon_2,
            R.drawable.cartoon_3,
            R.drawable.cartoon_4,
            R.drawable.cartoon_5,
            R.drawable.cartoon_6,
            R.drawable.cartoon_7,
            R.drawable.cartoon_7
    };
    int[] cartoonThumbIds = new int[]{
            R.drawable.cartoon_1t,
            R.drawable.cartoon_2t,
            R.drawable.cartoon_3t,
            R.drawable.cartoon_4t,
            R.drawable.cartoon_5t,
            R.drawable.cartoon_6t,
            R.drawable.cartoon_7t,
            R.drawable.cartoon_7t
    };
    int[] discoPreviewIds = new int[]{
            R.drawable.disco_1,
            R.drawable.disco_2,
            R.drawable.disco_3,
            R.drawable.disco_4,
            R.drawable.disco_5,
            R.drawable.disco_6
    };
    int[] discoThumbIds = new int[]{
            R.drawable.disco_1t,
            R.drawable.disco_2t,
            R.drawable.disco_3t,
            R.drawable.disco_4t,
            R.drawable.disco_5t,
            R.drawable.disco_6t
    };
    int[] dreamPreviewIds = new int[]{
            R.drawable.dream_1,
            R.drawable.dream_2,
            R.drawable.dream_3,
            R.drawable.dream_4,
            R.drawable.dream_5,
            R.drawable.dream_6
    };
    int[] dreamThumbIds = new int[]{
            R.drawable.dream_1t,
            R.drawable.dream_2t,
            R.drawable.dream_3t,
            R.drawable.dream_4t,
            R.drawable.dream_5t,
            R.drawable.dream_6t
    };
    int[] flowerPreviewIds = new int[]{
            R.drawable.flower_1,
            R.drawable.flower_2,
            R.drawable.flower_3,
            R.drawable.flower_4,
            R.drawable.flower_5,
            R.drawable.flower_6,
            R.drawable.flower_7,
            R.drawable.flower_8,
            R.drawable.flower_9,
            R.drawable.flower_10
    };
    int[] flowerThumbIds = new int[]{
            R.drawable.flower_1t,
            R.drawable.flower_2t,
            R.drawable.flower_3t,
            R.drawable.flower_4t,
            R.drawable.flower_5t,
            R.drawable.flower_6t,
            R.drawable.flower_7t,
            R.drawable.flower_8t,
            R.drawable.flower_9t,
            R.drawable.flower_10t
    };
    int[] flower2PreviewIds = new int[]{
            R.drawable.flower2_1,
            R.drawable.flower2_2,
            R.drawable.flower2_3,
            R.drawable.flower2_4,
            R.drawable.flower2_5,
            R.drawable.flower2_6
    };
    int[] flower2ThumbIds = new int[]{
            R.drawable.flower2_1t,
            R.drawable.flower2_2t,
            R.drawable.flower2_3t,
            R.drawable.flower2_4t,
            R.drawable.flower2_5t,
            R.drawable.flower2_6t
    };
    /**
     * Entries five and six appear again as entries seven and eight, in the same order as in
     * furrThumbIds.
     */
    int[] furrPreviewIds = new int[]{
            R.drawable.furr_1,
            R.drawable.furr_2,
            R.drawable.furr_3,
            R.drawable.furr_4,
            R.drawable.furr_5,
            R.drawable.furr_6,
            R.drawable.furr_5,
            R.drawable.furr_6
    };
    int[] furrThumbIds = new int[]{
            R.drawable.furr_1t,
            R.drawable.furr_2t,
            R.drawable.furr_3t,
            R.drawable.furr_4t,
            R.drawable.furr_5t,
            R.drawable.furr_6t,
            R.drawable.furr_5t,
            R.drawable.furr_6t
    };
    int[] lizardPreviewIds = new int[]{
            R.drawable.lizard_1,
            R.drawable.lizard_2,
            R.drawable.lizard_3
    };
    int[] lizardThumbIds = new int[]{
            R.drawable.lizard_1t,
            R.drawable.lizard_2t,
            R.drawable.lizard_3t
    };
    int[] mistPreviewIds = new int[]{
            R.drawable.mist_1,
            R.drawable.mist_2,
            R.drawable.mist_3,
            R.drawable.mist_4,
            R.drawable.mist_5,
            R.drawable.mist_6,
            R.drawable.mist_7
    };
    int[] mistThumbIds = new int[]{
            R.drawable.mist_1t,
            R.drawable.mist_2t,
            R.drawable.mist_3t,
            R.drawable.mist_4t,
            R.drawable.mist_5t,
            R.drawable.mist_6t,
            R.drawable.mist_7t
    };
    int[] spikesPreviewIds = new int[]{
            R.drawable.spikes_1,
            R.drawable.spikes_2,
            R.drawable.spikes_3,
            R.drawable.spikes_4,
            R.drawable.spikes_5,
            R.drawable.spikes_6,
            R.drawable.spikes_7,
            R.drawable.spikes_8
    };
    int[] spikesThumbIds = new int[]{
            R.drawable.spikes_1t,
            R.drawable.spikes_2t,
            R.drawable.spikes_3t,
            R.drawable.spikes_4t,
            R.drawable.spikes_5t,
            R.drawable.spikes_6t,
            R.drawable.spikes_7t,
            R.drawable.spikes_8t
    };
    int[] smoothPreviewIds = new int[]{
            R.drawable.smooth_1,
            R.drawable.smooth_2,
            R.drawable.smooth_3,
            R.drawable.smooth_4,
            R.drawable.smooth_5,
            R.drawable.smooth_6,
            R.drawable.smooth_7,
            R.drawable.smooth_8,
            R.drawable.smooth_9,
            R.drawable.smooth_10,
            R.drawable.smooth_11
    };
    int[] smoothThumbIds = new int[]{
            R.drawable.smooth_1t,
            R.drawable.smooth_2t,
            R.drawable.smooth_3t,
            R.drawable.smooth_4t,
            R.drawable.smooth_5t,
            R.drawable.smooth_6t,
            R.drawable.smooth_7t,
            R.drawable.smooth_8t,
            R.drawable.smooth_9t,
            R.drawable.smooth_10t,
            R.drawable.smooth_11t
    };
    int[] stormPreviewIds = new int[]{
            R.drawable.storm_1,
            R.drawable.storm_2,
            R.drawable.storm_3,
            R.drawable.storm_4,
            R.drawable.storm_5,
            R.drawable.storm_6,
            R.drawable.storm_7
    };
    int[] stormThumbIds = new int[]{
            R.drawable.storm_1t,
            R.drawable.storm_2t,
            R.drawable.storm_3t,
            R.drawable.storm_4t,
            R.drawable.storm_5t,
            R.drawable.storm_6t,
            R.drawable.storm_7t
    };


    /**
     * optionIcons has no initializer, so it is set only by the three-argument constructor, which
     * also replaces this initial lensIds table with one in a different category order.
     */
    int[][] optionIcons, lensIds = {
            catPreviewIds, checksPreviewIds,
            circlePreviewIds, fireworksPreviewIds,
            glowPreviewIds, skinPreviewIds,
            sunPreviewIds, sunrayPreviewIds, thunderPreviewIds,
            cartoonPreviewIds, discoPreviewIds, dreamPreviewIds, flowerPreviewIds, flower2PreviewIds,
            furrPreviewIds, lizardPreviewIds, mistPreviewIds, spikesPreviewIds,
            smoothPreviewIds, stormPreviewIds, bigPreviewIds, fbPreviewIds
    };
    String[] optionLabels = {"Left Eye", "Right Eye", "Both Eyes"};

    /**
     * One LayoutParams instance is shared by every thumbnail added to both the category strip and
     * the lens panel.
     */
    LinearLayout.LayoutParams thumbParams;
    int columnCount = 2;
    int selectedIndex = 1;
    /**
     * Loop counter for the category strip, kept as a field, so setupLensEditor continues from its
     * current value instead of starting again at zero.
     */
    int optionIndex = 0;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;

    /**
     * Leaves context, prefs, optionIcons and thumbParams unset; every later step that reads them
     * depends on the three-argument constructor.
     */
    public EyeEditingFragment() {

        // Required empty public constructor
    }

    /**
     * This constructor is the only place optionIcons, prefs and context are set, so
     * MainWorkingActivity does not let the framework recreate this fragment through the no-arg
     * constructor.
     */
    @SuppressLint("ValidFragment")
    public EyeEditingFragment(Context context, int width, int height) {
        // Both tables hold 22 categories in the same order, so index c in optionIcons and lensIds
        // refers to the same category. Every thumbnail array here matches its preview array in
        // length, which keeps any tapped thumbnail position inside lensIds.
        optionIcons = new int[][]{
                stormThumbIds, smoothThumbIds,
                furrThumbIds, lizardThumbIds, catThumbIds,
                checksThumbIds, circleThumbIds, fireworksThumbIds, glowThumbIds,
                skinThumbIds, sunThumbIds, sunrayThumbIds, thunderThumbIds, cartoonThumbIds,
                discoThumbIds, dreamThumbIds, flowerThumbIds, flower2ThumbIds, mistThumbIds,
                spikesThumbIds, bigThumbIds, fPreviewIds
        };
        // Same category order as optionIcons; the last category pairs fPreviewIds thumbnails with
        // fbPreviewIds lenses.
        lensIds = new int[][]{
                stormPreviewIds, smoothPreviewIds,
                furrPreviewIds, lizardPreviewIds, catPreviewIds,
                checksPreviewIds, circlePreviewIds, fireworksPreviewIds, glowPreviewIds,
                skinPreviewIds, sunPreviewIds, sunrayPreviewIds, thunderPreviewIds, cartoonPreviewIds,
                discoPreviewIds, dreamPreviewIds, flowerPreviewIds, flower2PreviewIds, mistPreviewIds,
                spikesPreviewIds, bigPreviewIds, fbPreviewIds
        };
        optionLabels = new String[]{"Left Eye", "Right Eye", "Both Eyes"};

        // This stored Context is cast to MainWorkingActivity in onActivityResult and
        // saveLensFiles, so it must be that activity.
        this.context = context;
        // The editor below is taken from the same "setting" file.
        prefs = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        prefsEditor = this.context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        // The screen size is supplied by the caller rather than measured, and is used only to size
        // the seek bar and the overlay.
        screenWidth = width;
        screenHeight = height;
        thumbParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels (left, top, right, bottom), giving 2 pixels between neighbouring
        // thumbnails horizontally and 4 pixels above and below.
        thumbParams.setMargins(2, 4, 2, 4);
    }

    /**
     * Reads every view from rootView, so it must run after inflation in onCreateView and before
     * any method that touches these fields.
     */
    private void bindViews() {
        lensLinear = rootView.findViewById(R.id.eyelenc_linear);
        toolbar = rootView.findViewById(R.id.eyeeditingtoolbar);
        opacitySeekBar = rootView.findViewById(R.id.verticalSeekbar);
        editContainer = rootView.findViewById(R.id.edit_view);
        lensList = rootView.findViewById(R.id.eyelenc);
        optionsLayout = rootView.findViewById(R.id.eyes_lenc_option);
        lensPanel = rootView.findViewById(R.id.relative_eyelenc);
        optionsScroll = rootView.findViewById(R.id.horizontal_eyelenc_option);
        backButton = rootView.findViewById(R.id.backbtn);
    }

    /**
     * Configures the toolbar, sizes the seek bar, builds the LensView and fills the category
     * strip; getActivity() must be a MainWorkingActivity and an AppCompatActivity for the casts to
     * succeed.
     */
    @SuppressLint("UseValueOf")
    private void setupLensEditor() {
        // Ads are initialised here so the interstitial shown after the OK action has a prepared
        // helper.
        AdsHelper.initAds(getActivity());
        toolbar.setTitle("تغییر رنگ چشم");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // The seek bar takes 40 percent of the supplied screen height, for example 768 pixels when
        // the height is 1920.
        opacitySeekBar.getLayoutParams().height = (int) (screenHeight * .40f);

        opacitySeekBar.setThumbOffset(-1);

        // The overlay is the full supplied width and 80 percent of the height, so a 1080 by 1920
        // screen gives a 1080 by 1536 view drawn over the activity's current imageBitmap.
        lensOverlay = new LensView(
                context, screenWidth,
                (int) (screenHeight * .80f),
                ((MainWorkingActivity) getActivity()).imageBitmap
        );
        // Starting from the seek bar's current progress keeps the first drawn opacity in step with
        // the slider before any change event fires.
        lensOverlay.setOpacity(opacitySeekBar.getProgress());
        // Applies lens bitmaps and positions that setLensBitmap or setOverlayBitmap stored before
        // the overlay existed.
        lensOverlay.setFirstLens(lensBitmap, lensX, lensY);
        lensOverlay.setSecondLens(overlayBitmap, overlayX, overlayY);
        // Children are cleared only when there are two or more; with zero or one existing child
        // nothing is removed before the new overlay is added.
        if (editContainer.getChildCount() > 1)
            editContainer.removeAllViews();
        editContainer.addView(lensOverlay);

        // Starts with only the category strip visible; OptionClickListener shows this panel when a
        // category is chosen.
        lensPanel.setVisibility(View.GONE);

        // One thumbnail per lens category; tapping it opens that category's lenses
        for (; optionIndex < optionIcons.length; optionIndex++) {
            // Each category icon is the first thumbnail of that category, so every optionIcons
            // entry needs at least one element.
            ImageView thumbView = new ImageView(getActivity());
            thumbView.setBackgroundDrawable(getResources().getDrawable(optionIcons[optionIndex][0]));

            // The boxed position is read back as the category index by OptionClickListener.
            thumbView.setTag(new Integer(optionIndex));
            optionsLayout.addView(thumbView, thumbParams);
            thumbView.setOnClickListener(new OptionClickListener());


        }
    }

    /**
     * Wires the opacity slider, the toolbar navigation and the back button; all of them act on
     * views created by setupLensEditor, so it runs after that method.
     */
    private void setupListeners() {
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only progress values up to 255 reach the overlay; anything higher is ignored and
                // the last accepted value stays in effect.
                if (progress <= 255)
                    lensOverlay.setOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("ONTouch start", "onStart");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("ONTouch stop", "onStop");
            }
        });
        // The navigation arrow closes the whole host activity, not just this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });


        prefs.getString("uri_path", "").split("!");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverses OptionClickListener: hides the lens panel and shows the category strip
                // again, leaving the panel's thumbnails in place until the next category is
                // chosen.
                lensPanel.setVisibility(View.GONE);
                optionsScroll.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets up the whole screen in a fixed order: inflate, bind views, build the editor, then
     * attach listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_maineyeediting, container, false);
        // Without this call the framework would not call onCreateOptionsMenu, and the OK item
        // would never appear.
        setHasOptionsMenu(true);
        bindViews();
        setupLensEditor();
        setupListeners();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is also forwarded to the Context given to the constructor, cast to
        // MainWorkingActivity.
        super.onActivityResult(requestCode, resultCode, data);
        ((MainWorkingActivity) context).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Can be called before or after the view exists: the values are always stored, and they go
     * straight to the overlay only once it has been created.
     */
    void setLensBitmap(Bitmap bitmap, float x, float y) {
        lensBitmap = bitmap;
        lensX = x;
        lensY = y;
        if (lensOverlay != null)
            lensOverlay.setFirstLens(lensBitmap, lensX, lensY);
    }

    /**
     * Same pattern as setLensBitmap, but for the overlay's second lens slot.
     */
    void setOverlayBitmap(Bitmap bitmap, float x, float y) {
        overlayBitmap = bitmap;
        overlayX = x;
        overlayY = y;
        if (lensOverlay != null)
            lensOverlay.setSecondLens(overlayBitmap, overlayX, overlayY);
    }

    /**
     * Handles taps on category icons by filling the lens panel with that category's thumbnails,
     * each tagged with its position.
     */
    class OptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The strip and the panel are never visible together: the strip is hidden here and the
            // panel shown below.
            optionsScroll.setVisibility(View.GONE);

            // Clearing first keeps thumbnails from a previously opened category from piling up in
            // the panel.
            if (lensList.getChildCount() > 0)
                lensList.removeAllViews();

            lensPanel.setVisibility(View.VISIBLE);

            // This local shadows the field of the same name and holds the category read from the
            // tapped icon's tag.
            int optionIndex = (Integer) view.getTag();
            for (int i = 0; i < optionIcons[optionIndex].length; i++) {
                ImageView thumbView = new ImageView(getActivity());
                thumbView.setBackgroundDrawable(getResources().getDrawable(optionIcons[optionIndex][i]));
                thumbView.setTag(i);
                lensList.addView(thumbView, thumbParams);
                // Each listener captures the category, so a lens tap needs only its own position
                // tag to find the drawable.
                thumbView.setOnClickListener(new LensClickListener(optionIndex));

            }
        }

        class LensClickListener implements View.OnClickListener {
            private final int categoryIndex;

            LensClickListener(int categoryIndex) {
                this.categoryIndex = categoryIndex;
            }

            @Override
            public void onClick(View thumbView) {
                // The tag is the Integer position set in OptionClickListener. categoryIndex is the
                // category captured when the listener was created, not the tapped view's position.
                int index = (Integer) thumbView.getTag();
                // For example, with the constructor's ordering, category 3 and index 2 select
                // lizard_3. This lookup relies on lensIds[c] being at least as long as
                // optionIcons[c].
                lensOverlay.setSelectedLens(lensIds[categoryIndex][index]);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu supplies the menu_ok item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Log.d("Id", "=>" + id);
        // On OK, the overlay's canvasBitmap is placed in the static
        // MainWorkingActivity.sharedBitmap before SaveViewActivity starts, so the image travels
        // outside the Intent. The host activity is then finished and the interstitial shown. Any
        // other item falls through to the superclass.
        if (id == R.id.menu_ok) {
            resultCode = 45;
            MainWorkingActivity.sharedBitmap = lensOverlay.canvasBitmap;
            startActivity(new Intent(getActivity(),
                    SaveViewActivity.class));
            getActivity().finish();
            AdsHelper.showInterstitial();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Stores the crop corners of both eyes under the image URI when that image is flagged in the preferences
    void saveLensFiles() {

        // Does nothing unless an image URI is held and the preferences store true under that URI's
        // string; a missing key counts as false.
        if (imageUri != null && prefs.getBoolean(imageUri.toString(), false)) {
            // Both crop views come from the activity passed to the constructor, so that Context
            // must be a MainWorkingActivity with both eye views set.
            EyeCropView leftEye = ((MainWorkingActivity) context).leftEyeView,
                    rightEye = ((MainWorkingActivity) context).rightEyeView;

            // The image height is passed before the width, so the order of these arguments must
            // match LensSettings' constructor.
            LensSettings l = new LensSettings(
                    context,
                    leftEye.handleSize,
                    leftEye.cropX,
                    leftEye.cropY,
                    leftEye.image.getHeight(),
                    leftEye.image.getWidth(),
                    leftEye.cx,
                    leftEye.cy
            );
            // Corners are stored as A top-left, B top-right, C bottom-right and D bottom-left,
            // going clockwise; each is converted to image coordinates first.
            l.setPointA(leftEye.toImageCoord(leftEye.handleTopLeft));
            l.setPointB(leftEye.toImageCoord(leftEye.handleTopRight));
            l.setPointD(leftEye.toImageCoord(leftEye.handleBottomLeft));
            l.setPointC(leftEye.toImageCoord(leftEye.handleBottomRight));
            // The file name is the URI string with "left.txt" appended, so each image gets its own
            // pair of files.
            l.save(imageUri.toString() + "left.txt");


            // The same variable is reused for the right eye, built and saved exactly like the left
            // one.
            l = new LensSettings(
                    context,
                    rightEye.handleSize,
                    rightEye.cropX,
                    rightEye.cropY,
                    rightEye.image.getHeight(),
                    rightEye.image.getWidth(),
                    rightEye.cx,
                    rightEye.cy
            );
            l.setPointA(rightEye.toImageCoord(rightEye.handleTopLeft));
            l.setPointB(rightEye.toImageCoord(rightEye.handleTopRight));
            l.setPointD(rightEye.toImageCoord(rightEye.handleBottomLeft));
            l.setPointC(rightEye.toImageCoord(rightEye.handleBottomRight));
            // Saved under the URI string with "right.txt" appended, next to the left-eye entry.
            l.save(imageUri.toString() + "right.txt");

        }
    }

}
