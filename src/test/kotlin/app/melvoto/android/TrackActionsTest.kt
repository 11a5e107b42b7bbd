/*
 * Exercises per-track actions in a signed-in session against a seeded server: liking from the mini
 * player, the long-press menu on a card, adding to a playlist from the full player, and
 * downloading with offline fallback. Every test starts from launchSeeded, which waits for a
 * resumed track and loaded recent history. The tests act through content descriptions and menu
 * texts, then check app state together with the requests the server recorded, often by querying
 * the server again.
 */
package app.melvoto.android

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Library
import app.melvoto.android.data.Prefs
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Like, the ⋯ menu, add to a playlist, downloads and offline playback. */
class TrackActionsTest : AppTest() {
    /** Signed-in launch, player held, against a stand-in seeded with tata's history; waits for the resumed track. */
    private fun launchSeeded() {
        seeded(); holdPlayer()
        launch(); settle { Player.current != null && Library.recent.isNotEmpty() }
    }
    /**
     * Scrolling is attempted but may fail; the click goes out as the OnClick action, and waiting
     * for idle lets menus and navigation settle.
     */
    private fun SemanticsNodeInteraction.tap() { runCatching { performScrollTo() }; performSemanticsAction(SemanticsActions.OnClick); compose.waitForIdle() }
    private fun tap(label: String) = compose.onNodeWithContentDescription(label).tap()
    private fun choose(item: String) = compose.onNodeWithText(item).tap()
    private fun menuOfCard(title: String) {
        // Here the scroll is not guarded, so the first card with this title must sit in a
        // scrollable list. The menu opens on a long click.
        compose.onAllNodesWithText(title).onFirst().apply { performScrollTo() }.performSemanticsAction(SemanticsActions.OnLongClick)
        compose.waitForIdle()
    }
    /**
     * Reads liked straight from the server, so a check can tell server state apart from the app's
     * Library copy.
     */
    private fun servedLiked() = call("GET", "/api/liked")

    @Test fun likeAndUnlikeFromTheMiniPlayer() {
        launchSeeded()
        val t = Player.current!!
        tap("Sviđa mi se")
        settle { hits("PUT", "/api/liked").isNotEmpty() }
        assertEquals(t.id, Json.parseToJsonElement(hits("PUT", "/api/liked")[0].body).jsonObject["id"]?.jsonPrimitive?.content)
        // The like is checked both in the app and in the server's answer, where the id appears
        // quoted as a JSON string.
        assertTrue(Library.isLiked(t) && "\"${t.id}\"" in servedLiked())
        // A second tap on the same control undoes the like and sends DELETE /api/liked/{id}.
        tap("Sviđa mi se")
        settle { hits("DELETE", "/api/liked/${t.id}").isNotEmpty() }
        assertFalse(Library.isLiked(t) || "\"${t.id}\"" in servedLiked())
    }

    @Test fun trackMenuActions() {
        launchSeeded()
        // The queue and index are snapshotted to predict where the play-next action inserts.
        val before = Player.queue.map { it.id }; val i = Player.index
        menuOfCard("Neon Tide"); choose("Pusti sledeće")
        // Play-next inserts right after the current index. With before = [a, b] and i = 0, the
        // queue becomes [a, dp-neon-tide, b].
        assertEquals(before.take(i + 1) + "dp-neon-tide" + before.drop(i + 1), Player.queue.map { it.id })
        menuOfCard("Neon Tide"); choose("Dodaj u red")
        // After two additions the queue is two longer, and add-to-queue appends at the end.
        assertEquals(before.size + 2, Player.queue.size); assertEquals("dp-neon-tide", Player.queue.last().id)
        menuOfCard("Neon Tide"); choose("Dodaj u plejlistu")
        assertEquals("dp-neon-tide", Ui.pickPlaylistFor?.id)
        Ui.pickPlaylistFor = null; compose.waitForIdle()
        menuOfCard("Neon Tide"); choose("Idi na izvođača")
        assertEquals(Route.Artist("ar-dusk-parade"), Ui.stacks[Ui.tab].last())
        settle { hits("GET", "/api/artist/ar-dusk-parade").isNotEmpty() }
        tap("Biblioteka"); tap("Omiljene")
        settle { shown("Paper Moon") }
        // The delete request checked below names nv-paper-moon, so the first "Više" must open that
        // track's menu.
        compose.onAllNodesWithContentDescription("Više").onFirst().tap()
        choose("Ukloni iz plejliste")
        // The wait covers both the server request and the app's cached details dropping to two
        // tracks.
        settle { hits("DELETE", "/api/playlists/1/tracks/nv-paper-moon").isNotEmpty() && Library.playlistDetails[1]?.tracks?.size == 2 }
        assertEquals(2, Library.playlists.single().count)
    }

