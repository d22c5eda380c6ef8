/*
 * Dialog base that only swaps in the themed no-title style; everything else is inherited.
 */
package net.prilevel.app.base

import net.prilevel.app.R

/**
 * 带有主题
 */
abstract class ThemedDialogFragment : BaseDialogFragment() {

  override fun getStyle(): Int {
    return R.style.Theme_DialogFragment_NoTitle
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
