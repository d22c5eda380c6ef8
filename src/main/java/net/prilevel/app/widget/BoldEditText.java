/*
 * An edit text that uses the WorkSans Bold font, loaded through TypefaceHelper, when it is built
 * with attributes, as during layout inflation. The context-only constructor sets no font and keeps
 * the platform default typeface.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import net.prilevel.app.R;

public class BoldEditText extends AppCompatEditText {

    public BoldEditText(Context context) {
        super(context);
    }

    public BoldEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface typeface = TypefaceHelper.get(context, "fonts/WorkSans-Bold.ttf");
        setTypeface(typeface);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NormalTextView);
        typedArray.recycle();
    }

}
