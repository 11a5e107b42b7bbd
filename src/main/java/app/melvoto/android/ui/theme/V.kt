package app.melvoto.android.ui.theme

import androidx.compose.ui.graphics.Color

// Colour tokens. Under Old Money most hues turn white and the inks and
// accents come from Mini.
object V {
    val white = Color(0xFFFFFFFF)

    // Whether the Old Money look is active.
    private val om get() = Look.oldMoney
    /**
     * These are getters, so each read follows the current Look.oldMoney; a cached copy would not.
     */
    val sky: Color get() = if (om) Color.White else Color(0xFF87CEEB)
    val green: Color get() = if (om) Color.White else Color(0xFF90EE90)

    val mustard: Color get() = if (om) Color.White else Color(0xFFFFDB58)

    val coral: Color get() = if (om) Color.White else Color(0xFFFF7A5C)
    val lavender: Color get() = if (om) Color.White else Color(0xFFE3DFF2)

    val violet: Color get() = if (om) Color.White else Color(0xFFB9AEEB)

    // Under Old Money the accent is Mini's red.
    val teal: Color get() = if (om) Mini.red else Color(0xFF004643)
    val ink: Color get() = if (om) Mini.ink else Color(0xFF141414)
    val subtext: Color get() = if (om) Mini.quiet else Color(0xFF56516B)
    val faint: Color get() = Color(if (om) 0xFF6B7D90 else 0xFF8E89A3)
    val elevated: Color get() = if (om) Mini.tint else Color(0xFFF4F1FB)
    val hot: Color get() = if (om) Mini.red else Color(0xFFFF7A5C)

    // Palette that field() picks from.
    val fields: List<Color> get() = if (om) {
        listOf(Mini.sky, Color.White, Mini.tint)
    } else {
        listOf(sky, green, mustard, coral, violet)
    }

    // Stable pick from fields using a non-negative 31-multiplier string hash.
    fun field(id: String): Color {
        var h = 0
        // Masking to 31 bits on every step keeps h non-negative, so % gives a valid index. For
        // "ab": 97·31 + 98 = 3105, and 3105 % 5 = 0, which is the first entry.
        for (c in id) h = (h * 31 + c.code) and 0x7fffffff
        return fields[h % fields.size]
    }

    // Per-tab identity fill.
    fun tabColor(tab: Int): Color = when (tab) {
        // Tab 0 and any unlisted tab fall back to sky.
        1 -> green; 2 -> coral; 3 -> mustard; else -> sky
    }
}
