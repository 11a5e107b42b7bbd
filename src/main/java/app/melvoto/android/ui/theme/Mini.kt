package app.melvoto.android.ui.theme

import androidx.compose.ui.graphics.Color

/** A fixed colour palette. */
object Mini {
    val sky = Color(0xFFB9D3EA)
    val red = Color(0xFFD2042D)
    val ink = Color(0xFF14263A)
    val quiet = Color(0xFF5B6F84)
    val quietOnSky = Color(0xFF3E5266)

    val tint = Color(0xFFEAF2F9)
    val line = Color(0xFFEDF2F7)

    val track = Color(0xFFE3ECF5)

    val inkBlue = Color(0xFF3F628F)

    /** Drop shadow: the ink colour at 18 % alpha. */
    val shadow = ink.copy(alpha = 0.18f)
}
