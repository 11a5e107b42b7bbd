/*
 * Plays the same three-step pop as miniPlayerPop, but is callable only from this file: 0.78, then
 * 1.15, then a spring back to 1.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

private suspend fun miniPlayerPopAlt(pop: Animatable<Float, AnimationVector1D>) {
    pop.animateTo(0.78f, tween(80))
    pop.animateTo(1.15f, tween(140))
    pop.animateTo(1f, spring(dampingRatio = 0.5f))
}
