/*
 * Assembles SVG markup as Kotlin strings and passes each string to a VectorDrawing held in a lazy
 * property of a singleton. Repeated shapes such as leaves, hatch strokes, pillar ticks, scattered
 * dashes and balusters come from ranges or lists and are spliced into element lists or path data
 * through string templates. Fixed shapes are written out literally. The laurel and balustrade
 * builders take their colour as a string, so one builder serves several properties. The builders
 * share no state, so they can run in any order.
 */
package app.melvoto.android.ui.theme

import app.melvoto.android.ui.components.VectorDrawing

/**
 * Line-art SVG drawings for the Old Money look: the villa skyline, the laurel
 * wreath in ink and white, and the sky-coloured balustrade. Each drawing is
 * built lazily on first use.
 */
object OldMoneyArt {

    /** Villa skyline. */
    val villa: VectorDrawing by lazy { VectorDrawing(villaSvg()) }

    /**
     * Both laurels call laurelSvg and differ only in the fill string. Each lazy runs the builder
     * on its own, so using both builds the leaf markup twice.
     */
    val laurelInk: VectorDrawing by lazy { VectorDrawing(laurelSvg("#3F628F")) }
    val laurelWhite: VectorDrawing by lazy { VectorDrawing(laurelSvg("#FFFFFF")) }

    /** Sky-coloured balustrade. */
    val balustradeSky: VectorDrawing by lazy { VectorDrawing(balustradeSvg("#B9D3EA")) }

    /**
     * The colour c goes into the fill attribute unchanged, with no check. Right-side leaves mirror
     * the left about x = 30 with angles summing to 360; for example, 26.4 and 210 pair with 33.6
     * and 150.
     */
    private fun laurelSvg(c: String): String {
        // 12 leaves: six up the left side, mirrored up the right. Each entry is
        // (centre x, centre y, rotation in degrees).
        val leaves = listOf(
            Triple(26.4, 50.7, 210), Triple(18.3, 47.4, 234), Triple(12.2, 41.1, 258),
            Triple(9.2, 32.9, 282), Triple(9.8, 24.2, 306), Triple(13.9, 16.5, 330),
            Triple(33.6, 50.7, 150), Triple(41.7, 47.4, 126), Triple(47.8, 41.1, 102),
            Triple(50.8, 32.9, 78), Triple(50.2, 24.2, 54), Triple(46.1, 16.5, 30),
        )
        // rotate takes the leaf's own centre, so each ellipse tilts in place. The first leaf
        // becomes `<ellipse cx="26.4" cy="50.7" rx="2.1" ry="4.8" transform="rotate(210 26.4
        // 50.7)"/>`.
        val nodes = leaves.joinToString("") { (x, y, a) ->
            """<ellipse cx="$x" cy="$y" rx="2.1" ry="4.8" transform="rotate($a $x $y)"/>"""
        }
        // The group's stroke="none" makes the leaves solid shapes with no outline.
        return """<svg><g fill="$c" stroke="none">$nodes</g></svg>"""
    }

