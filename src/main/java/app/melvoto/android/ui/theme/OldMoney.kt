/*
 * Shared drawing helpers for a decorative theme: serif and small-caps text styles, Roman numerals,
 * custom shapes, colour filters for engraving art, and composables that use them. The shapes are
 * path builders evaluated against whatever size their modifier gives, so each one scales with its
 * box. WaxSeal, EngravingArch and the backdrop pieces apply these shapes through background,
 * shadow and clip. Engraving images go through one of two lazily built colour matrices, chosen by
 * EngravingImage's relief flag. OldMoneyBackdrop reads its own size from BoxWithConstraints and
 * places private blob, arch, cypress and arc pieces relative to that size.
 */
package app.melvoto.android.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.melvoto.android.ui.components.VectorDrawing
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/** Serif text style; line height is 1.15 times the font size. */
fun serif(
    size: Int,
    weight: FontWeight = FontWeight.SemiBold,
    italic: Boolean = false,
    color: Color = Mini.ink,
): TextStyle = TextStyle(
    color = color,
    fontSize = size.sp,
    fontWeight = weight,
    fontStyle = if (italic) FontStyle.Italic else FontStyle.Normal,
    fontFamily = FontFamily.Serif,
    lineHeight = (size * 1.15).sp,
)

/** Upper-cased, letter-spaced single-line label. */
@Composable
fun SmallCaps(text: String, size: Float = 10.5f, color: Color = Mini.quiet, modifier: Modifier = Modifier) {
    // Locale.ROOT keeps upper-casing independent of the device language. Letter spacing grows with
    // the size; at the default 10.5sp it is 1.68sp.
    Text(
        text.uppercase(Locale.ROOT),
        modifier,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = TextStyle(
            color = color,
            fontSize = size.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = Body,
            letterSpacing = (.16f * size).sp,
        ),
    )
}

/** Roman numeral for 1..3999; other values are returned as plain digits. */
fun romanNumeral(n: Int): String {
    // Zero, negative numbers and anything from 4000 up have no numeral form here, so they fall
    // back to decimal digits.
    if (n <= 0 || n >= 4000) return n.toString()
    // Pairs are ordered from largest to smallest and include the subtractive forms, so a greedy
    // scan always emits the shortest standard numeral.
    val numerals = listOf(
        1000 to "M", 900 to "CM", 500 to "D", 400 to "CD",
        100 to "C", 90 to "XC", 50 to "L", 40 to "XL",
        10 to "X", 9 to "IX", 5 to "V", 4 to "IV", 1 to "I",
    )
    var rest = n
    val builder = StringBuilder()
    // Each symbol is appended as many times as it still fits. For 1994 the scan emits M (994
    // left), CM (94), XC (4), IV, giving MCMXCIV.
    for ((value, symbol) in numerals) {
        while (rest >= value) {
            builder.append(symbol)
            rest -= value
        }
    }
    return builder.toString()
}

/** A round-topped arch with rounded bottom corners. */
fun archShape(bottomRadius: Dp = 14.dp): Shape = GenericShape { size, _ ->
    val w = size.width
    // Every coordinate is taken from the current size, so the same shape fits frames of any size.
    val h = size.height
    val half = w / 2
    // The top curve is half an ellipse whose height is capped at 60% of the height. For a 100 by
    // 200 box, half is 50 and top is 50, so the top is a true semicircle.
    val top = minOf(half, h * .6f)
    // bottomRadius is used as a raw number times 2.75, not converted with screen density. It is
    // capped so the corners never meet each other or the top curve. With the default of 14 in that
    // 100 by 200 box, r is 38.5; with 0 the corners are square.
    val r = minOf(bottomRadius.value * 2.75f, minOf(half, (h - top) / 2))
    // 0.5523 approximates a quarter circle with a cubic curve
    val k = .5523f
    moveTo(0f, top)
    cubicTo(0f, top - top * k, half - half * k, 0f, half, 0f)
    cubicTo(half + half * k, 0f, w, top - top * k, w, top)
    lineTo(w, h - r)
    quadraticTo(w, h, w - r, h)
    lineTo(r, h)
    quadraticTo(0f, h, 0f, h - r)
    close()
}

