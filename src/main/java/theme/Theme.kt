package theme

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter

object Colors {
    @Composable
    fun primary() = MaterialTheme.colors.primary
}

object ColorFilters {
    fun tint(color: Color) = ColorFilter.tint(color)
}
