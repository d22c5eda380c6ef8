/*
 * Checked text view that applies the WorkSans regular font when inflated from XML; the
 * context-only constructor keeps the default typeface.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

public class NormalCheckText extends AppCompatCheckedTextView {

	public NormalCheckText(Context context) {
		super(context);
	}

	public NormalCheckText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(TypefaceHelper.get(context, "fonts/WorkSans-Regular.ttf"));
	}
}
