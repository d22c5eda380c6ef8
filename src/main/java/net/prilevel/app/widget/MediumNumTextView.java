/*
 * TextView that draws its text in a bundled medium-weight font.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MediumNumTextView extends androidx.appcompat.widget.AppCompatTextView {
    public MediumNumTextView(Context context) {
        super(context);
    }

    public MediumNumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MediumNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only this two-argument constructor, the one layout inflation uses, applies the font; the
        // other constructors keep the default typeface.
        Typeface tf = TypefaceHelper.get(context, "fonts/Roboto-Medium.ttf");
        this.setTypeface(tf);
    }

}
