/*
 * Renders a fixed create-button label as 15-size bold body text; the RowScope receiver limits it
 * to row content, such as a button's.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.bold

@Composable
internal fun RowScope.CreateButtonLabel() = Text("Napravi", style = body(15, bold))
