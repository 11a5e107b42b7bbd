package app.melvoto.android.data

import kotlinx.serialization.Serializable

/** A playlist with its tracks. */
@Serializable
data class PlaylistDetail(
    val id: Int,
    val name: String,
    val tracks: List<Track> = emptyList(),
)
