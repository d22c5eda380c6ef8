/*
 * Base for bottom-anchored dialog fragments. Subclasses supply a style and a layout id; onCreate
 * applies the style with no title, and onCreateView inflates the layout. onStart sizes the window
 * to the full screen width and getHeight(), removes dimming and sets up the status bar. Toasts and
 * the back-press default delegate to LayoutBackHandler.BaseDefaults.
 */
package net.prilevel.app.base

import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.gyf.immersionbar.ImmersionBar
import app.util.Loggable

abstract class BaseDialogFragment : DialogFragment(), LayoutBackHandler, Loggable {

  abstract fun getStyle(): Int

  /**
   * Created on first use; a no-argument Handler binds to the looper of the thread that first
   * touches it.
   */
  protected val mHandler by lazy { Handler() }

  /**
   * The default height reuses the width formula, giving three quarters of ScreenUtils.getScreenHeight().
   */
  open fun getHeight(): Int {
    return LayoutBackHandler.BaseDefaults.getDialogWidth(this)
  }

  override fun onBackPressed(): Boolean = LayoutBackHandler.BaseDefaults.onBackPressedDefault(this)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NO_TITLE, getStyle())
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? = inflater.inflate(getLayoutId(), container, false)

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onStart() {
    super.onStart()
    // The dialog window exists only once the dialog is built, so sizing happens here rather than
    // in onCreateView; if there is no dialog or window, sizing is skipped but the status bar is
    // still set up.
    val dialog = dialog
    if (dialog != null) {
      val window = dialog.window
      if (window != null) {
        val params = window.attributes
        // Zero dim leaves the content behind the dialog fully visible.
        params.dimAmount = 0F
        params.width = Resources.getSystem().displayMetrics.widthPixels
        params.height = getHeight()
        window.setGravity(Gravity.BOTTOM)
        window.attributes = params
      }
    }
    initStatusBar()
  }

  protected open fun initStatusBar() {
    ImmersionBar.with(this).init()
  }

  /**
   * Nothing happens when the host activity is not a BaseActivity.
   */
  protected fun showLoading(show: Boolean = true) {
    (activity as? BaseActivity)?.showLoading(show)
  }

  open fun showToast(message: String?) {
    LayoutBackHandler.BaseDefaults.showToastText(this, message)
  }

  open fun showToast(resId: Int) {
    LayoutBackHandler.BaseDefaults.showToastResource(this, resId)
  }

  override fun getLoggerTag(): String = super.getLoggerTag()
}
