/*
 * Serializable album detail with tracks; every field but id defaults when missing from input.
 */
package app.melvoto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class AlbumPage(
    val id: String,
    val title: String = "",
    val artist: String = "",
    val year: String? = null,
    val artwork: String? = null,
    val tracks: List<Track> = emptyList(),
)
