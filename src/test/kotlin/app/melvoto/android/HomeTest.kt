/*
 * Exercises the Home feed end to end: each test seeds server state, launches the app, then waits
 * for or taps Compose nodes and checks both the screen and the requests the server recorded. Small
 * extension helpers on AppTest wrap the node lookups, and the tab helper idles after switching so
 * the next check sees the new tab. Order matters throughout: server changes made before a load or
 * retry shape what that load returns, and clearRequests resets the request log so later hits
 * checks see only what the tap under test sent.
 */
package app.melvoto.android

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** A node shown with exactly [text]. */
fun AppTest.exact(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/**
 * performScrollTo runs before the click so a row below the fold is brought into view; the lookup
 * fails if no node, or more than one node, has this description.
 */
fun AppTest.tap(label: String) = compose.onNodeWithContentDescription(label).performScrollTo().performClick()

/**
 * Unlike tap, nothing is scrolled; idle() afterwards lets the switch recompose before the caller
 * looks for the new tab's content.
 */
fun AppTest.tab(label: String) = compose.onNodeWithContentDescription(label).performClick().also { idle() }

/** The Home feed, moods, the continue card, rails and tiles (on a tall phone, so the bottom bar does not cover them). */
@Config(qualifiers = "w411dp-h2400dp")
class HomeTest : AppTest() {
    @Test fun feedShowsRailsAndBannersAndRetries() {
        playlist("Putovanje", "mr-tramvaj")
        // Only the first ping fails, so the offline banner appears along with the raw error body
        // "x", and the retry below succeeds.
        server.failNext("/api/ping", 500, "x")
        launch()
        until { shown("Nema veze sa Melvoto serverom") && exact("x") }
        call("POST", "/api/recent", """{"id":"hp-firewood"}""")
        call("POST", "/api/recent", """{"id":"hp-snowline"}""")
        // Set before the retry, so the reloaded feed is the one expected to show the notice that
        // new songs cannot be loaded.
        server.expired = true
        compose.onNodeWithText("Pokušaj ponovo").performScrollTo().performClick()
        until { !shown("Nema veze sa Melvoto serverom") && shown("Tvoje plejliste") && shown("Napravljeno za tebe") }
        assertTrue(shown("POZDRAV,") && shown("Nove pesme trenutno ne mogu da se učitaju"))
        // an item of each rail: a long mix, the older recent track (the continue card shows the newest),
        // the playlist card beside its Your-stuff tile
        assertTrue(shown("Late Night Mix") && shown("Firewood") && shown("Nedavno puštano"))
        // Exactly 2: a third or a missing node would mean the playlist was duplicated in, or
        // dropped from, one of the two sections.
        assertEquals(2, compose.onAllNodesWithContentDescription("Putovanje").fetchSemanticsNodes().size)
    }

    @Test fun moodSearchesAfterDebounce() {
        launch()
        until { described("Balkan") }
        // Tapping a mood switches to the search tab (Ui.tab 1) and fills in the query "balkan
        // hits".
        compose.onNodeWithContentDescription("Balkan").performClick()
        idle()
        assertEquals(1, Ui.tab)
        assertTrue(shown("balkan hits"))
        assertTrue(hits("GET", "/api/search").isEmpty())   // 350 ms debounce
        // Once the debounce expires, the mood's query must reach both the track search and the
        // long-mix search.
        until {
            hits("GET", "/api/search").any { it.param("q") == "balkan hits" } &&
                hits("GET", "/api/longmixes").any { it.param("q") == "balkan hits" }
        }
    }

    @Test fun continueCardPlaysAndOpensNowPlaying() {
        holdPlayer()
        launch()
        until { shown("Tvoje stvari") }
        // holdPlayer before launch keeps anything from starting, so the card tested below is the
        // only source of playback.
        assertNull(Player.current)
        call("POST", "/api/recent", """{"id":"hp-quiet-north"}""")
        tab("Pretraga"); tab("Početna")   // Home reloads recent when it comes back
        until { shown("NASTAVI SLUŠANJE") }
        // Cleared so the POST /api/recent checked next comes from tapping Pusti, not from the
        // seeding call above.
        server.clearRequests()
        tap("Pusti")
        until { Player.current?.id == "hp-quiet-north" && hits("POST", "/api/recent").any { "hp-quiet-north" in it.body } }
        // Tapping the card body rather than its play button opens Now Playing.
        compose.onNodeWithText("NASTAVI SLUŠANJE").performScrollTo().performClick()
        until { shown("Sada svira") }
    }

    @Test fun railItemsPlayOrOpenTheirPage() {
        val pid = playlist("Putovanje", "mr-tramvaj")
        holdPlayer()
        launch()
        until { shown("Tvoje plejliste") && shown("Sunrise Sessions Mix") }
        // Cleared so the GET /api/liked and playlist fetches checked below come from these taps
        // alone.
        server.clearRequests()
        tap("Omiljene")
        until { shown("Omiljene pesme") && hits("GET", "/api/liked").isNotEmpty() }
        tab("Početna")
        // the first "Putovanje" is the Your-stuff tile, the last the rail card
        compose.onAllNodesWithContentDescription("Putovanje").onLast().performScrollTo().performClick()
        until { shown("Tramvaj broj 2") && hits("GET", "/api/playlists/$pid").isNotEmpty() }
        tab("Početna")
        compose.onNodeWithText("Sunrise Sessions Mix").performScrollTo().performClick()
        // Tapping a mix queues the mixes rail from its start and jumps to the tapped one, so
        // Sunrise Sessions Mix lands at index 1 behind Late Night Mix.
        until { Player.index == 1 && Player.queue.take(2).map { it.id } == listOf("nv-late-night-mix", "nv-sunrise-mix") }
    }
}
