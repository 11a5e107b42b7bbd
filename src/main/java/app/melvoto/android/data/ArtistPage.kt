/*
 * Serializable record of an artist with songs and albums.
 */
package app.melvoto.android.data

import kotlinx.serialization.Serializable

/**
 * Decoding requires only id; other fields take their defaults.
 */
@Serializable
data class ArtistPage(
    val id: String,
    val name: String = "",
    val artwork: String? = null,
    val songs: List<Track> = emptyList(),
    val albums: List<AlbumRef> = emptyList(),
)
