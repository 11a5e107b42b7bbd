/*
 * Packs the login screen's state into a no-argument function for use as a button callback. Each
 * call passes every captured value to loginScreenAction. The MutableState holders are the caller's
 * own objects, so any writes to them reach the screen.
 */
package app.melvoto.android.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.CoroutineScope

/** Login button action; hands its captured state to loginScreenAction. */
class LoginAction(
    val focusManager: FocusManager,
    val scope: CoroutineScope,
    val server: MutableState<String>,
    val password: MutableState<String>,
    val username: MutableState<String>,
    val loading: MutableState<Boolean>,
    val onSignedIn: () -> Unit,
    val shake: Animatable<Float, AnimationVector1D>,
    val error: MutableState<String?>,
) : () -> Unit {
    /**
     * The arguments are positional, so their order must match loginScreenAction's parameters. Note
     * that password comes before username.
     */
    override fun invoke(): Unit =
        loginScreenAction(
            focusManager,
            scope,
            server,
            password,
            username,
            loading,
            onSignedIn,
            shake,
            error,
        )
}
