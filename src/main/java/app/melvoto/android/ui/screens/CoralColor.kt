/*
 * Supplies V.coral as a no-argument color function, read on each call.
 */
package app.melvoto.android.ui.screens

import androidx.compose.ui.graphics.Color

import app.melvoto.android.ui.theme.V

internal object CoralColor : () -> Color {
    override fun invoke(): Color = V.coral
}
