/*
 * Inflates sidebar_icon_button and fills its icon and text views from XML attributes: a drawable,
 * an icon size that defaults to 24dp, and a label. Later, setIconName can replace the label from a
 * string resource.
 */
package net.prilevel.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.StringRes
import app.util.DensityUtil
import app.util.Loggable
import kotlinx.android.synthetic.main.sidebar_icon_button.view.*
import net.prilevel.app.R

@SuppressLint("ViewConstructor")
class SideBarIconButton @JvmOverloads constructor(val mContext: Context, attrs: AttributeSet?) : FrameLayout(mContext, attrs, 0), Loggable {
    private var iconSize: Int = DensityUtil.dpToPx(24)
    private var icon: Drawable? = null
    private var text: String? = null

    init {
        LayoutInflater.from(mContext).inflate(R.layout.sidebar_icon_button, this, true)
        // The indices read below follow the styleable's attribute order: 0 is the text, 1 the icon
        // size, 2 the icon.
        val ta = mContext.obtainStyledAttributes(attrs, R.styleable.SideBarIconButton)
        icon = ta.getDrawable(2)
        iconSize = ta.getDimensionPixelOffset(1, DensityUtil.dpToPx(24))
        text = ta.getString(0)
        ta.recycle()

        ib_icon.apply {
            // shrink the icon inside the 24dp box down to iconSize
            val padding = Math.max(0, (DensityUtil.dpToPx(24) - iconSize) / 2)
            // Example: an iconSize of 16dp gives (24 − 16) / 2 = 4dp of padding per side; 24dp or
            // more gives 0.
            setPadding(padding, padding, padding, padding)
            setImageDrawable(icon)
        }

        // A missing text attribute leaves the label empty rather than null.
        ib_text.text = text ?: ""
    }


    fun setIconName(@StringRes text: Int) {
        this.text = mContext.getString(text)
        ib_text?.text = this.text ?: ""
    }


}
