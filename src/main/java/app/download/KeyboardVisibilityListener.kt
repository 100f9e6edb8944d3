/*
 * Checks on every draw of the activity window whether the soft keyboard is shown. It judges this
 * by how far the visible frame height has fallen below startHeight, and it calls onKeyboardChange
 * only when that judgement flips.
 */
package app.download

import android.graphics.Rect
import android.view.ViewTreeObserver
import com.liren.shufa.MainActivity

class KeyboardVisibilityListener(
    private val activity: MainActivity,
    private val visibleFrame: Rect,
    private val startHeight: Int,
    private val thresholdPx: Int,
    private var isVisible: Boolean,
    private val onKeyboardChange: (Boolean) -> Unit
) : ViewTreeObserver.OnDrawListener {
    override fun onDraw() {
        // visibleFrame is overwritten in place on every draw.
        activity.window.decorView.getWindowVisibleDisplayFrame(visibleFrame)
        val currentVisibleHeight = visibleFrame.bottom - visibleFrame.top
        val heightDiff = startHeight - currentVisibleHeight
        // Example: startHeight 2000 and visible height 1300 give a diff of 700, so with
        // thresholdPx 200 the keyboard counts as shown.
        val visibleNow = heightDiff >= thresholdPx
        if (isVisible xor visibleNow) {
            isVisible = visibleNow
            onKeyboardChange(isVisible)
        }
    }
}
