package app.melvoto.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * cover is a composable slot, and open runs on selection.
 */
data class Shelf(
    val title: String,
    val subtitle: String,
    val color: Color,
    val tilt: Float,
    val cover: @Composable () -> Unit,
    val open: () -> Unit,
)
