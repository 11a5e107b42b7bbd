/*
 * Shared Compose styling for the app: modifiers that draw a hard ink shadow, fill and border
 * around a shape, a press-to-shrink click modifier, a grid backdrop, and small controls built from
 * them. Each style helper checks Look.oldMoney and, when it is set, switches to soft elevation
 * shadows, a different backdrop or different colours. The controls stack brutalCapsule or
 * brutalCircle before pressable and padding, so a change to brutal restyles all of them.
 */
package app.melvoto.android.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.melvoto.android.ui.theme.Look
import app.melvoto.android.ui.theme.Mini
import app.melvoto.android.ui.theme.OldMoneyBackdrop
import app.melvoto.android.ui.theme.V
import app.melvoto.android.ui.theme.bold
import app.melvoto.android.ui.theme.body
import app.melvoto.android.ui.theme.display
import app.melvoto.android.ui.theme.medium
import app.melvoto.android.ui.theme.serif

// ──────────────────────────────────────────────────────────────
// HARD-SHADOW modifier — the signature treatment.
// Draws a solid offset shadow in ink, then the filled shape, then a border.
// ──────────────────────────────────────────────────────────────
fun Modifier.brutal(
    fill: Color = Color.White,
    shape: Shape = RoundedCornerShape(22.dp),
    shadow: Dp = 4.dp,
    line: Dp = 2.5.dp,
): Modifier =
    if (Look.oldMoney)
        /**
         * Soft-shadow branch: the Dp value only picks an elevation and `line` draws nothing here.
         * The default 4.dp maps to 8.dp elevation, the capsule's 3.dp maps to 4.dp, and 0.dp skips
         * the shadow.
         */
        this
            .let { if (shadow > 0.dp) this.shadow(if (shadow > 3.dp) 8.dp else 4.dp, shape, clip = false, ambientColor = Mini.shadow, spotColor = Mini.shadow) else it }
            .background(fill, shape)
    else
        this
            .drawBehind {
                // The outline is rebuilt from the current size on every draw, so the shadow and
                // fill follow layout changes and any Shape.
                val outline = shape.createOutline(size, layoutDirection, this)
                val s = shadow.toPx()
                // The ink copy is moved s pixels right and down and drawn first. The fill then
                // hides all of it except an L-shaped strip on the bottom and right. For example,
                // 4.dp at density 2.5 exposes a 10px strip.
                if (s > 0f) {
                    translate(s, s) {
                        drawOutlineShape(outline, V.ink)
                    }
                }
                // The fill must come after the shadow, or the shadow would cover it. The border
                // modifier that follows draws the outline over the fill.
                drawOutlineShape(outline, fill)
            }
            .border(line, V.ink, shape)

/**
 * Convenience overload that turns a corner radius into a RoundedCornerShape.
 */
fun Modifier.brutal(fill: Color, radius: Dp, shadow: Dp = 4.dp, line: Dp = 2.5.dp): Modifier =
    brutal(fill, RoundedCornerShape(radius), shadow, line)

/**
 * Circles default to no shadow, unlike the 4.dp default of the base modifier.
 */
fun Modifier.brutalCircle(fill: Color = Color.White, shadow: Dp = 0.dp, line: Dp = 2.5.dp): Modifier =
    brutal(fill, CircleShape, shadow, line)

/**
 * RoundedCornerShape(50) uses 50 percent of the smaller side for each corner, which gives fully
 * round ends at any width.
 */
fun Modifier.brutalCapsule(fill: Color = Color.White, shadow: Dp = 3.dp, line: Dp = 2.5.dp): Modifier =
    brutal(fill, RoundedCornerShape(50), shadow, line)

/**
 * Fills any Outline kind with one colour. Rounded outlines are drawn as a Path so corners with
 * different radii are kept.
 */
private fun DrawScope.drawOutlineShape(o: Outline, c: Color) {
    when (o) {
        is Outline.Rectangle -> drawRect(c, o.rect.topLeft, o.rect.size)
        is Outline.Rounded -> drawPath(Path().apply { addRoundRect(o.roundRect) }, c)
        is Outline.Generic -> drawPath(o.path, c)
    }
}

