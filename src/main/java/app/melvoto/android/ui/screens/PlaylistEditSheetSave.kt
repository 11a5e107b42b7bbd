/*
 * Saves a playlist edit: removes each removed track, sends the new order, reloads data, then
 * clears the saving flag and closes.
 */
package app.melvoto.android.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import app.melvoto.android.data.Api
import app.melvoto.android.data.Library
import app.melvoto.android.data.Track

import kotlinx.coroutines.CoroutineScope

class PlaylistEditSheetSave internal constructor(
    private val removed: SnapshotStateList<Track>,
    private val id: Int,
    private val onDismiss: () -> Unit,
    private val tracks: SnapshotStateList<Track>,
    private val saving: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Removals run one by one, before the reorder, so the order sent lists only remaining
        // tracks.
        for (track in removed) {
            Library.remove(track, id)
        }
        // A failed reorder is ignored; the playlist is reloaded either way
        runCatching {
            // Sends the track ids in their current list order after any moves.
            Api.reorder(id, tracks.map { it.id })
        }
        Library.loadPlaylist(id)
        Library.reloadPlaylists()
        // Saving is cleared only after both reloads finish, then the sheet is dismissed last.
        saving.value = false
        onDismiss()
    }
}
