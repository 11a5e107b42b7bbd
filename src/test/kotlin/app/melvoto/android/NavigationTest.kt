/*
 * Checks that Back closes layers in order (Settings, then Now Playing over a pushed page, then the
 * pushed page itself) and that re-tapping the active tab empties its stack. State is read from
 * Ui.tab, Ui.stacks and the Ui show flags as well as from the screen.
 */
package app.melvoto.android

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Tabs, Back over pushed pages and layers, re-tapping the active tab. */
class NavigationTest : AppTest() {
    private fun tap(label: String) {
        // Nodes outside a scrollable container make performScrollTo throw, so its error is
        // swallowed; the click goes through the OnClick semantics action.
        compose.onNodeWithContentDescription(label).apply { runCatching { performScrollTo() } }.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }
    /**
     * Back is sent through the activity's OnBackPressedDispatcher on the main thread; launch()
     * must have set scenario first, or the !! throws.
     */
    private fun back() { scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }; compose.waitForIdle() }

    @Test fun tabsBackAndActiveTab() {
        launch()
        tap("Podešavanja"); assertTrue(Ui.showSettings)
        back(); assertFalse(Ui.showSettings)
        tap("Biblioteka"); assertTrue(Ui.tab == 2 && shown("Tvoja\nbiblioteka"))
        tap("Istorija"); assertTrue(Ui.tab == 3 && shown("Istorija slušanja"))
        tap("Biblioteka"); tap("Omiljene pesme")
        assertEquals(listOf<Route>(Route.Liked), Ui.stacks[2].toList())
        assertTrue(shown("Još nema omiljenih pesama"))
        // Now Playing over a pushed page: Back closes the player first and keeps the page.
        Player.play(listOf(Track("nv-glass-hours", "Glass Hours", "Nora Vale", duration = 214))); Player.exo.pause()
        // Waits for the mini player to appear before it is tapped to open Now Playing.
        until { described("Otvori plejer") }
        tap("Otvori plejer"); assertTrue(Ui.showNowPlaying)
        back(); assertFalse(Ui.showNowPlaying)
        assertEquals(listOf<Route>(Route.Liked), Ui.stacks[2].toList())
        back(); assertTrue(Ui.stacks[2].isEmpty() && shown("Tvoja\nbiblioteka"))
        assertFalse(shown("Još nema omiljenih pesama"))
        tap("Preuzeto"); assertEquals(listOf<Route>(Route.Downloaded), Ui.stacks[2].toList())
        // Tapping the tab that is already active, with Downloaded pushed, pops stacks[2] back to
        // the library root.
        tap("Biblioteka"); assertTrue(Ui.tab == 2 && Ui.stacks[2].isEmpty())
        assertFalse(shown("Još nema preuzetih pesama"))
    }
}
