/*
 * Shifts the drag offset by dy without animation and never lets it go below zero, so value 10 with
 * dy -25 gives 0.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun dragNowPlayingBy(drag: Animatable<Float, AnimationVector1D>, dy: Float) {
    drag.snapTo((drag.value + dy).coerceAtLeast(0f))
}
