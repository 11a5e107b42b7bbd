package app.melvoto.android

import android.app.Application
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.media3.common.Player.STATE_READY
import androidx.test.core.app.ApplicationProvider
import app.melvoto.android.data.Prefs
import app.melvoto.android.data.Track
import app.melvoto.android.player.Player
import app.melvoto.android.player.RepeatMode
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.signOutEverywhere
import app.melvoto.android.ui.components.VectorDrawing
import app.melvoto.android.ui.components.formatTime
import app.melvoto.android.ui.theme.Look
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

/** The mini player, Now Playing, queue, lyrics, sleep timer and output, autoplay radio. */
@Config(qualifiers = "w411dp-h891dp")   // a phone-sized screen: Now Playing does not scroll
class PlayerTest : AppTest() {
    private fun track(id: String) = Prefs.json.decodeFromJsonElement(Track.serializer(), server.catalogue.track(id)!!.json(server.url))

    /** Signed in with [ids] queued, loaded and paused (the stand-in's tones would otherwise run on). */
    private fun playPaused(vararg ids: String, autoplay: Boolean = false) {
        launch()
        Player.changeAutoplay(autoplay)
        Player.play(ids.map(::track)); Player.exo.pause()
        until { Player.exo.playbackState == STATE_READY && described("Otvori plejer") }
    }
    /** Player, Look and Prefs singletons outlive the test: put back what the tests change. */
    @After fun resetPlayer() {
        Look.use(false); Player.changeShuffle(false); Player.setRepeat(RepeatMode.OFF); Player.setSleepTimer(null); Player.changeAutoplay(true)
    }
    private fun tap(label: String) = compose.onNodeWithContentDescription(label).performClick()
    private fun mini(label: String) = compose.onNode(hasContentDescription(label) and hasAnyAncestor(hasContentDescription("Otvori plejer")))
    /** Taps the mini player's title side (its middle holds the like button). */
    private fun openNowPlaying(title: String = "Sada svira") {
        compose.onNodeWithContentDescription("Otvori plejer").performTouchInput { click(percentOffset(0.15f, 0.4f)) }
        until { shown(title) }
    }

    private fun swipeDown(from: String) {
        compose.onNodeWithText(from).performTouchInput { swipe(center, center + Offset(0f, 300.dp.toPx()), 400) }
        until { !Ui.showNowPlaying }
    }

    @Test fun miniPlayerPlaysPausesSkipsAndOpens() {
        playPaused("nv-glass-hours", "nv-paper-moon", "nv-static-hearts")
        mini("Pusti").performClick(); until { Player.isPlaying }
        mini("Pauza").performClick(); until { !Player.isPlaying }
        mini("Sledeća").performClick(); until { Player.index == 1 }
        Player.exo.pause()
        assertEquals("nv-paper-moon", Player.current?.id)
        openNowPlaying()
    }

    @Test fun nowPlayingSeeksShufflesRepeatsAndSwipesClosed() {
        playPaused("nv-glass-hours", "nv-paper-moon", "nv-static-hearts")
        openNowPlaying()
        tap("Nasumično"); until { Player.shuffle }
        assertEquals("nv-glass-hours", Player.current?.id)
        Player.addToQueue(track("mr-beton"))   // kept when shuffle goes off below
        tap("Ponavljanje"); until { Player.repeatMode == RepeatMode.ALL }
        // The bar sits 6 dp + half its 22 dp above the time labels and spans from "0:00" to the duration.
        val dur = Player.duration
        val start = compose.onNodeWithText(formatTime(0.0)).getBoundsInRoot()
        val end = compose.onNodeWithText(formatTime(dur)).getBoundsInRoot()
        compose.onRoot().performTouchInput {
            click(Offset(((start.left + end.right) / 2).toPx(), (start.top - 17.dp).toPx()))
        }
        until { abs(Player.position - dur / 2) < 1.0 }
        swipeDown("Sada svira")
        // The Old Money deck: same controls, same drag to close.
        Look.use(true); openNowPlaying("SADA SVIRA")
        tap("Nasumično"); until { !Player.shuffle }
        assertEquals(listOf("nv-glass-hours", "nv-paper-moon", "nv-static-hearts", "mr-beton"), Player.queue.map { it.id })
        swipeDown("SADA SVIRA")
        // The mascot's SVG: an odd dash list is repeated and "none" draws solid (the platform rejects both as given).
        VectorDrawing("""<svg><path d="M0 0 H9" stroke="#111" stroke-dasharray="4"/><path d="M0 0 H9" stroke="#111" stroke-dasharray="none"/></svg>""")
    }