/** The wax seal outline: a disk with a softly scalloped rim. */
val WaxSealShape: Shape = GenericShape { size, _ ->
    val cx = size.width / 2
    val cy = size.height / 2
    val rMax = minOf(size.width, size.height) / 2
    val lobes = 18
    val steps = 108
    // The range is inclusive, so 109 points are placed and the last one repeats the first angle,
    // closing the rim smoothly.
    for (i in 0..steps) {
        // The angle starts at minus pi over 2, so the outline begins at the top centre and runs
        // clockwise on screen.
        val a = (i.toDouble() / steps) * 2 * PI - PI / 2
        // The radius swings between 94% and 100% of rMax. Because of the absolute value, cos(9a)
        // gives 18 peaks in one turn, one per lobe, with six samples each.
        val r = rMax * (0.94f + 0.06f * abs(cos(lobes * a / 2)).toFloat())
        val x = cx + r * cos(a).toFloat()
        val y = cy + r * sin(a).toFloat()
        if (i == 0) moveTo(x, y) else lineTo(x, y)
    }
    close()
}

/** A cypress silhouette: a tapered spire. */
val CypressShape: Shape = GenericShape { size, _ ->
    val w = size.width
    val h = size.height
    moveTo(w * .45f, h)
    // Some control points lie slightly outside the box, at minus 5% and 105% of the width, which
    // bulges the sides. The base runs from 45% to 58% of the width, so the tip is slightly off
    // centre.
    cubicTo(-w * .05f, h * .75f, w * .10f, h * .35f, w * .50f, 0f)
    cubicTo(w * .90f, h * .35f, w * 1.05f, h * .75f, w * .58f, h)
    close()
}

/** Red wax seal with a thin white ring around a white icon. */
@Composable
fun WaxSeal(icon: ImageVector, diameter: Dp, modifier: Modifier = Modifier, contentDescription: String? = null) {
    // The shadow uses a circle rather than the scalloped outline and does not clip, so the glow
    // stays round. Seals wider than 50dp get a deeper shadow.
    Box(
        modifier
            .size(diameter)
            .shadow(if (diameter > 50.dp) 10.dp else 4.dp, CircleShape, clip = false,
                ambientColor = Mini.red.copy(alpha = .4f), spotColor = Mini.red.copy(alpha = .5f))
            .background(Mini.red, WaxSealShape),
        contentAlignment = Alignment.Center,
    ) {
        // A 15% inset on every side makes the ring 70% of the seal's diameter. Its stroke is one
        // seventieth of the diameter in pixels, but never under 1px.
        Canvas(Modifier.fillMaxSize().padding(diameter * .15f)) {
            drawCircle(Color.White.copy(alpha = .55f), style = Stroke(width = max(1f, diameter.toPx() / 70f)))
        }
        // The icon takes 42% of the diameter and sits inside the ring.
        Icon(icon, contentDescription, Modifier.size(diameter * .42f), tint = Color.White)
    }
}

/** Tints luminance: dark lines take the colour of [Mini.inkBlue], white stays white, with a little extra contrast. */
private val inkFilter: ColorFilter by lazy {
    val ink = Mini.inkBlue
    // For each output channel: s times the luminance, plus 255 times the ink channel, plus d times
    // offset. With contrast 1.3, white luminance gives at least 255, so it stays white. Black
    // luminance gives the ink channel minus 25.5 times d; a channel of 0.2 gives 51 minus 20.4,
    // about 30.6.
    fun row(contrast: Float, offset: Float, channel: Float): FloatArray {
        val d = 1f - channel
        val s = contrast * d
        return floatArrayOf(s * .299f, s * .587f, s * .114f, 0f, 255f * channel + d * offset)
    }
    ColorFilter.colorMatrix(
        ColorMatrix(
            row(1.3f, -25.5f, ink.red) +
                row(1.3f, -25.5f, ink.green) +
                row(1.3f, -25.5f, ink.blue) +
                floatArrayOf(0f, 0f, 0f, 1f, 0f),
        ),
    )
}

