/*
 * Sets the WorkSans semi-bold typeface from TypefaceHelper in both updateDrawState and
 * updateMeasureState, so spanned text is measured with the same typeface it is drawn with.
 */
package net.prilevel.app.ui.me.profie

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import net.prilevel.app.app.App
import net.prilevel.app.widget.TypefaceHelper

class SemiBoldFontSpan : MetricAffectingSpan() {

    override fun updateDrawState(tp: TextPaint) {
        tp.typeface = TypefaceHelper.get(App.instance, "fonts/WorkSans-SemiBold.ttf")
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.typeface = TypefaceHelper.get(App.instance, "fonts/WorkSans-SemiBold.ttf")
    }
}
