/*
 * Serializable collection of lyric lines; defaults let decoding succeed when any field is missing.
 */
package app.melvoto.android.data

import kotlinx.serialization.Serializable

@Serializable
data class Lyrics(
    val synced: Boolean = false,
    val lines: List<LyricLine> = emptyList(),
    val source: String? = null,
)
