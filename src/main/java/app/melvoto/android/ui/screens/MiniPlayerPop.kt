/*
 * Plays a squash-and-bounce on a scale value, awaiting each step in turn: shrink to 0.78,
 * overshoot to 1.15, then spring-settle at 1.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

suspend fun miniPlayerPop(pop: Animatable<Float, AnimationVector1D>) {
    pop.animateTo(0.78f, tween(80))
    pop.animateTo(1.15f, tween(140))
    pop.animateTo(1f, spring(dampingRatio = 0.5f))
}
