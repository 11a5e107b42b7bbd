/*
 * Moves the live drag offset into the animatable, zeroes dragX, then animates the offset back to
 * 0.
 */
package app.melvoto.android.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableFloatState

suspend fun settleSwipe(
    anim: Animatable<Float, AnimationVector1D>,
    dragX: MutableFloatState,
) {
    // Unlike resetSwipe, the start point comes from dragX itself.
    anim.snapTo(dragX.floatValue)
    dragX.floatValue = 0f
    anim.animateTo(0f)
}
