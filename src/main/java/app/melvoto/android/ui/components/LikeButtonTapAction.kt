/*
 * Wraps the like state, track, haptics, coroutine scope and both animatables into a no-argument
 * function object, so a click handler can run likeButtonTap later with values fixed at
 * construction. All fields are vals, so a changed liked value needs a new instance.
 */
package app.melvoto.android.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.hapticfeedback.HapticFeedback
import app.melvoto.android.data.Track
import kotlinx.coroutines.CoroutineScope

// Like button click handler: forwards the captured state to likeButtonTap.
class LikeButtonTapAction(
    val liked: Boolean,
    val track: Track,
    val hapticFeedback: HapticFeedback,
    val coroutineScope: CoroutineScope,
    val pop: Animatable<Float, AnimationVector1D>,
    val burst: Animatable<Float, AnimationVector1D>,
) : () -> Any? {

    /**
     * Returns whatever likeButtonTap returns, which the () -> Any? supertype allows.
     */
    override fun invoke(): Any? {
        return likeButtonTap(this.liked, this.track, this.hapticFeedback, this.coroutineScope, this.pop, this.burst)
    }
}
