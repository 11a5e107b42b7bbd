/*
 * Draws the sign-out label in bold coral; being a RowScope extension, it goes inside a row such as
 * button content.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold

@Composable
fun RowScope.LogoutButtonLabel() {
    Text("Odjavi se", style = body(15, bold, V.coral))
}
