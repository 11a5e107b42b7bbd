/*
 * Pops a scale value from 1 up to 1.45 in 110 ms, then springs it back to 1.
 */
package app.melvoto.android.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

suspend fun likeButtonPop(pop: Animatable<Float, AnimationVector1D>) {
    pop.snapTo(1f)
    pop.animateTo(1.45f, tween(110))
    // Damping 0.4 is below 1, so the spring overshoots and bounces around 1 before settling.
    pop.animateTo(1f, spring(dampingRatio = 0.4f, stiffness = 500f))
}
