package app.common;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap on the CPU: three horizontal and vertical box-blur passes, which come close to a
 * Gaussian blur of the same radius.
 */
public class BitmapBlur {

    /**
     * Returns a blurred copy of the bitmap; the source is left as it is. The radius is in pixels,
     * and a radius below 1 gives an unblurred copy.
     */
    public static Bitmap blurBitmap(Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.round(radius);
        if (r >= 1) {
            int[] temp = new int[pixels.length];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, temp, width, height, r, true);
                boxBlur(temp, pixels, width, height, r, false);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each channel over 2r+1 neighbours along every row (or column); pixels beyond the
     * edges repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[index(line, clamp(i, length), width, horizontal)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] =
                        ((a / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);
                int added = in[index(line, clamp(i + r + 1, length), width, horizontal)];
                int removed = in[index(line, clamp(i - r, length), width, horizontal)];
                a += (added >>> 24) - (removed >>> 24);
                red += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                green += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                blue += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clamp(int position, int length) {
        return position < 0 ? 0 : Math.min(position, length - 1);
    }

    private static int index(int line, int position, int width, boolean horizontal) {
        return horizontal ? line * width + position : position * width + line;
    }
}
