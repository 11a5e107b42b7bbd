/*
 * Suspending wrapper that removes a track from one playlist through Library.
 */
package app.melvoto.android.ui.components

import app.melvoto.android.data.Library
import app.melvoto.android.data.Track

suspend fun removeTrackFromPlaylist(track: Track, playlistID: Int) {
    Library.remove(track, playlistID)
}
