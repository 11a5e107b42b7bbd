package app.melvoto.android.data

import kotlinx.serialization.Serializable

/**
 * One song. Only id is required. duration is whole seconds, playedAt epoch seconds.
 */
@Serializable
data class Track(
    val id: String,
    val title: String = "",
    val artist: String = "",
    val album: String? = null,
    val artwork: String? = null,
    val duration: Int? = null,
    val artistId: String? = null,
    val playedAt: Double? = null,
    val covers: List<String>? = null,
)
