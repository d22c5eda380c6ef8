/*
 * Contract for screens that supply a layout id and decide whether they consume back presses.
 * BaseDefaults holds the shared implementations the base fragments delegate to.
 */
package net.prilevel.app.base

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.ScreenUtils

interface LayoutBackHandler {
    fun getLayoutId(): Int

    fun onBackPressed(): Boolean

    object BaseDefaults {
        /**
         * Returns false, so the press is never consumed and the host handles it.
         */
        fun onBackPressedDefault(handler: LayoutBackHandler): Boolean = false

        /**
         * Three quarters of ScreenUtils.getScreenHeight(), truncated; e.g. 1080 gives 810.
         */
        fun getDialogWidth(handler: LayoutBackHandler): Int = (ScreenUtils.getScreenHeight() * 0.75).toInt()

        fun showToastText(handler: LayoutBackHandler, message: String?) {
            // Null or empty messages show no toast.
            if (!message.isNullOrEmpty()) {
                ToastUtils.showShort(message)
            }
        }

        fun showToastResource(handler: LayoutBackHandler, resId: Int) {
            ToastUtils.showShort(resId)
        }
    }
}
