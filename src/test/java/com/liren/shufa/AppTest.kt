/*
 * Runs MainActivity under Robolectric, drawing its Compose content into a bitmap to check size and
 * colours, and shrinking the default 470px display to fake a soft keyboard.
 */
package com.liren.shufa

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

// NATIVE graphics draws the screen; it also gives this class a sandbox of its own, where the app's
// config load at start goes to the app's own setting, the stand-in server of stubs/server.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun showsDividerAndAvatar() {
        val compose = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // At density 1: the 24dp icon row above the avatar's 80dp image, 1dp gap, border and 5dp padding.
        assertEquals(92, compose.width)
        // 24 for the icon row plus 92 for the avatar.
        assertEquals(116, compose.height)
        val screen = Bitmap.createBitmap(compose.width, compose.height, Bitmap.Config.ARGB_8888)
        compose.draw(Canvas(screen))
        // Inside the first icon, tinted with Material's default primary 0x6200EE.
        assertEquals(Color.rgb(0x62, 0, 0xEE), screen.getPixel(12, 15))
        // The avatar image's centre: 5 padding + 1 gap + 40 on each axis, below the 24px row.
        assertEquals(Color.rgb(139, 69, 19), screen.getPixel(46, 24 + 46))
    }

    @Test
    fun reportsKeyboardOnlyWhenItChanges() {
        val decor = activity.window.decorView
        // The keyboard takes the threshold, 150px at density 1.
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        // Visible height drops by exactly the 150px threshold, which already counts as shown.
        display.setHeight(470 - 150)
        decor.viewTreeObserver.dispatchOnDraw()
        assertTrue(activity.keyboardVisible)
        activity.keyboardVisible = false
        // Nothing changed since the last draw, so no callback comes and the flag set by hand stays
        // false.
        decor.viewTreeObserver.dispatchOnDraw()
        assertFalse(activity.keyboardVisible)
        display.setHeight(470)
        activity.keyboardVisible = true
        decor.viewTreeObserver.dispatchOnDraw()
        assertFalse(activity.keyboardVisible)
    }
}
