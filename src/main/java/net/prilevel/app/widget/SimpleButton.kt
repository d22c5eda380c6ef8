/*
 * Inflates layout_button and copies the first SimpleButton styleable attribute into its bold label
 * once, at construction; a missing value gives an empty label.
 */
package net.prilevel.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import net.prilevel.app.R

class SimpleButton @JvmOverloads constructor(mContext: Context, attrs: AttributeSet) :
        FrameLayout(mContext, attrs, 0) {
    private var buttonText: String = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_button, this, true).also {
            context.obtainStyledAttributes(attrs, R.styleable.SimpleButton).apply {
                try {
                    buttonText = this.getString(0) ?: ""
                } finally {
                    this.recycle()
                }
            }

            it.findViewById<BoldTextView>(R.id.layout_button_text).text = buttonText
        }
    }


}
