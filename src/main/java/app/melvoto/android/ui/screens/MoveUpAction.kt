/*
 * Moves the track at index one place earlier in the observable list, as a no-argument callback.
 */
package app.melvoto.android.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

import app.melvoto.android.data.Track

class MoveUpAction internal constructor(
    private val tracks: SnapshotStateList<Track>,
    private val index: Int
) : () -> Unit {
    override operator fun invoke() {
        // Example: [A, B, C] with index 2 becomes [A, C, B]; index must be at least 1.
        tracks.add(index - 1, tracks.removeAt(index))
    }
}
