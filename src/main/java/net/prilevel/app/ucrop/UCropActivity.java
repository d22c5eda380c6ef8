/*
 * Loads the input image, shrunk until its longer side is at most MAX_SIDE, into CropView together
 * with the ratio, free-style and circle extras set by UCrop. The done button takes the framed
 * bitmap from CropView and writes it to the output URI's path.
 */
package net.prilevel.app.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.prilevel.app.R;
import net.prilevel.app.base.BaseActivity;

/**
 * The crop screen that UCrop starts. Done writes the framed part as a JPEG to the output file URI
 * and returns it; cancel, or an image that can't be read or written, returns nothing.
 */
public class UCropActivity extends BaseActivity {
    /**
     * Larger images are read scaled down by powers of two to fit this size.
     */
    private static final int MAX_SIDE = 2048;

    private CropView cropView;

    @Override
    protected int createLayout() {
        return R.layout.activity_ucrop;
    }

    @Override
    public void initViews() {
        cropView = findViewById(R.id.ucrop_view);
        findViewById(R.id.ucrop_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.ucrop_done).setOnClickListener(v -> saveCrop());
        // When the image can't be read, the screen closes before CropView is set up and no result
        // is set, so the caller gets a cancellation.
        Bitmap bitmap = readImage(getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        if (bitmap == null) {
            showResToast(R.string.ucrop_error);
            finish();
            return;
        }
        float x = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float y = getIntent().getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        // A ratio is passed only when both parts are positive; otherwise 0 keeps the image's own
        // ratio.
        cropView.setImage(bitmap, x > 0 && y > 0 ? x / y : 0,
                getIntent().getBooleanExtra(UCrop.EXTRA_FREE_STYLE_CROP, false),
                getIntent().getBooleanExtra(UCrop.EXTRA_CIRCLE_DIMMED_LAYER, false));
    }

    private Bitmap readImage(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions; the stream is then opened again because
            // decoding used the first one up.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // For a 5000x3000 image: 5000 is over 2048, then 2500 is still over, and 1250 is not,
            // so inSampleSize ends at 4.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure here, such as a missing URI or an unreadable stream, yields null.
            return null;
        }
    }

    private void saveCrop() {
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output URI is used as a file path. On failure a toast is shown and the screen stays
        // open, so the user can retry or cancel.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            cropView.crop().compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            showResToast(R.string.ucrop_error);
            return;
        }
        // The URI is returned under the same key that UCrop.getOutput reads.
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }
}
