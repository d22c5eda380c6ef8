/*
 * A plain RadioButton, with the AppCompat lint warning suppressed, whose inflation constructor
 * sets the Arial Bold font from TypefaceHelper; the context-only constructor leaves the default.
 */
package net.prilevel.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

@SuppressLint("AppCompatCustomView")
public class BoldRadioButton extends RadioButton {
    public BoldRadioButton(Context context) {
        super(context);
    }

    public BoldRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(TypefaceHelper.get(context, "fonts/ArialBold.ttf"));
    }
}
