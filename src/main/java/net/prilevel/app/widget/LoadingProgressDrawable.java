/*
 * Invisible drawable used only to watch load progress: it paints nothing and reports each level
 * change to a MyPhotoView.LoadSuccessListener.
 */
package net.prilevel.app.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import logging.Logger;

public class LoadingProgressDrawable extends Drawable {

    private MyPhotoView.LoadSuccessListener listener;

    /**
     * @param level 范围为 0 ~ 10000 之间
     */
    @Override
    protected boolean onLevelChange(int level) {
        if (listener != null) {
            Logger.d("photo browser", "level:" + level / 100);
            // Integer division maps the 0–10000 level to 0–100; for example, level 4567 reports
            // 45. The method returns true whether or not a listener is set.
            listener.onChange(level / 100);
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    public void setListener(MyPhotoView.LoadSuccessListener listener) {
        this.listener = listener;
    }
}
