/*
 * Jumps the drag offset straight to 0, which also stops any animation running on it.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun resetNowPlayingDrag(drag: Animatable<Float, AnimationVector1D>) {
    drag.snapTo(0f)
}
