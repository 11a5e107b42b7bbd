/*
 * Adds one track to the chosen playlist, shows a toast naming that playlist, then calls the
 * dismiss callback.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Library
import app.melvoto.android.data.PlaylistSummary
import app.melvoto.android.data.Track
import app.melvoto.android.ui.Ui

class AddTrackToPlaylist(
    private val track: Track,
    private val playlist: PlaylistSummary,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        Library.add(track, playlist)
        Ui.toast = "Dodato u ${playlist.name}"
        // Dismissal comes last, so the toast is already set when the caller closes.
        onDismiss()
    }
}
