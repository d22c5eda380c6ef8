package net.prilevel.app.base

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.u_2

interface LayoutBackHandler {
    val layoutId: Int

    fun onBackPressed(): Boolean

    object BaseDefaults {
        /**
         * Returning false means the back press is not consumed.
         */
        fun onBackPressedDefault(handler: LayoutBackHandler): Boolean = false

        /**
         * Three quarters of u_2.b(), truncated; e.g. 1080 gives 810.
         */
        fun getDialogWidth(handler: LayoutBackHandler): Int = (u_2.b() * 0.75).toInt()

        fun showToastText(handler: LayoutBackHandler, message: String?) {
            // Null or empty messages show no toast.
            if (!message.isNullOrEmpty()) {
                ToastUtils.x(message)
            }
        }

        fun showToastResource(handler: LayoutBackHandler, resId: Int) {
            ToastUtils.v(resId)
        }
    }
}
