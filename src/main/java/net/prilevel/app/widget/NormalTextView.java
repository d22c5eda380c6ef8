/*
 * Text view in the WorkSans regular font that draws a left drawable and its text centered as one
 * group, and keeps links from firing after a long press.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import net.prilevel.app.R;

public class NormalTextView extends AppCompatTextView {

	public NormalTextView(Context context) {
		super(context);
	}

	public NormalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(TypefaceHelper.get(context, "fonts/WorkSans-Regular.ttf"));
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.NormalTextView);
		typedArray.recycle();
	}

	/**
	 * Width in pixels of the given text with this view's current paint, so it reflects the
	 * typeface and text size in use.
	 */
	public float getTextWidth(String text){
		return getPaint().measureText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving the count first lets restoreToCount undo the translation whether or not the
		// branch below ran.
		int saveCount = canvas.getSaveCount();
		Drawable drawableLeft = getCompoundDrawables()[0];
		//当图片不为空的时候
		if (drawableLeft != null) {
			String text = getText().toString().trim();
			//获取文字占用的宽度
			float textWidth = getPaint().measureText(text);
			//这样做目的是为了将文字和图片居中(当设置了android:drawablePadding值后,文字和图片的总宽度会多出drawablePadding的值)
			int totalWdith = (int) (drawableLeft.getIntrinsicWidth() + textWidth + getCompoundDrawablePadding());
			//将画布根据当前控件的宽度进行移动一个位置（（控件宽度-真实宽度）/2）
			canvas.save();
			// Example: width 400, drawable 24, text 100 and padding 8 give a total of 132,
			// shifting the canvas by (400 - 132) / 2 = 134 pixels.
			canvas.translate(((getWidth() - totalWdith)/2), 0);
		}
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}

	private long mTime;
	private boolean mLinkIsResponseLongClick = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
			CharSequence text = getText();
			if (text == null) {
				return super.onTouchEvent(event);
			}

			// While mLinkIsResponseLongClick is false, presses on text with clickable spans are
			// timed. A release more than 500 ms after the press is consumed here, so the span's
			// click never runs. Shorter presses go to the normal handling.
			if (!mLinkIsResponseLongClick && text instanceof Spannable) {
				int textLength = text.length();
				ClickableSpan[] link = ((Spannable) text).getSpans(0,textLength, ClickableSpan.class);
				if (link == null || link.length == 0) {
					return super.onTouchEvent(event);
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:{
						mTime = System.currentTimeMillis();
						break;
					}
					case MotionEvent.ACTION_UP:{
						long tmptime = System.currentTimeMillis() - mTime;
						if (tmptime > 500) {
							return true;
						} else {
							break;
						}
					}
				}
				return super.onTouchEvent(event);
			}
		return super.onTouchEvent(event);
	}
}
