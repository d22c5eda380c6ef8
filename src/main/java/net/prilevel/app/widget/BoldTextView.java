/*
 * A text view that applies the WorkSans Bold font through TypefaceHelper in both constructors, so
 * instances built in code and from XML look the same.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BoldTextView extends AppCompatTextView {
    public BoldTextView(Context context) {
        super(context);
        loadFont(context);
    }

    /**
     * Both constructors call this, so every instance gets the font.
     */
    private void loadFont(Context context) {
        Typeface typeface = TypefaceHelper.get(context, "fonts/WorkSans-Bold.ttf");
        setTypeface(typeface);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont(context);
    }
}
