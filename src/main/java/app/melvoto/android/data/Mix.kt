package app.melvoto.android.data

import kotlinx.serialization.Serializable

/** A mix with its artwork URLs and tracks. */
@Serializable
data class Mix(
    val id: String,
    val title: String,
    val artworks: List<String> = emptyList(),
    val tracks: List<Track> = emptyList(),
)
