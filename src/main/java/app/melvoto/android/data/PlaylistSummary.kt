/*
 * Serializable playlist summary; fields with defaults may be absent from decoded input.
 */
package app.melvoto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class PlaylistSummary(
    val id: Int,
    val name: String,
    val count: Int = 0,
    val artworks: List<String> = emptyList(),
    val hasCover: Boolean? = null,
)
