package app.melvoto.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.theme.Look
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

/** Base of the library, playlist and collection tests: a tall screen, seeding as tata, taps. */
@Config(qualifiers = "h2400dp")
abstract class LibraryAppTest : AppTest() {

    /** Process-wide state that signing out leaves behind (Ui.reset keeps sheets and the toast). */
    @After fun plainLook() {
        Look.use(false); Player.changeShuffle(false)
        Ui.toast = null; Ui.showImport = false; Ui.showNewPlaylist = false; Ui.pickPlaylistFor = null
    }


    /** Taps the one node showing [text] (waits while a closing page or menu still shows it too). */
    fun tap(text: String) {
        until { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == 1 }
        compose.onNodeWithText(text).performClick()
    }

    /** Taps the [i]th node described by [label]. */
    fun press(label: String, i: Int = 0) {
        until { compose.onAllNodesWithContentDescription(label).fetchSemanticsNodes().size > i }
        compose.onAllNodesWithContentDescription(label)[i].performClick()
    }

    fun type(text: String) {
        until { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 1 }
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
    }

    fun ids() = Player.queue.map { it.id }
}

/** The library's shelves in both looks, and the listening history by day. */
class LibraryTest : LibraryAppTest() {
    @Test fun shelvesOpenTheirPagesInBothLooks() {
        like("mr-beton")
        val trip = playlist("Putovanje", "nv-paper-moon")
        val gym = playlist("Trening", "dp-afterglow")
        launch()
        press("Biblioteka")
        press("Omiljene pesme")
        settle { hits("GET", "/api/liked").size == 2 && shown("Beton i cveće") }
        press("Nazad")
        press("Putovanje")
        settle { hits("GET", "/api/playlists/$trip").size == 1 && shown("Paper Moon") }
        press("Nazad")
        settle { shown("Tvoja\nbiblioteka") }
        Look.use(true)
        settle { described("Putovanje") && described("Trening") && !shown("Tvoja\nbiblioteka") }
        press("Trening")
        settle { hits("GET", "/api/playlists/$gym").size == 1 && shown("Afterglow") }
    }

    @Test fun historyGroupsByDayRetriesAndReplays() {
        // The seeded stand-in has plays 1, 3, 26 and 50 hours ago, so one of them is always yesterday.
        seeded()
        call("POST", "/api/recent", """{"id":"hp-firewood"}""")
        // The first three GET /api/recent fail: Home's and the session's (so nothing resumes playing: the
        // session effect would call the player off the main thread under the test's effect dispatcher),
        // then History's first try, which it retries.
        server.failNext("/api/recent", 500, "x", times = 3)
        holdPlayer()
        launch()
        press("Istorija")
        settle { hits("GET", "/api/recent").size == 3 }
        compose.mainClock.advanceTimeBy(1600)
        settle { shown("Danas") && shown("Juče") && shown("Snowline") }
        assertEquals(listOf("30", "30", "100", "100"), hits("GET", "/api/recent").map { it.param("limit") })
        tap("Snowline")
        assertEquals("hp-snowline", Player.current?.id)
    }
}
