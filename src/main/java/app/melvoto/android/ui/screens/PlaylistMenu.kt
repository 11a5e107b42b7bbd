package app.melvoto.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.semi

// Labels of the playlist ⋯ menu (PlaylistMenuButton).
const val MENU_LABEL_RENAME = "Preimenuj"
// Opens the edit sheet, where the cover is picked and the songs are reordered.
const val MENU_LABEL_CHANGE_COVER = "Izmeni"
const val MENU_LABEL_DELETE = "Obriši"

// Leading icons of the same menu.
val PencilLine: ImageVector get() = Icons.Outlined.Edit
val PlayerImage: ImageVector get() = Icons.Outlined.Image
val TrashIcon: ImageVector get() = Icons.Outlined.Delete

/** Text of one playlist menu item, in semi-bold 15-size body style. */
@Composable
fun MenuItemLabel(text: String) = Text(text, style = body(15, semi))
