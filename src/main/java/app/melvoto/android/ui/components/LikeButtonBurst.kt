/*
 * Runs one burst pass: progress restarts at 0, then tweens to 1 over 520 ms.
 */
package app.melvoto.android.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun likeButtonBurst(burst: Animatable<Float, AnimationVector1D>) {
    burst.snapTo(0f)
    burst.animateTo(1f, tween(520))
    // Ends back at 0, matching the start state.
    burst.snapTo(0f)
}
