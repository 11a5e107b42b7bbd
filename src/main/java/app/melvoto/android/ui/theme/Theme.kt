package app.melvoto.android.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import app.melvoto.android.R

// Display face: Archivo variable font at 125% width.
val Display = FontFamily(archivo(900), archivo(800), archivo(700))

// Body face: DM Sans variable font.
val Body = FontFamily(dm(400), dm(500), dm(600), dm(700), dm(800), dm(900))

// Shared weight shorthands.
val medium = FontWeight.Medium
val semi = FontWeight.SemiBold
val bold = FontWeight.Bold
/**
 * Heavy is ExtraBold, not Black. Under Old Money, display() still lowers it to SemiBold.
 */
val heavy = FontWeight.ExtraBold

/**
 * The weight picks both the family slot and the wght axis, so the drawn weight matches the
 * request. Only 700–900 are registered.
 */
private fun archivo(weight: Int): Font = Font(
    R.font.archivo, FontWeight(weight),
    variationSettings = FontVariation.Settings(FontVariation.weight(weight), FontVariation.width(125f))
)

private fun dm(weight: Int): Font = Font(
    R.font.dmsans, FontWeight(weight),
    variationSettings = FontVariation.Settings(FontVariation.weight(weight))
)

// Under Old Money the display style uses the serif and maps Black and
// ExtraBold down to SemiBold; otherwise it uses the Display family.
fun display(size: Int, weight: FontWeight = FontWeight.Black): TextStyle = if (Look.oldMoney)
    /**
     * Only Black and ExtraBold drop; Bold passes through. In the other branch, size 20 gives a
     * 21sp line height and −0.4sp tracking.
     */
    serif(size, when (weight) { FontWeight.Black, FontWeight.ExtraBold -> FontWeight.SemiBold; else -> weight })
else
    TextStyle(
        fontFamily = Display, fontSize = size.sp, fontWeight = weight,
        color = V.ink, lineHeight = (size * 1.05).sp, letterSpacing = (-0.02 * size).sp
    )

/**
 * Ignores Look. Size 16 gives a 20.8sp line height.
 */
fun body(size: Int, weight: FontWeight = FontWeight.Normal, color: Color = V.ink) =
    TextStyle(fontFamily = Body, fontSize = size.sp, fontWeight = weight,
        color = color, lineHeight = (size * 1.3).sp)
