/*
 * Parses an SVG string once, at construction, into a list of paths that are already transformed
 * and paired with their fill and stroke paints, then replays that list onto any Canvas. A stack of
 * style and matrix pairs follows the element nesting. Each start tag copies its parent's entry,
 * applies its own attributes and transform, and pushes the result. Each end tag pops an entry.
 * Because geometry is moved into final coordinates while parsing, draw only issues drawPath calls,
 * and stroke widths and dashes are pre-scaled.
 */
package app.melvoto.android.ui.components

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.Xml
import androidx.core.graphics.PathParser
import java.io.StringReader
import kotlin.collections.ArrayDeque
import kotlin.math.sqrt
import org.xmlpull.v1.XmlPullParser

/**
 * Minimal SVG renderer translating a restricted subset of SVG
 * (path, rect, circle, ellipse with fill/stroke attributes and nested transforms)
 * into Android canvas calls.
 */
class VectorDrawing(svg: String) {

    /**
     * Style state that children inherit. Fill starts as black and stroke as null, and a null
     * colour means that paint is never created.
     */
    private class Style(
        var fill: Int? = Color.BLACK,
        var fillOpacity: Float = 1f,
        var stroke: Int? = null,
        var strokeOpacity: Float = 1f,
        var width: Float = 1f,
        var cap: Paint.Cap = Paint.Cap.BUTT,
        var join: Paint.Join = Paint.Join.MITER,
        var dash: FloatArray? = null
    ) {
        /**
         * This copy is shallow, so the dash array is shared with the parent. applyAttributes
         * assigns a new array rather than editing the old one, so a child never changes its
         * parent's dashes.
         */
        fun copy() = Style(fill, fillOpacity, stroke, strokeOpacity, width, cap, join, dash)
    }

    /**
     * The path is already in final coordinates, and either paint may be null.
     */
    private class Shape(val path: Path, val fill: Paint?, val stroke: Paint?)

    private val shapes = mutableListOf<Shape>()