/** White relief: dark lines become opaque white, light areas turn transparent. */
private val reliefFilter: ColorFilter by lazy {
    ColorFilter.colorMatrix(
        ColorMatrix(
            floatArrayOf(
                0f, 0f, 0f, 0f, 255f,
                0f, 0f, 0f, 0f, 255f,
                0f, 0f, 0f, 0f, 255f,
                -.4186f, -.8218f, -.1596f, 0f, 293.25f,
            ),
        ),
    )
}

/**
 * Shows an engraving drawable either ink-tinted on a white backing or as a white relief with no
 * backing. Relief relies on transparency, so whatever lies behind shows through. The ink filter
 * keeps the source alpha, so the white background fills any transparent parts.
 */
@Composable
fun EngravingImage(
    art: Engraving,
    modifier: Modifier = Modifier,
    relief: Boolean = false,
    fit: Boolean = false,
) {
    Image(
        painterResource(art.res),
        contentDescription = null,
        contentScale = if (fit) ContentScale.Fit else ContentScale.Crop,
        colorFilter = if (relief) reliefFilter else inkFilter,
        modifier = if (relief) modifier else modifier.background(Color.White),
    )
}

/** The vertical-arch photo frame: white arch, inset tile, ink engraving. */
@Composable
fun EngravingArch(art: Engraving, width: Dp, modifier: Modifier = Modifier) {
    // The outer box is 230 by 220 in proportion. At a width of 220dp the frame is 146.4 by
    // 172.8dp, and after the 5dp padding the image gets exactly 62% by 74% of the width.
    val arch = archShape(11.dp)
    Box(
        modifier.size(width = width, height = width * 230f / 220f),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .size(width = width * .62f + 10.dp, height = width * .74f + 10.dp)
                .shadow(6.dp, arch, clip = false, ambientColor = Mini.shadow, spotColor = Mini.shadow)
                .background(Color.White, arch)
                .padding(5.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The image clip uses a smaller corner value than the frame, so the white border
            // follows the curve all round.
            EngravingImage(art, fit = false, modifier = Modifier.fillMaxSize().clip(archShape(8.dp)))
        }
    }
}

/** Draws a [VectorDrawing] scaled from its design size to fill the canvas. */
@Composable
fun VectorArt(drawing: VectorDrawing, designWidth: Float, designHeight: Float, modifier: Modifier = Modifier) {
    // aspectRatio makes the height equal the width times designHeight over designWidth, so both
    // scale factors normally match. For a 200 by 100 design drawn 400px wide, each factor is 2.
    Canvas(modifier.aspectRatio(designWidth / designHeight)) {
        drawIntoCanvas { canvas ->
            val s = size.width / designWidth
            canvas.nativeCanvas.apply {
                // save and restore keep the scale from leaking into anything drawn later on this
                // canvas.
                save()
                scale(s, size.height / designHeight)
                drawing.draw(this)
                restore()
            }
        }
    }
}

