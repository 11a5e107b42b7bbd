/*
 * Deletes the playlist with the given id through Library, then calls Ui.back.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Library
import app.melvoto.android.ui.Ui

suspend fun deletePlaylistAndBack(id: Int) {
    Library.delete(id)
    Ui.back()
}
