/*
 * Mirrors the next-track nudge in the other direction: tweens to -6 over 90 ms, then springs back
 * to 0 with damping 0.4, overshooting first.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween

suspend fun miniPlayerPrevNudge(prevNudge: Animatable<Float, AnimationVector1D>) {
    prevNudge.animateTo(-6f, tween(90))
    prevNudge.animateTo(0f, spring(dampingRatio = 0.4f))
}
