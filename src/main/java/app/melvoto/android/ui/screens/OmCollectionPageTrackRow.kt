/*
 * Draws one numbered track row whose click plays the whole list from this track's position.
 */
package app.melvoto.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import app.melvoto.android.data.Track
import app.melvoto.android.ui.components.TrackRow

class OmCollectionPageTrackRow internal constructor(
    private val track: Track,
    private val index: Int,
    private val playlistId: Int?,
    private val tracks: List<Track>
) {
    @Composable
    operator fun invoke() {
        // Keyed on tracks and index, so the same click object is kept across recompositions until
        // either changes.
        val onClick = remember(tracks, index) { OmCollectionPagePlayAction(tracks, index) }
        // Numbers are one-based: index 0 shows as 1.
        TrackRow(track, index + 1, playlistId, onClick)
    }
}