    init {
        val parser = Xml.newPullParser().apply { setInput(StringReader(svg)) }
        val stack = ArrayDeque<Pair<Style, Matrix>>()
        /**
         * This root entry is never popped, because the END_TAG branch keeps at least one entry on
         * the stack.
         */
        stack.addLast(Style() to Matrix())

        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when (event) {
                XmlPullParser.START_TAG -> {
                    val a = buildMap { for (i in 0 until parser.attributeCount) put(parser.getAttributeName(i), parser.getAttributeValue(i)) }
                    val (parentStyle, parentM) = stack.last()
                    val st = parentStyle.copy().also { applyAttributes(a, it) }
                    // preConcat makes the child's transform act on points before the parent's. For
                    // example, with a parent translate(10,0) and a child scale(2), the point (1,0)
                    // becomes (2,0) and then (12,0).
                    val m = Matrix(parentM).also { mc -> a["transform"]?.let { mc.preConcat(transform(it)) } }
                    stack.addLast(st to m)

                    // A d attribute that fails to parse gives null, so nothing is drawn. The entry
                    // is still pushed, so groups and unknown tags pass their style and transform
                    // on to their children.
                    val path: Path? = when (parser.name) {
                        "rect" -> {
                            // Missing or non-numeric attributes read as 0 through f.
                            val r = RectF(f(a, "x"), f(a, "y"), f(a, "x") + f(a, "width"), f(a, "y") + f(a, "height"))
                            // rx is used for both corner radii, and ry is not read here.
                            Path().apply { if (f(a, "rx") > 0) addRoundRect(r, f(a, "rx"), f(a, "rx"), Path.Direction.CW) else addRect(r, Path.Direction.CW) }
                        }
                        "circle" -> Path().apply { addCircle(f(a, "cx"), f(a, "cy"), f(a, "r"), Path.Direction.CW) }
                        "ellipse" -> Path().apply { addOval(RectF(f(a, "cx") - f(a, "rx"), f(a, "cy") - f(a, "ry"), f(a, "cx") + f(a, "rx"), f(a, "cy") + f(a, "ry")), Path.Direction.CW) }
                        "path" -> runCatching { PathParser.createPathFromPathData(a["d"] ?: "") }.getOrNull()
                        else -> null
                    }
                    if (path != null) {
                        path.transform(m)
                        val values = FloatArray(9); m.getValues(values)
                        // This is the length of the matrix's first column, which is the x-axis
                        // scale. For rotate(90) combined with scale(2), values[0] is 0 and
                        // values[3] is 2, giving 2. Under non-uniform scaling, only the x factor
                        // affects the stroke.
                        val scale = sqrt(values[0] * values[0] + values[3] * values[3]) // ~uniform scale
                        // alpha is set after color, so the opacity replaces the colour's alpha
                        // byte. For example, 0.5 gives 127.
                        val fill = st.fill?.let { c -> Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = c; alpha = (st.fillOpacity * 255).toInt() } }
                        val stroke = st.stroke?.let { c ->
                            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                                style = Paint.Style.STROKE; color = c; alpha = (st.strokeOpacity * 255).toInt()
                                strokeWidth = st.width * scale; strokeCap = st.cap; strokeJoin = st.join
                                // As in SVG, an odd dash list is repeated to make it even and an empty one
                                // ("none") draws solid; the dashes scale with the width.
                                st.dash?.takeIf { it.isNotEmpty() }?.let { d ->
                                    pathEffect = DashPathEffect((if (d.size % 2 == 1) d + d else d).map { it * scale }.toFloatArray(), 0f)
                                }
                            }
                        }
                        // Shapes are kept in document order, so later elements paint over earlier
                        // ones.
                        shapes.add(Shape(path, fill, stroke))
                    }
                }
                // This pops the entry pushed by the matching start tag.
                XmlPullParser.END_TAG -> if (stack.size > 1) stack.removeLast()
            }
            // Text and other events fall through the when and are skipped.
            event = parser.next()
        }
    }

    /**
     * A value with a unit, such as "10px", fails toFloatOrNull and reads as 0.
     */
    private fun f(a: Map<String, String>, key: String) = a[key]?.toFloatOrNull() ?: 0f

    fun draw(c: Canvas) {
        shapes.forEach {
            // Fill is drawn before stroke, so the stroke sits on top, as in SVG.
            it.fill?.let { p -> c.drawPath(it.path, p) }
            it.stroke?.let { p -> c.drawPath(it.path, p) }
        }
    }

    private fun applyAttributes(a: Map<String, String>, s: Style) {
        // A value that does not start with '#', such as "none", sets fill to null, which turns off
        // filling for this element and its children.
        a["fill"]?.let { s.fill = color(it) }
        a["fill-opacity"]?.toFloatOrNull()?.let { s.fillOpacity = it }
        a["stroke"]?.let { s.stroke = color(it) }
        a["stroke-opacity"]?.toFloatOrNull()?.let { s.strokeOpacity = it }
        a["stroke-width"]?.toFloatOrNull()?.let { s.width = it }
        a["stroke-linecap"]?.let {
            s.cap = when (it) {
                "round" -> Paint.Cap.ROUND
                "square" -> Paint.Cap.SQUARE
                else -> Paint.Cap.BUTT
            }
        }
        a["stroke-linejoin"]?.let {
            s.join = when (it) {
                "round" -> Paint.Join.ROUND
                "bevel" -> Paint.Join.BEVEL
                else -> Paint.Join.MITER
            }
        }
        // "none" contains no numbers, so it gives an empty array, which draws a solid line.
        a["stroke-dasharray"]?.let { s.dash = nums(it).toFloatArray() }
    }

    private fun color(v: String): Int? {
        if (!v.startsWith("#")) return null // url(#grad) and other paint servers are ignored
        val h = v.drop(1)
        // A three-digit form doubles each digit, so "f0a" becomes "ff00aa".
        val full = if (h.length == 3) h.map { "$it$it" }.joinToString("") else h
        // The top byte is always forced to 0xFF, so the colour is opaque before opacity is
        // applied.
        return full.toLong(16).toInt() or (0xFF shl 24)
    }

    /**
     * For example, "3,4.5 -2" yields 3, 4.5 and -2. Commas and spaces only act as separators.
     */
    private fun nums(s: String) = Regex("-?[0-9]*\\.?[0-9]+").findAll(s).map { it.value.toFloat() }.toList()

    /**
     * Each function is pre-concatenated in list order, so the rightmost one acts on points first.
     * Names other than translate, scale and rotate leave an identity matrix.
     */
    private fun transform(s: String): Matrix {
        val out = Matrix()
        Regex("(\\w+)\\(([^)]*)\\)").findAll(s).forEach { m ->
            val n = nums(m.groupValues[2])
            val mat = Matrix()
            when (m.groupValues[1]) {
                "translate" -> mat.setTranslate(n.getOrElse(0) { 0f }, n.getOrElse(1) { 0f })
                "scale" -> mat.setScale(n.getOrElse(0) { 1f }, n.getOrElse(1) { n.getOrElse(0) { 1f } })
                "rotate" -> if (n.size >= 3) mat.setRotate(n[0], n[1], n[2]) else mat.setRotate(n.getOrElse(0) { 0f })
            }
            // With "translate(5) scale(2)", the point (1,0) is scaled to (2,0) and then moved to
            // (7,0).
            out.preConcat(mat)
        }
        return out
    }
}