    @Test fun addToPlaylistFromNowPlaying() {
        // A restored queue can hold a track with covers; the stand-in itself never serves them.
        Prefs.saveQueue(listOf(Track("nv-glass-hours", "Glass Hours", "Nora Vale", covers = listOf("a", "b"))), 0)
        launchSeeded()
        assertEquals("nv-glass-hours", Player.current?.id)
        tap("Otvori plejer"); tap("Dodaj u plejlistu")
        settle { shown("Nova plejlista…") }
        // onLast picks the picker's "Omiljene" entry, not an earlier node with the same text.
        compose.onAllNodesWithText("Omiljene").onLast().tap()
        settle { shown("Dodato u Omiljene") && hits("POST", "/api/playlists/1/tracks").isNotEmpty() }
        val body = Json.parseToJsonElement(hits("POST", "/api/playlists/1/tracks").single().body).jsonObject
        assertEquals("nv-glass-hours", body["id"]?.jsonPrimitive?.content)
        // The covers field must be stripped before the track is sent.
        assertFalse("covers" in body)
        // One added track takes the playlist's count from three to four.
        settle { Library.playlists.single().count == 4 }
        assertNull(Ui.pickPlaylistFor)
        assertFalse(shown("Nova plejlista…"))
    }

    @Test fun downloadAndPlayOffline() {
        launchSeeded()
        // A failed download leaves nothing behind and can be tried again.
        server.failNext("/api/stream/dp-neon-tide", 404, "could not load audio")
        menuOfCard("Neon Tide"); choose("Preuzmi")
        // Waiting until the download is no longer running ensures the failure was handled before
        // the check that nothing was stored.
        settle { hits("GET", "/api/stream/dp-neon-tide").isNotEmpty() && !Downloads.isDownloading("dp-neon-tide") }
        assertTrue(Downloads.tracks.isEmpty())
        menuOfCard("Neon Tide"); choose("Preuzmi")
        settle { Downloads.isDownloaded("dp-neon-tide") }
        // Both attempts authenticate the stream with the token as a query parameter.
        assertEquals(listOf("t1", "t1"), hits("GET", "/api/stream/dp-neon-tide").map { it.param("token") })
        assertEquals(listOf("dp-neon-tide"), Downloads.tracks.map { it.id })
        // Offline, a streamed list fails, is retried, then playback falls back to the downloaded song's file.
        tap("Biblioteka"); tap("Omiljene pesme")
        // From here on every request fails, as it would offline.
        server.stop()
        choose("Pusti")
        // Each check first idles for 2500, giving the failing stream and its retry time to run
        // before the fallback is looked for.
        settle { idle(2500); Player.current?.id == "dp-neon-tide" }
        assertEquals("Nema interneta — puštam preuzete pesme.", Player.errorMessage)
        val local = Downloads.localUri("dp-neon-tide")!!
        // The fallback must play a local file URI, and the player's current media item must point
        // at that same URI.
        assertTrue(local.startsWith("file:"))
        assertEquals(local, Player.exo.currentMediaItem?.localConfiguration?.uri.toString())
        tap("Nazad"); tap("Preuzeto")
        settle { shown("Neon Tide") }
        compose.onNodeWithContentDescription("Više").tap()
        choose("Ukloni preuzimanje")
        // Removing the download clears both the list and the local file lookup.
        assertTrue(Downloads.tracks.isEmpty() && Downloads.localUri("dp-neon-tide") == null)
    }
}
