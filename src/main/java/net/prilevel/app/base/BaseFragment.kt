/*
 * Base for plain fragments that inflate the layout id from LayoutBackHandler and share its default
 * back handling and toast helper. Only a BaseActivity host can show loading.
 */
package net.prilevel.app.base

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.util.Loggable

abstract class BaseFragment : Fragment(), LayoutBackHandler, Loggable {
    protected val mHandler by lazy { Handler() }

    /**
     * Same formula the dialogs use: three quarters of the screen height.
     */
    open fun getHeight(): Int {
        return LayoutBackHandler.BaseDefaults.getDialogWidth(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(getLayoutId(), container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLoggerTag(): String = super.getLoggerTag()

    override fun onBackPressed(): Boolean = LayoutBackHandler.BaseDefaults.onBackPressedDefault(this)

    /**
     * 加载
     */
    protected fun showLoading2(show: Boolean = true, message: Boolean = true) {
        // Other host types are ignored, and the message flag is not read.
        when (activity) {
            is BaseActivity -> (activity as BaseActivity).showLoading(show)
        }
    }

    open fun showToast(resId: Int) {
        LayoutBackHandler.BaseDefaults.showToastResource(this, resId)
    }
}