    @Test fun queueSheetJumpsAndRemoves() {
        val ids = arrayOf("nv-glass-hours", "nv-paper-moon", "nv-static-hearts")
        playPaused(*ids)
        openNowPlaying()
        tap("Red"); until { shown("Static Hearts") }
        compose.onNodeWithText("Static Hearts").performClick(); until { Player.index == 2 }
        Player.exo.pause()
        Ui.showQueue = false; idle()
        Player.play(ids.map(::track)); Player.exo.pause()
        tap("Red"); until { shown("Paper Moon") }
        compose.onAllNodes(hasContentDescription("Ukloni iz reda"))[0].performClick()   // the first up-next row
        until { Player.queue.size == 2 }
        assertEquals(listOf("nv-glass-hours", "nv-static-hearts"), Player.queue.map { it.id })
    }

    @Test fun lyricsShowSyncedLinesAndSeekOnTap() {
        playPaused("cl-old-bridge")
        openNowPlaying()
        // The sheet loads in a LaunchedEffect. Under the compose test dispatcher its network result resumes on the
        // network thread, which can race a frame on this one and lose the update: hold frames until it has landed.
        compose.mainClock.autoAdvance = false
        tap("Tekst"); compose.mainClock.advanceTimeByFrame()
        while (hits("GET", "/api/lyrics/cl-old-bridge").isEmpty()) Thread.sleep(10)
        Thread.sleep(500)
        compose.mainClock.autoAdvance = true
        until { compose.mainClock.advanceTimeBy(50); shown("Meet me by the old bridge") }
        assertEquals(1, hits("GET", "/api/lyrics/cl-old-bridge").size)
        assertTrue(shown("Where the river bends") && shown("Izvor: Melvoto stand-in"))
        compose.onNodeWithText("Every stone remembers").performClick()   // the third line, at 16 s
        until { Player.position == 16.0 }
    }

    @Test fun sleepTimerArmsAndCancelsAndOutputPickerIsCalled() {
        playPaused("nv-glass-hours")
        openNowPlaying()
        tap("Tajmer za spavanje"); compose.onNodeWithText("15 min").performClick()
        until { Player.sleepAt != null }
        assertTrue(abs(Player.sleepAt!! - System.currentTimeMillis() - 15 * 60_000L) < 60_000L)
        tap("Tajmer za spavanje"); compose.onNodeWithText("Na kraju pesme").performClick()
        until { Player.stopAfterSong }
        assertNull(Player.sleepAt)
        tap("Tajmer za spavanje"); compose.onNodeWithText("Isključi").performClick()
        until { !Player.stopAfterSong }
        assertNull(Player.sleepAt)
        tap("Izaberi gde se pušta zvuk"); idle()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val sent = shadowOf(app).broadcastIntents.single { it.action == "com.android.systemui.action.LAUNCH_MEDIA_OUTPUT_DIALOG" }
        assertEquals(app.packageName, sent.getStringExtra("package_name"))
    }

    @Test fun autoplayAppendsRadioAtTheEndOfTheQueue() {
        launch()
        // A radio fetch still retrying at sign-out (unknown seed: 404) must neither fill the cleared queue
        // nor hold back the next session's radio.
        Player.play(listOf(Track("x", "X", "Y"))); until { hits("GET", "/api/radio/x").isNotEmpty() }
        signOutEverywhere(); Prefs.signIn("t1", "tata"); idle(1500)
        assertTrue(Player.queue.isEmpty())
        Player.play(listOf(track("mr-beton"))); Player.exo.pause()
        until { Player.queue.size > 1 }
        val r = hits("GET", "/api/radio/mr-beton").single()
        assertTrue(listOf("seeds", "avoid", "skip", "exclude").all { r.param(it) != null })
        assertEquals("mila ristić", r.param("avoid"))
        assertEquals("mr-beton", r.param("exclude"))
        fun list(k: String) = r.param(k)!!.split(',').filter { it.isNotEmpty() }.toSet()
        val served = server.catalogue.radio(listOf("mr-beton"), list("skip"), list("exclude"), list("avoid")).map { it.id }
        assertEquals(listOf("mr-beton") + served, Player.queue.map { it.id })
    }
}
