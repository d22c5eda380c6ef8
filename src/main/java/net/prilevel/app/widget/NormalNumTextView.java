/*
 * Text view for numbers in the Roboto regular font; only the two-argument constructor, used for
 * XML inflation, applies it, while the other two keep the default typeface.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class NormalNumTextView extends AppCompatTextView {


    public NormalNumTextView(Context context) {
        super(context);
    }

    public NormalNumTextView(Context arg0, AttributeSet arg1, int arg2) {
        super(arg0, arg1, arg2);
    }

    public NormalNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceHelper.get(context, "fonts/Roboto-Regular.ttf"));
    }
}
