/*
 * Holds the display data and the tap callback for one tile; art is null when it is not given.
 */
package app.melvoto.android.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import app.melvoto.android.ui.theme.Engraving

class HomeTile(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val color: Color,
    val tilt: Float,
    val art: Engraving? = null,
    val action: () -> Unit,
)