    /**
     * The range 12 until 310 step 7 gives 43 strokes, from 12 to 306. Each relative curve pair
     * runs from y 137.5 to 146.5 and ends at its starting x, so it stays between the ground lines
     * at 136 and 148.
     */
    private fun villaSvg(): String {
        // Wavy hatch strokes along the ground band.
        val hatch = (12 until 310 step 7).joinToString(" ") { x ->
            "M$x 137.5c-1.6 1.6-1.6 3.2 0 4.2c1.6 1.2 1.6 3 0 4.8"
        }
        // The two ranges give 15 x values each (51..107 and 213..269). That makes 30 ticks from y
        // 56 to 63, between the wing cornice lines drawn at those heights. An empty separator
        // works because every piece starts with M.
        val pillars = ((51 until 110 step 4) + (213 until 272 step 4))
            .joinToString("") { x -> "M$x 56v7" }
        // Short slanted dashes at fixed positions, alternating direction.
        val scatter = listOf(
            81 to 151, 56 to 151, 285 to 156, 77 to 154, 62 to 151, 288 to 157, 250 to 152, 198 to 156,
            274 to 151, 212 to 154, 152 to 151, 270 to 154, 190 to 153, 102 to 157, 24 to 155, 170 to 154,
            309 to 152, 71 to 155, 117 to 156, 178 to 157, 28 to 152, 195 to 152, 219 to 157, 230 to 158,
            97 to 158, 133 to 158, 255 to 152, 143 to 151, 299 to 153, 119 to 152, 213 to 151, 157 to 152,
            47 to 154, 83 to 153, 136 to 152, 259 to 154,
        ).mapIndexed { i, (a, b) -> "M$a ${b}l${if (i % 2 == 0) -1 else 1} -3" }
            .joinToString(" ")
        // SVG paints in document order, so white-filled shapes hide only what is listed before
        // them, and reordering elements changes what shows. Scatter dashes lean by index parity:
        // index 0 gives "M81 151l-1 -3" and index 1 gives "M56 151l1 -3".
        return """
<svg><g fill="none" stroke="#3F628F" stroke-width="1" stroke-linejoin="round" stroke-linecap="round">
<path d="M22 128C15 104 16 74 23 46C30 74 31 104 25 128Z" fill="#DCE7F3"/>
<path d="M23 56l-3 6M24 66l-4 7M24 78l-5 8M25 90l-5 9M25 103l-5 9M25 115l-4 8" stroke-width="0.7"/>
<path d="M38 128C33 110 34 90 39 72C44 90 45 110 41 128Z" fill="#DCE7F3"/>
<path d="M299 128C292 102 293 72 300 44C307 72 308 102 302 128Z" fill="#DCE7F3"/>
<path d="M300 54l3 6M300 64l4 7M300 76l5 8M301 88l5 9M301 101l5 9M302 114l4 8" stroke-width="0.7"/>
<g fill="#D2042D" stroke="#9E0322" stroke-width="0.8"><circle cx="279" cy="62" r="12"/><circle cx="266" cy="70" r="10"/><circle cx="288" cy="74" r="11"/><circle cx="275" cy="80" r="11"/></g>
<path d="M276 90V124"/>
<rect x="48" y="66" width="62" height="56" fill="#FFFFFF"/>
<rect x="210" y="66" width="62" height="56" fill="#FFFFFF"/>
<path d="M45 66H113M45 63H113M207 66H275M207 63H275"/>
<path d="M48 56H110M210 56H272"/>
<path d="$pillars" stroke-width="0.7"/>
<g fill="#E8EFF7"><path d="M56 108V87a5 5 0 0 1 10 0V108Z"/><path d="M74 108V87a5 5 0 0 1 10 0V108Z"/><path d="M92 108V87a5 5 0 0 1 10 0V108Z"/><path d="M218 108V87a5 5 0 0 1 10 0V108Z"/><path d="M236 108V87a5 5 0 0 1 10 0V108Z"/><path d="M254 108V87a5 5 0 0 1 10 0V108Z"/></g>
<path d="M61 84V108M79 84V108M97 84V108M223 84V108M241 84V108M259 84V108M56 96H66M74 96H84M92 96H102M218 96H228M236 96H246M254 96H264" stroke-width="0.6"/>
<g fill="#D2042D" stroke="#D2042D"><path d="M53 78H69L71 84H51Z"/><path d="M51 84q2.5 3 5 0q2.5 3 5 0q2.5 3 5 0q2.5 3 5 0Z"/><path d="M89 78H105L107 84H87Z"/><path d="M87 84q2.5 3 5 0q2.5 3 5 0q2.5 3 5 0q2.5 3 5 0Z"/><path d="M233 78H249L251 84H231Z"/><path d="M231 84q2.5 3 5 0q2.5 3 5 0q2.5 3 5 0q2.5 3 5 0Z"/></g>
<rect x="110" y="56" width="100" height="66" fill="#FFFFFF"/>
<path d="M104 52L160 29L216 52Z" fill="#FFFFFF"/>
<path d="M115 49L160 34L205 49"/>
<circle cx="160" cy="43" r="3.2"/>
<rect x="106" y="52" width="108" height="6" fill="#E8EFF7"/>
<g fill="#FFFFFF"><rect x="118" y="58" width="6" height="54"/><rect x="134" y="58" width="6" height="54"/><rect x="180" y="58" width="6" height="54"/><rect x="196" y="58" width="6" height="54"/></g>
<path d="M116.5 61H125.5M132.5 61H141.5M178.5 61H187.5M194.5 61H203.5M116.5 110H125.5M132.5 110H141.5M178.5 110H187.5M194.5 110H203.5" stroke-width="0.8"/>
<path d="M121 62V109M137 62V109M183 62V109M199 62V109" stroke-width="0.4"/>
<path d="M151 112V93a9 9 0 0 1 18 0V112Z" fill="#E8EFF7"/>
<path d="M160 84V112" stroke-width="0.6"/>
<path d="M100 116H220M96 120H224M92 124H228M88 128H232"/>
<path d="M6 128H314"/>
<path d="M6 136H314M6 148H314" stroke-width="1.1"/>
<path d="$hatch" stroke-width="0.9"/>
<path d="M58 136l-3-6h10l-3 6Z M262 136l-3-6h10l-3 6Z" fill="#FFFFFF"/>
<g fill="#D2042D" stroke="none"><circle cx="57" cy="127" r="2"/><circle cx="61" cy="126" r="2.2"/><circle cx="64" cy="128" r="1.8"/><circle cx="261" cy="127" r="2"/><circle cx="265" cy="126" r="2.2"/><circle cx="268" cy="128" r="1.8"/></g>
<path d="$scatter" stroke-width="0.6"/>
</g></svg>"""
    }

    /**
     * The colour c goes into the stroke attribute, and fill is none.
     */
    private fun balustradeSvg(c: String): String {
        // This range gives 38 balusters, at x = 8, 17, …, 341.
        val xs = 8 until 346 step 9
        // Each baluster starts at y 5 and its relative curves end at y 11.2, 18.2 and 20.8. Every
        // curve returns to its starting x, so each baluster stands upright between the rails at
        // 3.5 and 22.5.
        val balusters = xs.joinToString(" ") { x ->
            "M$x 5c-2.4 2.4-2.4 4.6 0 6.2c2.4 1.8 2.4 4.4 0 7c-.6.7-.6 1.6 0 2.6"
        }
        // The rails span x 4 to 346, which covers every baluster x.
        return """<svg><g fill="none" stroke="$c" stroke-width="1.2" stroke-linecap="round">""" +
            """<path d="M4 3.5H346M4 22.5H346"/>""" +
            """<path d="$balusters"/>""" +
            "</g></svg>"
    }
}
