/*
 * Edit text that applies the WorkSans regular font when inflated from XML through the two-argument
 * constructor, then runs init on the NormalTextView styleable; the context-only constructor does
 * neither.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import net.prilevel.app.R;

public class NormalEditText extends AppCompatEditText {

	public NormalEditText(Context context) {
		super(context);
	}

	public NormalEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(TypefaceHelper.get(context, "fonts/WorkSans-Regular.ttf"));
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.NormalTextView);
		typedArray.recycle();
	}

}
