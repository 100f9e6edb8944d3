/*
 * Shows the divider above the avatar, then watches the window on every draw for the soft keyboard
 * and starts loading the remote config.
 */
package com.liren.shufa

import android.graphics.Rect
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.lifecycle.lifecycleScope
import app.download.CircleAvatar
import app.download.KeyboardVisibilityListener
import app.download.SmallDivider
import app.download.startAzureConfigLoad
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    var keyboardVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Column {
                    SmallDivider()
                    CircleAvatar()
                }
            }
        }
        val frame = Rect()
        window.decorView.getWindowVisibleDisplayFrame(frame)
        // 150dp in pixels, 150 at density 1 and 300 at density 2; a drop in visible height of
        // exactly this much already counts as the keyboard shown.
        val threshold = (150 * resources.displayMetrics.density).toInt()
        window.decorView.viewTreeObserver.addOnDrawListener(
            KeyboardVisibilityListener(this, frame, frame.height(), threshold, false) { keyboardVisible = it }
        )
        // lifecycleScope cancels the load if the activity is destroyed first.
        lifecycleScope.launch { startAzureConfigLoad() }
    }
}
