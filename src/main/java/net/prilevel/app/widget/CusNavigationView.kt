/*
 * Sizes a navigation drawer to 74% of the screen width after its first layout pass. Each
 * constructor registers a one-shot global layout listener that removes itself and then rewrites
 * the width in the existing layout params.
 */
package net.prilevel.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewTreeObserver

import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

import app.common.ScreenUtils

class CusNavigationView : NavigationView {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet, defaultStyleAttr: Int) : super(
        context,
        attributeSet,
        defaultStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                setWidth()
            }
        })
    }

    private fun setWidth() {
        // The cast needs the parent to be a DrawerLayout; reassigning layoutParams requests a new
        // layout, e.g. 0.74 × 1080 px gives 799 px.
        val param = layoutParams as DrawerLayout.LayoutParams
        param.width = (0.74 * ScreenUtils.getScreenWidth(context)).toInt()
        layoutParams = param
    }
}
