package app.melvoto.android.ui.screens

import androidx.compose.ui.graphics.Color
import app.melvoto.android.ui.theme.V

// MARK: - Mood matrix · lavender · green · mustard
object HomeMoodLavender : () -> Color {
    /**
     * Reads V.lavender on every call, so no colour is captured at creation.
     */
    override fun invoke(): Color = V.lavender
}
