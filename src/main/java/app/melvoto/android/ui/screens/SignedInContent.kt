/*
 * Shows the signed-in username from Prefs above a sign-out button; the button only sets the shared
 * confirmSignOut flag, so the owner of that state decides what happens next.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import app.melvoto.android.data.Prefs
import app.melvoto.android.ui.components.PillButton
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.semi

/** Signed-in settings: who you are and the single way out. */
class SignedInContent(
    private val confirmSignOut: MutableState<Boolean>,
) {
    /**
     * Declared on ColumnScope, so it must be called inside a Column, which stacks the label above
     * the button.
     */
    @Composable
    fun ColumnScope.Content() {
        Text(
            "Prijavljen kao ${Prefs.username}",
            style = body(15, semi),
        )
        PillButton(
            text = "Odjavi se",
            fill = V.coral,
            icon = Icons.AutoMirrored.Filled.Logout,
            onClick = { confirmSignOut.value = true },
        )
    }
}
