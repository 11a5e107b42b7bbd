/*
 * Click handler that opens Route.Playlist using the id of the captured playlist summary.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.PlaylistSummary
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui

class PlaylistClickAction(val p: PlaylistSummary) : () -> Unit {
    override fun invoke() {
        Ui.open(Route.Playlist(p.id))
    }
}
