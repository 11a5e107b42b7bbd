/*
 * Drives the Search tab: typed text is sent as a debounced GET /api/search, tapping a result plays
 * it and records it with POST /api/searches, and the recent-search list can replay, queue next,
 * remove one entry or clear all. Seeding goes through the same endpoint before launch, and
 * clearRequests separates those seeded posts from the ones under test.
 */
package app.melvoto.android

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import app.melvoto.android.data.SearchModel
import app.melvoto.android.player.Player
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** Search as you type, and recent searches (on a tall phone, so the mini player does not cover the rows). */
@Config(qualifiers = "w411dp-h2400dp")
class SearchTest : AppTest() {
    /**
     * Reads the id nested under "track" in the last recorded body; a missing key throws through
     * the !! and fails the test.
     */
    private fun rememberedId() = hits("POST", "/api/searches").last().body
        .let { Json.parseToJsonElement(it).jsonObject["track"]!!.jsonObject["id"]!!.jsonPrimitive.content }

    @Test fun typingSearchesPlaysAndShowsErrors() {
        holdPlayer()
        launch()
        tab("Pretraga")
        compose.onNode(hasSetTextAction()).performTextInput("nora")
        idle()
        assertTrue(hits("GET", "/api/search").isEmpty())   // 350 ms debounce
        until { shown("Glass Hours") && shown("Late Night Mix") }
        // single() means the four typed letters caused one search, not one per keystroke.
        assertEquals("nora", hits("GET", "/api/search").single().param("q"))
        compose.onNodeWithText("Glass Hours").performScrollTo().performClick()
        until { Player.current?.id == "nv-glass-hours" && hits("POST", "/api/searches").isNotEmpty() }
        assertEquals("nv-glass-hours", rememberedId())
        compose.onNodeWithText("Late Night Mix").performScrollTo().performClick()
        // Tapping the long mix starts at index 0, with the next mix of that result list queued
        // behind it.
        until { Player.index == 0 && Player.queue.take(2).map { it.id } == listOf("nv-late-night-mix", "nv-sunrise-mix") }
        server.failNext("/api/search", 500, "x")
        compose.onNode(hasSetTextAction()).performTextReplacement("mila")
        // The failing search shows the raw error body "x".
        until { exact("x") }
    }

    @Test fun recentSearchesReplayRemoveSwipeAndClear() {
        call("POST", "/api/searches", """{"track":{"id":"mr-beton"}}""")
        call("POST", "/api/searches", """{"track":{"id":"dp-afterglow"}}""")
        holdPlayer()
        launch()
        tab("Pretraga")
        until { shown("Afterglow") && shown("Beton i cveće") }
        // Cleared so the POST /api/searches checked next comes from the tap, not from the two
        // seeding calls.
        server.clearRequests()
        compose.onNodeWithText("Afterglow").performClick()
        until { Player.current?.id == "dp-afterglow" && hits("POST", "/api/searches").isNotEmpty() }
        assertEquals("dp-afterglow", rememberedId())
        compose.onNodeWithText("Beton i cveće").performTouchInput { swipeRight() }
        // Swiping a recent row right queues that track directly after the one playing.
        until { Player.queue.getOrNull(Player.index + 1)?.id == "mr-beton" }
        // Index 1 is the Beton i cveće row, as the key t:mr-beton awaited below shows.
        compose.onAllNodesWithContentDescription("Ukloni iz nedavnih pretraga")[1].performClick()
        until { hits("DELETE", "/api/searches").any { it.param("key") == "t:mr-beton" } }
        assertFalse(shown("Beton i cveće"))
        compose.onNodeWithContentDescription("Obriši sve nedavne pretrage").performClick()
        // Clearing all sends a DELETE with no query, after which the empty-state prompt shows.
        until { hits("DELETE", "/api/searches").any { it.query.isEmpty() } && shown("Šta sad slušamo?") }
        assertTrue(SearchModel.recent.isEmpty())
    }
}
