/*
 * A Glide bitmap transformation whose output and cache identity are fixed, because every instance
 * blurs in exactly the same way.
 */
package app.common;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Glide transformation that blurs the loaded image (radius 25 px) through BitmapBlur.
 */
public class BlurTransformation extends BitmapTransformation {

    /**
     * This string goes into the disk cache key; if the blur changes but this string does not,
     * Glide keeps serving old cached results.
     */
    private static final String ID = "net.prilevel.app.utils.BlurTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    private static final float RADIUS = 25f;

    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        md.update(ID_BYTES);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapBlur.blurBitmap(toTransform, RADIUS);
    }

    @Override
    public boolean equals(Object o) {
        // All instances compare equal and share one hash, which fits the fact that they all blur
        // the same way.
        return o instanceof BlurTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