// ──────────────────────────────────────────────────────────────
// Image "frame" treatment
// ──────────────────────────────────────────────────────────────
fun Modifier.sticker(radius: Dp = 14.dp, shadow: Dp = 3.dp, line: Dp = 2.dp): Modifier =
    if (Look.oldMoney) {
        // The soft look enlarges the corners by 1.2×, so 14.dp becomes 16.8.dp.
        val shape = RoundedCornerShape(radius * 1.2f)
        // A shadow appears only from 4.dp up, so the default 3.dp frame has none in this look.
        this.let { if (shadow >= 4.dp) this.shadow(12.dp, shape, clip = false, ambientColor = Mini.shadow, spotColor = Mini.shadow) else it }
            .clip(shape)
    } else {
        val shape = RoundedCornerShape(radius)
        // The shadow is drawn before clip, so it can extend past the clipped image. The border
        // comes after clip and sits on top of the content.
        this.drawBehind { val s = shadow.toPx(); if (s > 0f) { translate(s, s) { drawOutlineShape(shape.createOutline(size, layoutDirection, this), V.ink) } } }
            .clip(shape).border(line, V.ink, shape)
    }

// ──────────────────────────────────────────────────────────────
// Press feedback — subtle scale
// ──────────────────────────────────────────────────────────────
@Composable
fun Modifier.pressable(enabled: Boolean = true, label: String? = null, onClick: () -> Unit): Modifier {
    // One remembered source drives both the clickable and the pressed state, so the scale reacts
    // to this element's own presses.
    val src = remember { MutableInteractionSource() }
    val pressed by src.collectIsPressedAsState()
    // A stiff spring moves the scale to 0.94 while pressed and back to 1 on release.
    val scale by animateFloatAsState(if (pressed) 0.94f else 1f, spring(stiffness = 900f), label = "press")
    // With indication null, the scale is the only press feedback. The scale layer covers only the
    // modifiers after it and the content, so shape modifiers placed earlier keep their size. A
    // content description is added only when a label is given.
    return this.scale(scale)
        .clickable(interactionSource = src, indication = null, enabled = enabled, onClick = onClick)
        .then(if (label != null) Modifier.semantics(mergeDescendants = false) { this.contentDescription = label } else Modifier)
}

// ──────────────────────────────────────────────────────────────
// Background "grid paper" pattern
// ──────────────────────────────────────────────────────────────
@Composable
fun GridPaper(color: Color, modifier: Modifier = Modifier, spacing: Dp = 26.dp, seed: Int = 0) {
    // The soft look replaces the grid with OldMoneyBackdrop, which receives the seed. The spacing
    // and colour parameters go unused there.
    if (Look.oldMoney) { OldMoneyBackdrop(seed, modifier); return }
    Canvas(modifier = modifier.fillMaxSize().background(color)) {
        // Lines start at 0 and repeat every step px, with the far edge included when it falls on a
        // multiple. At density 3, 26.dp is 78px, so a 1080px width gets 14 vertical lines, at 0
        // through 1014.
        val step = spacing.toPx()
        val line = V.ink.copy(alpha = 0.08f)
        var x = 0f
        while (x <= size.width) { drawLine(line, Offset(x, 0f), Offset(x, size.height), 1f); x += step }
        var y = 0f
        while (y <= size.height) { drawLine(line, Offset(0f, y), Offset(size.width, y), 1f); y += step }
    }
}

// ──────────────────────────────────────────────────────────────
// Reusable controls
// ──────────────────────────────────────────────────────────────
@Composable
fun CircleButton(icon: ImageVector, label: String, fill: Color = Color.White, size: Dp = 46.dp, iconColor: Color = V.ink, strokeWidth: Dp = 2.dp, onClick: () -> Unit) {
    // The stroke width also sets the circle's shadow offset. The icon takes 42% of the button, so
    // 46.dp gives an icon of about 19.3.dp.
    Box(
        modifier = Modifier.size(size).brutalCircle(fill, shadow = strokeWidth)
            .pressable(label = label, onClick = onClick),
        contentAlignment = Alignment.Center
    ) { Icon(icon, null, Modifier.size(size * 0.42f), tint = iconColor) }
}

