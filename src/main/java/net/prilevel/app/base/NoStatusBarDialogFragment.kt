/*
 * Dialog base that uses the NoStatusBarDialog style and skips ImmersionBar setup.
 */
package net.prilevel.app.base

import net.prilevel.app.R

abstract class NoStatusBarDialogFragment : BaseDialogFragment() {

  override fun getStyle(): Int {
    return R.style.NoStatusBarDialog
  }

  override fun initStatusBar() {
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
