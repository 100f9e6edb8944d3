package app.download

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource

@Composable
fun drawablePainter(id: Int): Painter = painterResource(id)
