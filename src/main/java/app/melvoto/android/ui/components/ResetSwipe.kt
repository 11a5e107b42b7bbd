/*
 * Springs a swipe offset back to 0 from a caller-given position, zeroing the live drag value
 * first.
 */
package app.melvoto.android.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableFloatState

suspend fun resetSwipe(
    anim: Animatable<Float, AnimationVector1D>,
    from: Float,
    dragX: MutableFloatState,
) {
    anim.snapTo(from)
    // Zeroed only after the snap, so the offset already lives in anim.
    dragX.floatValue = 0f
    anim.animateTo(0f, spring(dampingRatio = 0.75f, stiffness = 500f))
}
