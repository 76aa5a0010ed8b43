// Stand-in for the image cropper library that MainWorkingActivity calls, which no registry here
// serves: a small working replacement that starts CropImageActivity and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_OPTION = "com.theartofdev.edmodo.cropper.OPTION";
    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result that CropImageActivity sent back: the cropped image's Uri, or the error.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private boolean option;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * An option of the crop; it travels with the request.
         */
        public ActivityBuilder a(boolean option) {
            this.option = option;
            return this;
        }

        /**
         * Starts the crop screen on the source image; its result comes back to the activity with
         * request code 203.
         */
        public void a(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.setData(source);
            intent.putExtra(EXTRA_OPTION, option);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /**
         * The cropped image.
         */
        public Uri b() {
            return uri;
        }

        /**
         * The error, when the crop failed.
         */
        public Exception c() {
            return error;
        }
    }
}
