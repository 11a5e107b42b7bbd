package app.melvoto.android.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.melvoto.android.data.Prefs

/**
 * The one look in use, observed by composition so a switch repaints at once.
 * The choice is kept in Prefs under "theme".
 */
object Look {
    private var oldMoneyState by mutableStateOf(false)

    private fun setOldMoney(value: Boolean) {
        oldMoneyState = value
    }

    val oldMoney: Boolean get() = oldMoneyState

    /**
     * Any stored value other than "oldmoney", including a missing one, loads as brutal.
     */
    fun load() = setOldMoney(Prefs.string("theme", "brutal") == "oldmoney")

    /**
     * Updates the observed state first so the repaint happens, then persists the matching string.
     */
    fun use(old: Boolean) {
        setOldMoney(old)
        Prefs.putString("theme", if (old) "oldmoney" else "brutal")
    }
}
