package app.melvoto.android.data

import kotlinx.serialization.Serializable

/**
 * A single lyric line. Lines without timecodes carry only "text", so time is optional.
 */
@Serializable
data class LyricLine(val text: String, val time: Double? = null)
