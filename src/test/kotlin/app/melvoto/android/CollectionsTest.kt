package app.melvoto.android

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Library
import app.melvoto.android.player.Player
import app.melvoto.android.player.RepeatMode
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.theme.Look
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Collection pages, the Old Money collection header, artist and album pages. */
class CollectionsTest : LibraryAppTest() {
    private val liked = listOf("nv-glass-hours", "mr-beton", "cl-ember-road", "dp-afterglow", "hp-firewood")

    /** On an open collection page: "Pusti" plays [expected] from the start, the third row from there. */
    private fun playsAllThenThird(expected: List<String>) {
        // The button reads "Pauza" while a song of this list plays (the Putovanje step checks that tap).
        if (shown("Pauza")) { Player.exo.pause(); settle { shown("Pusti") } }
        tap("Pusti")
        assertEquals(expected to 0, ids() to Player.index)
        tap(Player.queue[2].title)
        assertEquals(expected to 2, ids() to Player.index)
    }

    @Test fun likedPlaylistDownloadedAndMixPagesPlay() {
        like(*liked.toTypedArray())
        playlist("Putovanje", "nv-paper-moon", "mr-leto", "sb-river-song")
        holdPlayer()
        launch()
        settle { Library.liked.size == 5 }
        Library.liked.take(3).forEach(Downloads::download)
        press("Biblioteka")
        press("Omiljene pesme")
        playsAllThenThird(liked)
        press("Nazad")
        press("Putovanje")
        settle { shown("River Song") }
        playsAllThenThird(listOf("nv-paper-moon", "mr-leto", "sb-river-song"))
        // "Pauza" pauses the third song where it is. It loops meanwhile: the held player would stop at its end.
        Player.exo.pauseAtEndOfMediaItems = false; Player.setRepeat(RepeatMode.ONE)
        settle { if (!Player.isPlaying) Player.exo.play(); shown("Pauza") }
        tap("Pauza")
        assertEquals(listOf("nv-paper-moon", "mr-leto", "sb-river-song") to 2, ids() to Player.index)
        settle { !Player.isPlaying }
        Player.setRepeat(RepeatMode.OFF); holdPlayer()
        press("Nazad")
        settle { Downloads.tracks.size == 3 }
        press("Preuzeto")
        playsAllThenThird(Downloads.tracks.map { it.id })
        press("Početna")
        val mix = Library.mixes.first()
        press(mix.title)
        playsAllThenThird(mix.tracks.map { it.id })
    }

    @Test fun oldMoneyHeaderDownloadsAllPlaysAndShuffles() {
        like(*liked.toTypedArray())
        launch()
        press("Biblioteka")
        press("Omiljene pesme")
        Look.use(true)
        press("Preuzmi sve pesme")
        assertTrue("Preuzimam 5 pesama" in toasts)
        settle { liked.all { id -> hits("GET", "/api/stream/$id").any { it.param("token") == "t1" } } }
        press("Pusti")
        assertEquals(liked to 0, ids() to Player.index)
        settle { Player.isPlaying }
        press("Pauza")
        settle { !Player.isPlaying }
        press("Nasumično isključeno")
        settle { Player.shuffle && described("Nasumično uključeno") }
    }

    @Test fun opensArtistThenAlbum() {
        like("nv-glass-hours", "nv-paper-moon", "nv-static-hearts", "nv-night-swimmer", "nv-low-tide")
        holdPlayer()
        launch()
        press("Biblioteka")
        press("Omiljene pesme")
        tap("Pusti")
        assertEquals("ar-nora-vale", Player.current?.artistId)
        // The mini player's left edge (its artwork): its middle holds the heart.
        compose.onNodeWithContentDescription("Otvori plejer").performTouchInput { click(percentOffset(0.05f, 0.5f)) }
        settle { shown("Sada svira") }
        // The artist capsule on Now Playing (drawn last, over the page row and the mini player).
        compose.onAllNodesWithText("Nora Vale").onLast().performClick()
        settle { hits("GET", "/api/artist/ar-nora-vale").size == 1 && shown("Albumi i singlovi") }
        assertTrue(!Ui.showNowPlaying)
        press("Glass Hours")
        settle { hits("GET", "/api/album/al-glass-hours").size == 1 && shown("Paper Moon") && !shown("Albumi i singlovi") }
    }
}
