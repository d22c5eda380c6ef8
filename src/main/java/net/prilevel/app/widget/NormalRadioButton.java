/*
 * Radio button that applies the WorkSans regular font when inflated from XML; the AppCompat lint
 * check is suppressed because it extends the platform RadioButton.
 */
package net.prilevel.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

@SuppressLint("AppCompatCustomView")
public class NormalRadioButton extends RadioButton {

	public NormalRadioButton(Context context) {
		super(context);
	}

	public NormalRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(TypefaceHelper.get(context, "fonts/WorkSans-Regular.ttf"));
	}
}