/** Decorative sky backdrop; `variant` (mod 5) picks one of five compositions. */
@Composable
fun OldMoneyBackdrop(variant: Int, modifier: Modifier = Modifier) {
    BoxWithConstraints(modifier.fillMaxSize().background(Mini.sky)) {
        // Kotlin's remainder keeps the sign, so a negative variant such as minus 1 falls to the
        // else branch, as do 0 and multiples of 5.
        when (variant % 5) {
            1 -> { // arch, two cypresses and a red ring
                arch(x = -40.dp, y = maxHeight * .42f, width = 260.dp, height = maxHeight, alpha = .32f)
                val y = maxHeight * .55f
                cypress(x = maxWidth - 30.dp, y = y, width = 46.dp, height = 230.dp)
                cypress(x = maxWidth - 66.dp, y = y + 40.dp, width = 30.dp, height = 150.dp)
                // Unlike the helpers, this offset sets the ring's top-left corner, so the 120dp
                // ring overhangs the right edge by 76dp.
                Canvas(Modifier.offset(x = maxWidth - 44.dp, y = 26.dp).size(120.dp)) {
                    drawCircle(Mini.red, style = Stroke(width = 1.5f.dp.toPx()))
                }
            }
            2 -> { // glows, two cypresses and a red arc
                blob(x = 30.dp, y = -20.dp, diameter = 360.dp, alpha = .42f)
                val y = maxHeight * .48f
                cypress(x = maxWidth - 24.dp, y = y, width = 44.dp, height = 240.dp)
                cypress(x = maxWidth - 60.dp, y = y + 40.dp, width = 28.dp, height = 160.dp)
                blob(x = maxWidth * .6f, y = maxWidth * .32f + maxHeight, diameter = maxWidth * 1.35f, alpha = .28f)
                arc(x = maxWidth + 30.dp, y = maxHeight * .42f, diameter = 240.dp, start = 200f, sweep = 120f)
            }
            3 -> { // two glows and a red arc
                blob(x = maxWidth * 1.05f, y = maxHeight * .18f, diameter = maxWidth * .9f, alpha = .40f)
                arc(x = maxWidth * 1.05f, y = maxHeight * .18f, diameter = maxWidth * 1.1f, start = 90f, sweep = 72f)
                blob(x = -40.dp, y = maxHeight * .82f, diameter = 300.dp, alpha = .30f)
            }
            4 -> { // concentric rings, a red arc and a glow
                for (i in 0..2) {
                    // The ring diameters are 155%, 125% and 95% of the width, all centred at a
                    // third of the height. Smaller rings are drawn more opaque: alpha 0.55, 0.65
                    // and 0.75.
                    val s = maxWidth * (1.55f - i * .3f)
                    Canvas(Modifier.offset(x = maxWidth / 2 - s / 2, y = maxHeight * .33f - s / 2).size(s)) {
                        drawCircle(Color.White.copy(alpha = .55f + i * .1f), style = Stroke(width = 1f.dp.toPx()))
                    }
                }
                arc(x = maxWidth / 2, y = maxHeight * .33f, diameter = maxWidth * 1.25f, start = 30f, sweep = 45f)
                blob(x = maxWidth / 2, y = maxHeight * .33f, diameter = maxWidth * .98f, alpha = .30f)
            }
            else -> { // tall arch, a red arc and two cypresses
                // This arch is centred 30dp beyond the right edge and overhangs the top and bottom
                // by 60dp each, so only its left part shows.
                arch(x = 30.dp + maxWidth, y = (-60).dp, width = 300.dp, height = maxHeight + 120.dp, alpha = .32f)
                arc(x = maxWidth + 20.dp, y = maxHeight * .62f, diameter = 260.dp, start = 200f, sweep = 90f)
                val y = maxHeight * .74f
                cypress(x = 30.dp, y = y, width = 34.dp, height = 240.dp)
                cypress(x = 74.dp, y = y + 36.dp, width = 24.dp, height = 170.dp)
            }
        }
    }
}

/**
 * A translucent white disk centred on (x, y).
 */
@Composable
private fun blob(x: Dp, y: Dp, diameter: Dp, alpha: Float) {
    Box(
        Modifier.offset(x = x - diameter / 2, y = y - diameter / 2).size(diameter)
            .background(Color.White.copy(alpha = alpha), CircleShape),
    )
}

/**
 * Unlike the other pieces, x is the horizontal centre but y is the top edge, so the arch hangs
 * down from y. A zero corner value gives square bottom corners.
 */
@Composable
private fun arch(x: Dp, y: Dp, width: Dp, height: Dp, alpha: Float) {
    val shape = archShape(0.dp)
    Box(
        Modifier.offset(x = x - width / 2, y = y).size(width = width, height = height)
            .background(Color.White.copy(alpha = alpha), shape),
    )
}

/**
 * A translucent white cypress centred on (x, y), with a fixed alpha of 0.42.
 */
@Composable
private fun cypress(x: Dp, y: Dp, width: Dp, height: Dp) {
    Box(
        Modifier.offset(x = x - width / 2, y = y - height / 2).size(width = width, height = height)
            .background(Color.White.copy(alpha = .42f), CypressShape),
    )
}

/**
 * A thin red arc outline centred on (x, y). Angles are in degrees, measured clockwise from three
 * o'clock, and useCenter false leaves out the radii.
 */
@Composable
private fun arc(x: Dp, y: Dp, diameter: Dp, start: Float, sweep: Float) {
    Canvas(Modifier.offset(x = x - diameter / 2, y = y - diameter / 2).size(diameter)) {
        drawArc(
            Mini.red, start, sweep, useCenter = false,
            style = Stroke(width = 1.5f.dp.toPx()),
        )
    }
}
