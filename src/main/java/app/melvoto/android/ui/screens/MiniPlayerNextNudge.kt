/*
 * Plays a short sideways nudge: a 90 ms tween out to 6, then a bouncy spring with damping 0.4 that
 * overshoots before settling at 0.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

suspend fun miniPlayerNextNudge(nextNudge: Animatable<Float, AnimationVector1D>) {
    nextNudge.animateTo(6f, tween(90))
    nextNudge.animateTo(0f, spring(dampingRatio = 0.4f))
}
