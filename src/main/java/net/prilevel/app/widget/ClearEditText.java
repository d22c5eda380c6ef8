/*
 * Extends an EditText with a clear icon on its right side. The icon is shown only while the field
 * has focus and holds text. A touch released over the icon empties the field and notifies an
 * OnClearListener. Focus changes and text changes both call setClearIconVisible, and the cached
 * focus flag lets text edits made while unfocused leave the icon hidden. A static helper builds a
 * short horizontal shake animation that setShakeAnimation plays on the field.
 */
package net.prilevel.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import app.common.ScreenUtils;

import net.prilevel.app.R;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * Mirrors the last value passed to onFocusChange, because onTextChanged has no focus argument
     * of its own.
     */
    private boolean hasFoucs;
    private OnClearListener listener;
    /**
     * Kept even while hidden, because setClearIconVisible removes the icon from the compound
     * drawables and this reference is how it is put back.
     */
    private Drawable mClearDrawable;

    public interface OnClearListener {
        void onClear();
    }

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs,
                         int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Typeface mFace = TypefaceHelper.get(context, "fonts/Arial.ttf");
        setTypeface(mFace);
        init();
    }

    private void init() {
        Drawable leftDrawable = getCompoundDrawables()[0];
        if (leftDrawable != null) {
            int size = ScreenUtils.dpToPx(getContext(), 20);
            // The left icon is squared to 20 dp and shifted 10 px right: if 20 dp is 40 px, its
            // bounds span x 10 to 50 and y 0 to 40.
            leftDrawable.setBounds(0 + 10, 0, size + 10, size);
        }
        // A right drawable given in XML is used as the clear icon; otherwise the bundled close
        // drawable is used.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.edit_text_close);
        }
        // The bounds are square and at least 25 dp wide, while a wider intrinsic width is kept;
        // setCompoundDrawables draws with these bounds, so they must be set here.
        int size = Math.max(mClearDrawable.getIntrinsicWidth(), ScreenUtils.dpToPx(getContext(), 25));
        mClearDrawable.setBounds(0, 0, size, size);

        // Starts hidden, since a newly built field has no focus.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * CycleInterpolator maps progress through a sine of counts cycles, so the 10 px target makes
     * the view swing between -10 and +10 px counts times within 500 ms.
     */
    public static Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

    public void clearText() {
        setText("");
        if (listener != null) {
            listener.onClear();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            // On regaining focus, the icon returns only if text is already present.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits made while unfocused, such as setText from code, do not show the icon.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // A non-null right drawable means the icon is currently visible, so taps in that
                // area do nothing while it is hidden. The hit test checks only x, between the
                // total right padding (padding plus icon and drawable padding) and the plain
                // padding; y is ignored.
                if (getCompoundDrawables()[2] != null) {
                    // Touch released inside the area of the right (clear) icon
                    boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) &&
                            (event.getX() < (getWidth() - getPaddingRight()));
                    if (isInnerWidth) {
                        clearText();
                    }
                }
                break;
            default:
                break;
        }
        // The event still reaches the EditText, so normal cursor and focus handling happen even
        // after a clear.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // are.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void setClearListener(OnClearListener listener) {
        this.listener = listener;
    }

    public void setShakeAnimation() {
        this.startAnimation(shakeAnimation(5));
    }

}
