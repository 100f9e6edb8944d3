/*
 * Two small Compose decorations tinted from the MaterialTheme palette: a row of three 24dp icons
 * used as a divider, and an 80dp circular picture inside a thin ring.
 */
package app.download

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.liren.shufa.R

// 小分隔区域
@Composable
fun SmallDivider() {
    // The row wraps its content, so its width is just the three icon boxes, 3 × 24dp = 72dp, with
    // the icons centred on one line.
    Row(
        modifier = Modifier.wrapContentWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // One shared size keeps all three boxes equal; the padding in each box shrinks the drawn
        // icon rather than adding space between icons.
        val size = 24.dp
        //星星1
        Image(
            painterResource(R.drawable.ic_star_blackrose_tick_30dp),
            null,
            modifier = Modifier.rotate(0f)
                .size(size)
                .padding(vertical = 0.5.dp, horizontal = 0.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colors.primary)
        )
        //星星2
        Image(
            painterResource(R.drawable.ic_brightness_off_24dp),
            null,
            modifier = Modifier.rotate(2f)
                .size(size)
                .padding(vertical = 0.dp, horizontal = 0.dp),
            colorFilter = ColorFilter.tint(MaterialTheme.colors.primary)
        )
        //米
        Image(
            painterResource(R.drawable.ic_mi),
            "mi",
            modifier = Modifier.size(size)
                .padding(top = 2.dp, bottom = 1.dp), //微调米的位置
            colorFilter = ColorFilter.tint(MaterialTheme.colors.primary)
        )
    }

}

/**
 * Modifier order builds the frame: 5dp outer margin, then a 0.3dp circular border, then a 1dp gap
 * between that border and the picture.
 */
@Composable
fun CircleAvatar() {
    Row(
        modifier = Modifier.padding(5.dp)
            .border(0.3.dp, MaterialTheme.colors.secondaryVariant, CircleShape)
            .padding(1.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The picture is stretched to fill its square, clipped to a circle, then scaled by 1.1, so
        // about 88dp of picture is cut to the 80dp circle and its edges are cropped.
        Image(painterResource(R.drawable.ic_yunicandrei),
            null,
            modifier = Modifier.size(80.dp)
                .clip(shape = CircleShape)
                .scale(1.1f),
            contentScale = ContentScale.FillBounds
        )
    }
}
