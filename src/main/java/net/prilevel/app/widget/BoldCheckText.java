/*
 * A checked text view whose inflation constructor applies the WorkSans SemiBold font through
 * TypefaceHelper; the context-only constructor keeps the default typeface.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

public class BoldCheckText extends AppCompatCheckedTextView {
    public BoldCheckText(Context context) {
        super(context);
    }

    public BoldCheckText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceHelper.get(context, "fonts/WorkSans-SemiBold.ttf"));
    }
}
