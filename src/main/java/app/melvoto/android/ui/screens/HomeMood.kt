/*
 * Describes a mood tile by label, search query, icon and tilt; its color is a function, evaluated
 * only when called.
 */
package app.melvoto.android.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class HomeMood(
    val title: String,
    val query: String,
    val icon: ImageVector,
    val color: () -> Color,
    val tilt: Float,
)