@Composable
fun PillButton(text: String, fill: Color = Color.White, tint: Color = V.ink, shadow: Dp = 3.dp, icon: ImageVector? = null, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    // Padding comes last, so the capsule and the tap area include the 18/10.dp inset around the
    // icon and text.
    Row(
        modifier = modifier.brutalCapsule(fill, shadow).pressable(enabled, onClick = onClick).padding(horizontal = 18.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        icon?.let { Icon(it, null, Modifier.size(16.dp), tint = tint) }
        Text(text, style = body(15, bold, tint), maxLines = 1)
    }
}

@Composable
fun Chip(text: String, fill: Color, modifier: Modifier = Modifier, style: TextStyle = body(12, bold)) {
    // A flat capsule with no shadow. Long text is cut to one line with an ellipsis.
    Text(text, modifier = modifier.brutalCapsule(fill, shadow = 0.dp, line = 2.dp).padding(horizontal = 10.dp, vertical = 4.dp), style = style, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
fun StatusChip(text: String, ok: Boolean) {
    Row(
        modifier = Modifier.brutalCapsule(if (ok) V.green else V.coral, shadow = 0.dp, line = 2.dp).padding(horizontal = 10.dp, vertical = 5.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        // Dot colour: ok uses Mini.ink in the soft look and V.teal otherwise. Not ok uses Mini.red
        // in the soft look and V.ink otherwise.
        Box(Modifier.size(8.dp).background(if (ok) { if (Look.oldMoney) Mini.ink else V.teal } else { if (Look.oldMoney) Mini.red else V.ink }, CircleShape))
        Spacer(Modifier.width(6.dp))
        Text(text, style = body(12, bold))
    }
}

// The little four-point sparkle
@Composable
fun Sparkle(sparkleSize: Dp, modifier: Modifier = Modifier) {
    Canvas(modifier.size(sparkleSize)) {
        // r is half the smaller side, so the star fits a non-square canvas. Each quadratic curve
        // uses the centre as its control point, which pinches the sides inward between the four
        // tips.
        val r = size.minDimension / 2
        val c = center
        val path = Path().apply {
            moveTo(c.x, c.y - r)
            quadraticTo(c.x, c.y, c.x + r, c.y)
            quadraticTo(c.x, c.y, c.x, c.y + r)
            quadraticTo(c.x, c.y, c.x - r, c.y)
            quadraticTo(c.x, c.y, c.x, c.y - r)
        }
        // White fill first, then an ink outline 1.8.dp wide, converted to pixels through density.
        drawPath(path, Color.White); drawPath(path, V.ink, style = Stroke(width = 1.8f * density))
    }
}

// Sprinkle sparkles in a given overlay
@Composable
fun BoxScope.Sparkles() {
    if (Look.oldMoney) return
    // Each triple holds a horizontal fraction, a vertical fraction and a radius in dp. The first
    // one places a 32.dp sparkle centred at 86% of the width and 8% of the height.
    val spots = listOf(Triple(0.86f, 0.08f, 16), Triple(0.08f, 0.30f, 11), Triple(0.92f, 0.46f, 9), Triple(0.12f, 0.72f, 14), Triple(0.80f, 0.86f, 12))
    // matchParentSize takes the parent Box's size without changing it. Subtracting s.dp from the
    // offset centres each 2s-wide sparkle on its fraction point.
    BoxWithConstraints(Modifier.matchParentSize()) {
        spots.forEach { (fx, fy, s) ->
            Sparkle((s * 2).dp, Modifier.offset(x = maxWidth * fx - s.dp, y = maxHeight * fy - s.dp))
        }
    }
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    if (Look.oldMoney) {
        // A weighted hairline fills whatever width the serif title leaves.
        Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(text, style = serif(25), maxLines = 1)
            Box(Modifier.weight(1f).height(1.dp).background(Mini.ink.copy(alpha = 0.2f)))
        }
    } else {
        Text(text, modifier = modifier.fillMaxWidth(), style = display(22))
    }
}

@Composable
fun EmptyState(title: String, subtitle: String, modifier: Modifier = Modifier) {
    // The subtitle is capped at 320.dp wide, so long text wraps into a centred block under the
    // mascot.
    Column(modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 40.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Mascot(MascotKind.DZEZVA, 120.dp)
        Text(title, style = display(20), textAlign = TextAlign.Center)
        Text(subtitle, modifier = Modifier.width(320.dp), style = body(14, medium, V.subtext), textAlign = TextAlign.Center)
    }
}

@Composable
fun Grabber() {
    // A small fixed bar at 30% ink alpha with fully rounded ends.
    Box(Modifier.width(40.dp).height(5.dp).background(V.ink.copy(alpha = 0.3f), RoundedCornerShape(50)))
}

/** Full-width filled surface for sheet content. */
@Composable
fun SheetFrame(fill: Color = V.lavender, content: @Composable () -> Unit) {
    // Content starts at the top-left, and the filled area grows with the content's height.
    Box(Modifier.fillMaxWidth().background(fill), contentAlignment = Alignment.TopStart) { content() }
}
