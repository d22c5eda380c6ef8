package app.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import d2.c_2;

import g2.e_2;

import java.security.MessageDigest;

import m2.f_2;

public class GrayscaleTransformation extends f_2 {

    private static final byte[] ID_BYTES = "net.prilevel.app.utils.GrayTransformation".getBytes(c_2.a);

    @Override
    public void a(MessageDigest md) {
        md.update(ID_BYTES);
    }

    @Override
    protected Bitmap c(e_2 pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap bitmap = pool.d(toTransform.getWidth(),
                toTransform.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0.0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        canvas.drawBitmap(toTransform, 0, 0, paint);

        return bitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        return 1107991419;
    }
}
