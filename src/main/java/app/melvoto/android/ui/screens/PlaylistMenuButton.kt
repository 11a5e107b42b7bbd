/*
 * Shows the playlist options button and its dropdown of three actions. The caller owns every flag.
 * Each item first clears menu to close the dropdown, then raises one flag (renaming, editing or
 * confirmDelete) for the caller to react to. Rename also seeds newName first.
 */
package app.melvoto.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import app.melvoto.android.ui.components.CircleButton
import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.V

// Round "..." button that opens the playlist menu (rename / edit / delete).
@Composable
internal fun PlaylistMenuButton(
    menu: MutableState<Boolean>,
    name: String,
    newName: MutableState<String>,
    renaming: MutableState<Boolean>,
    editing: MutableState<Boolean>,
    confirmDelete: MutableState<Boolean>,
) {
    Box {
        val dots = Icons.Filled.MoreHoriz
        // When Look.oldMoney is set, OmRoundButton is used; otherwise CircleButton with
        // V.lavender. Both only set menu to true.
        if (Look.oldMoney) OmRoundButton(
            dots, "Opcije plejliste",
        ) { menu.value = true } else CircleButton(
            dots,
            "Opcije plejliste",
            V.lavender,
        ) { menu.value = true }
        // The dropdown shows exactly while menu.value is true, and any dismissal clears that flag.
        DropdownMenu(
            expanded = menu.value,
            onDismissRequest = { menu.value = false },
            modifier = Modifier.menuBackground(),
        ) {
            // Copying the current name into newName before raising renaming means the editor opens
            // prefilled.
            DropdownMenuItem(
                text = { MenuItemLabel(MENU_LABEL_RENAME) },
                leadingIcon = { Icon(PencilLine, MENU_LABEL_RENAME) },
                onClick = {
                    menu.value = false
                    newName.value = name
                    renaming.value = true
                },
            )
            // The change-cover entry raises the editing flag, not a cover-specific one.
            DropdownMenuItem(
                text = { MenuItemLabel(MENU_LABEL_CHANGE_COVER) },
                leadingIcon = { Icon(PlayerImage, MENU_LABEL_CHANGE_COVER) },
                onClick = { menu.value = false; editing.value = true },
            )
            DropdownMenuItem(
                text = { MenuItemLabel(MENU_LABEL_DELETE) },
                leadingIcon = { Icon(TrashIcon, MENU_LABEL_DELETE) },
                onClick = { menu.value = false; confirmDelete.value = true },
            )
        }
    }
}
