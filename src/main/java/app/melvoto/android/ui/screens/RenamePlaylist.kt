/*
 * Renames a playlist through Library using the trimmed input.
 */
package app.melvoto.android.ui.screens

import androidx.compose.runtime.MutableState
import app.melvoto.android.data.Library

internal suspend fun renamePlaylist(id: Int, newName: MutableState<String>, name: String) {
        val trimmed = newName.value.trim()
        // Blank input keeps the old name.
        Library.rename(id, trimmed.ifBlank { name })
    }
