package app.melvoto.android.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.hapticfeedback.HapticFeedback
import app.melvoto.android.data.Track
import kotlinx.coroutines.CoroutineScope

// Like button click handler: forwards the captured state to likeButtonTap.
class CommonKtExternalSyntheticLambda24(
    val liked: Boolean,
    val track: Track,
    val hapticFeedback: HapticFeedback,
    val coroutineScope: CoroutineScope,
    val animatable: Animatable<Float, AnimationVector1D>,
    val animatable2: Animatable<Float, AnimationVector1D>,
) : () -> Any? {

    /**
     * Returns whatever likeButtonTap returns. All arguments are fixed when this handler is built,
     * so liked is the state captured at that time, not read at tap time.
     */
    override fun invoke(): Any? {
        return likeButtonTap(this.liked, this.track, this.hapticFeedback, this.coroutineScope, this.animatable, this.animatable2)
    }
}
