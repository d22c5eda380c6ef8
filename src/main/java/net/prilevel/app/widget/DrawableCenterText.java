/*
 * Draws the left compound drawable, its padding and the text as one horizontally centred block by
 * shifting the canvas before the normal checked-text drawing runs.
 */
package net.prilevel.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

@SuppressLint("AppCompatCustomView")
public class DrawableCenterText extends CheckedTextView {

    public DrawableCenterText(Context context) {
        super(context);
    }

    public DrawableCenterText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Center the left drawable and the text together horizontally
        Drawable drawableLeft = getCompoundDrawables()[0];
        if (drawableLeft != null) {
            // The width is measured as one unbroken line of the whole text, so the centring
            // assumes the text fits on one line.
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth;
            drawableWidth = drawableLeft.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;
            // Example: view 300 wide, text 100, drawable 24, padding 8 give a block of 132, so
            // everything shifts right by (300 - 132) / 2 = 84.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }
        super.onDraw(canvas);
    }
}
