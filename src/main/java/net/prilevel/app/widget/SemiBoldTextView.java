package net.prilevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Both constructors apply the WorkSans semi-bold font, so views built in code and from XML look
 * the same.
 */
public class SemiBoldTextView extends AppCompatTextView {
    public SemiBoldTextView(Context context) {
        super(context);
        loadFont(context);
    }

    public SemiBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont(context);
    }

    private void loadFont(Context context) {
        setTypeface(TypefaceHelper.get(context, "fonts/WorkSans-SemiBold.ttf"));
    }
}
