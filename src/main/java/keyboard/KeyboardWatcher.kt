/*
 * Detects the soft keyboard by comparing, on each global layout, the visible window frame with the
 * root view's height. Listening starts at construction; listeners hear only changes, and release
 * detaches it.
 */
package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard opens or closes over the given view, and its height. The keyboard
 * counts as open when it takes more than a fifth of the screen's height.
 */
class KeyboardWatcher(private val activity: Activity, private val view: View) {

    fun interface KeyboardListener {
        fun onKeyboardChanged(shown: Boolean, keyboardHeight: Int)
    }

    private val listeners = mutableListOf<KeyboardListener>()
    private var shown = false
    private var height = 0
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { check() }

    init {
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun addListener(listener: KeyboardListener) {
        listeners.add(listener)
    }

    /**
     * observe and the two setters only add another listener; none of them replaces earlier ones.
     */
    fun observe(listener: KeyboardListener) = addListener(listener)

    fun setOnKeyboardVisibilityListener(listener: KeyboardListener) = addListener(listener)

    fun setOnVisibilityChangeListener(listener: KeyboardListener) = addListener(listener)

    fun release() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        listeners.clear()
    }

    private fun check() {
        val frame = Rect()
        view.getWindowVisibleDisplayFrame(frame)
        val keyboardHeight = view.rootView.height - frame.bottom
        // With a 2000-pixel display the gap must exceed 400 pixels to count as open; smaller gaps
        // read as closed and report height 0.
        val open = keyboardHeight > activity.resources.displayMetrics.heightPixels / 5
        val newHeight = if (open) keyboardHeight else 0
        if (open != shown || newHeight != height) {
            shown = open
            height = newHeight
            // Iterating over a copy lets a listener add listeners during the callback without a
            // ConcurrentModificationException.
            listeners.toList().forEach { it.onKeyboardChanged(open, newHeight) }
        }
    }
}
