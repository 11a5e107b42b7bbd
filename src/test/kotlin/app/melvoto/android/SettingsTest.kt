/*
 * Opens Settings from a launched app and checks that each edit reaches Prefs, Player or Look, and
 * that Home shows it once Settings is closed. These singletons outlive the test, so @After puts
 * back the greeting, the crossfade and the look.
 */
package app.melvoto.android

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import app.melvoto.android.data.Library
import app.melvoto.android.data.Prefs
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.theme.Look
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.annotation.Config

/** Settings, looks, and signing out from Settings. */
@Config(qualifiers = "w411dp-h891dp")   // a phone-sized screen (Robolectric's default is 320×470 dp)
class SettingsTest : AppTest() {
    /** Prefs, Player and Look outlive the test: put back what the tests change. */
    @After fun resetSettings() {
        // Restores the greeting from Prefs' own defaults, crossfade 0 and the default look.
        Prefs.setGreeting(Prefs.GREET1, Prefs.GREET2, Prefs.GREET_BUBBLE); Player.changeCrossfade(0.0); Look.use(false)
    }
    private fun tap(label: String) = compose.onNodeWithContentDescription(label).performClick()
    /**
     * "Miksevi na početnoj" is the sign that the Settings sheet has come up.
     */
    private fun openSettings() { launch(); tap("Podešavanja"); until { shown("Miksevi na početnoj") } }
    /** "Zatvori" scrolls away with the list: bring it back into view, tap it and wait for Settings to close. */
    private fun closeSettings() { compose.onNodeWithContentDescription("Zatvori").performScrollTo().performClick(); until { !Ui.showSettings } }
    /**
     * Matches the text field by its current value, so it has to be looked up before that text
     * changes.
     */
    private fun field(value: String) = compose.onNode(hasSetTextAction() and hasText(value))

    @Test fun greetingMixTermAndCrossfadePersist() {
        openSettings()
        field("Pozdrav,").performTextReplacement("Zdravo")
        // The greeting is saved to Prefs as soon as it is replaced.
        until { Prefs.greetLine1 == "Zdravo" }
        field(Library.homeMixQuery).performTextReplacement("sava")
        idle(300)
        // 300 ms after the edit no long-mix request carries the new term yet, so the change is
        // held back at least that long.
        assertTrue(hits("GET", "/api/longmixes").none { it.param("q") == "sava" })
        until { hits("GET", "/api/longmixes").any { it.param("q") == "sava" } }
        // The term is stored under the homeMixQuery key.
        assertEquals("sava", Prefs.string("homeMixQuery", ""))
        compose.onNodeWithText("Ponavljanje").performScrollTo()   // a pill's own performScrollTo only moves its horizontal row
        compose.onNodeWithText("6s").performClick()
        // Choosing the 6s pill sets both the player and the stored crossfade.
        until { Player.crossfade == 6.0 }
        assertEquals(6.0, Prefs.double("crossfade", 0.0), 0.0)
        // Home shows the first greeting line in capitals, so "Zdravo" appears as "ZDRAVO".
        closeSettings(); until { shown("ZDRAVO") }
    }

    @Test fun switchingTheLookRepaintsHomeAndPersists() {
        openSettings()
        compose.onNodeWithContentDescription("Old Money").performScrollTo().performClick()
        until { Look.oldMoney }
        // The chosen look is stored under theme as "oldmoney", and as "brutal" after switching
        // back below.
        assertEquals("oldmoney", Prefs.string("theme", ""))
        closeSettings(); until { shown("Kolekcija") }
        // The other look's Home has no "Tvoje stvari" section.
        assertFalse(shown("Tvoje stvari"))
        tap("Podešavanja"); until { shown("Miksevi na početnoj") }
        compose.onNodeWithContentDescription("Brutal").performScrollTo().performClick()
        until { !Look.oldMoney }
        assertEquals("brutal", Prefs.string("theme", ""))
        closeSettings(); until { shown("Tvoje stvari") && !shown("Kolekcija") }
    }

    @Test fun signOutByHandFromSettings() {
        openSettings()
        Player.play(listOf(Track("nv-glass-hours", "Glass Hours", "Nora Vale", duration = 214))); Player.exo.pause()
        compose.onNodeWithText("Odjavi se").performScrollTo().performClick()
        until { shown("Odjaviti se?") }
        compose.onNodeWithText("Otkaži").performClick(); until { !shown("Odjaviti se?") }
        // Cancelling leaves the session and its token t1 in place.
        assertEquals("t1", Prefs.token)
        compose.onNodeWithText("Odjavi se").performClick()
        until { shown("Odjaviti se?") }
        // Clicks the dialog's button, since the Settings row with the same text is still on
        // screen.
        compose.onNode(hasText("Odjavi se") and hasAnyAncestor(isDialog())).performClick()
        until { shown("Prijava") }
        // Signing out clears the token and empties the player queue filled above.
        assertTrue(Prefs.token.isBlank())
        assertTrue(Player.queue.isEmpty())
    }
}
