/*
 * Animates the drag offset back to 0 with a spring at damping 0.8, so the return overshoots only
 * slightly.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

suspend fun settleNowPlayingDrag(drag: Animatable<Float, AnimationVector1D>) {
    drag.animateTo(0f, spring(dampingRatio = 0.8f))
}
