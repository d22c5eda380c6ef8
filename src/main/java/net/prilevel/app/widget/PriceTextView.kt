/*
 * Shows a price through the setSuperscriptPrice helper. The attribute-set constructor also sets a
 * semibold typeface from assets.
 */
package net.prilevel.app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import app.util.setSuperscriptPrice

class PriceTextView : AppCompatTextView {
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        // Only instances inflated from XML get this typeface; views built with the one-argument
        // constructor keep the default.
        typeface = TypefaceHelper.get(context, "fonts/WorkSans-SemiBold.ttf")
    }

    fun setMoneyText(moneyText: String) {
        setSuperscriptPrice(moneyText)
    }
}
