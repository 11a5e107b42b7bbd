package app.melvoto.android.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.Dp
import app.melvoto.android.ui.theme.Engraving
import app.melvoto.android.ui.theme.EngravingArch
import app.melvoto.android.ui.theme.Look
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * A mascot illustration — bureĸ / pljeska / džezva, instead of an emoji.
 *
 * The art comes from [MascotArt] as vector drawings, so it stays crisp at every size.
 */
@Composable
fun Mascot(kind: MascotKind, size: Dp, modifier: Modifier = Modifier, dance: Boolean = false) {
    if (Look.oldMoney) {
        // The old-money look shows an engraving in place of the mascot.
        val engraving = when (kind) {
            MascotKind.BUREK -> Engraving.CLIO
            MascotKind.PLJESKA -> Engraving.HORSE
            MascotKind.DZEZVA -> Engraving.GRAMOPHONE
            MascotKind.HEART -> Engraving.CARTOUCHE
        }
        EngravingArch(engraving, size, modifier)
        // Return so the mascot art is not drawn as well.
        return
    }
    val art: VectorDrawing = when (kind) {
        MascotKind.BUREK -> MascotArt.burek
        MascotKind.PLJESKA -> MascotArt.pljeska
        MascotKind.DZEZVA -> MascotArt.dzezva
        MascotKind.HEART -> MascotArt.heart
    }

    // The art is drawn in a 220×230 space; the box keeps that aspect ratio and the
    // drawing is scaled onto the box's real bounds, so the mascot fills it.
    val artWidth = 220f
    val artHeight = 230f

    // Height follows the art's aspect ratio: a 100dp size gives about 104.5dp.
    var artModifier = modifier.size(width = size, height = size * (artHeight / artWidth))
    if (dance) {
        val transition = rememberInfiniteTransition(label = "dance")
        // Linear easing over 0..2π with Restart loops seamlessly, because sin(2π) equals sin(0);
        // one full sway takes 1260 ms.
        val phase by transition.animateFloat(
            initialValue = 0f,
            targetValue = (2.0 * PI).toFloat(),
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1260, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "phase",
        )
        // Oscillate rather than spin — rotation + a dip on the downbeat reads as dancing.
        artModifier = artModifier.graphicsLayer {
            val t = sin(phase.toDouble())
            // Tilt swings between -3.5° and +3.5°.
            rotationZ = (t * 3.5).toFloat()
            // abs(t) makes the lift repeat on both swings, twice per cycle, peaking at 3% of the
            // width: 3dp for a 100dp mascot.
            translationY = -(abs(t) * size.toPx() * 0.03).toFloat()
            // Pivot at the bottom centre, so the base stays put while the top sways.
            transformOrigin = TransformOrigin(0.5f, 1f)
        }
    }

    Canvas(artModifier) {
        // The art draws via the platform Canvas, so let it scale with the box.
        val platform = drawContext.canvas.nativeCanvas
        // save/restore keeps the scale from leaking into later drawing on the same canvas.
        platform.save()
        platform.scale(this.size.width / artWidth, this.size.height / artHeight)
        art.draw(platform)
        platform.restore()
    }
}
