/*
 * Moves the track at index one place later in the observable list, as a no-argument callback.
 */
package app.melvoto.android.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

import app.melvoto.android.data.Track

class MoveDownAction internal constructor(
    private val tracks: SnapshotStateList<Track>,
    private val index: Int
) : () -> Unit {
    override operator fun invoke() {
        // Example: [A, B, C] with index 0 becomes [B, A, C]; index must be below lastIndex.
        tracks.add(index + 1, tracks.removeAt(index))
    }
}
