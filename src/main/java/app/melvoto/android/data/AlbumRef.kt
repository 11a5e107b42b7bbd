/*
 * Lighter serializable album entry without artist or tracks; only id is required.
 */
package app.melvoto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class AlbumRef(
    val id: String,
    val title: String = "",
    val year: String? = null,
    val artwork: String? = null,
)
