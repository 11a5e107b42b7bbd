/*
 * Checks the ways the system hands work to the app: custom-scheme view links, play-from-search
 * voice intents, shared text, the media session and its activity, the home-screen widget and an
 * expired-login notification. The first intent goes in through launch, and later ones reach the
 * running activity through onNewIntent. Autoplay is turned off first, so the queue holds only what
 * an intent asked for. Results are read from the player queue, recorded server requests, shared
 * preferences and Robolectric shadows.
 */
package app.melvoto.android

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.SearchManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.glance.appwidget.compose
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.melvoto.android.data.Library
import app.melvoto.android.player.Player
import app.melvoto.android.ui.Ui
import app.melvoto.android.widget.MelvotoWidget
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture

/** melvoto:// links, voice search, shared links, the media session, the widget, the login-expired notice. */
class SystemTest : AppTest() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private fun intent(action: String) = Intent(app, MainActivity::class.java).setAction(action)
    private fun link(s: String) = intent(Intent.ACTION_VIEW).setData(Uri.parse("melvoto://$s"))
    private fun voice(q: String) = intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, q)
    private fun share(text: String) = intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    private val ids get() = Player.queue.map { it.id }
    /**
     * Counts only the search requests whose q equals the query, so other searches don't change the
     * number.
     */
    private fun searched(q: String) = hits("GET", "/api/search").count { it.param("q") == q }

    /**
     * Under Robolectric a track plays through in moments; with radio off the queue holds exactly what
     * was asked for and the last track stays current.
     */
    private fun start(i: Intent? = null) { Player.changeAutoplay(false); launch(intent = i) }

    /** A later intent reaches the running singleTop activity through onNewIntent, as the system delivers it. */
    private fun deliver(i: Intent) {
        // The !! means deliver works only after a start that produced a scenario.
        scenario!!.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, i) }
        idle()
    }

    /** Puts state into the stand-in for user tata before the app starts. */
    private fun seed(method: String, path: String, body: String) { call(method, path, body); server.clearRequests() }

    @Test fun linksPlayWhatTheyName() {
        val liked = listOf("cl-ember-road", "nv-glass-hours", "mr-beton")
        // The server puts each like at the front, so liking in reverse order leaves the server's
        // list equal to liked as written.
        liked.reversed().forEach { seed("PUT", "/api/liked", """{"id":"$it"}""") }
        val info = app.packageManager.getActivityInfo(ComponentName(app, MainActivity::class.java), 0)
        // The activity must be singleTop, otherwise later links would open new activities instead
        // of arriving through onNewIntent as deliver simulates.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode)
        start(link("play/liked"))
        until { ids == liked }
        until { shown("Sada svira") }
        deliver(link("play/mix"))
        // The mix link plays the first mix's tracks, so the check waits until the mixes have
        // loaded.
        until { Library.mixes.isNotEmpty() && ids == Library.mixes.first().tracks.map { it.id } }
        deliver(link("search?q=tramvaj"))
        until { ids == listOf("mr-tramvaj") }
        // Exactly one search request shows the link did not search twice.
        assertEquals(1, searched("tramvaj"))
        Player.stopAndClear()
        deliver(link("resume"))                       // nothing loaded → the saved queue comes back
        until { ids == listOf("mr-tramvaj") }
        // Clearing the flag first proves that the shuffle link itself opens the now-playing view.
        Ui.showNowPlaying = false
        deliver(link("shuffle/liked"))
        // Shuffle order is random, so the queue is compared sorted.
        until { Player.shuffle && ids.sorted() == liked.sorted() && Ui.showNowPlaying }
    }

    @Test fun voiceSearchPlaysALikedMatchElseTheFirstHit() {
        seed("PUT", "/api/liked", """{"id":"nv-glass-hours"}""")
        start(voice("nepoznato"))
        until { searched("nepoznato") == 1 && Library.liked.isNotEmpty() }
        idle(300)
        assertNull(Player.current)                    // the stand-in has no hit for "nepoznato"
        deliver(voice("tramvaj"))
        until { ids == listOf("mr-tramvaj") }         // first hit of GET /api/search?q=tramvaj
        deliver(voice("glass"))
        until { ids == listOf("nv-glass-hours") }
        // A liked track that matches the query plays without any search request being sent.
        assertEquals(0, searched("glass"))
    }

    @Test fun sharedPlaylistLinkImports() {
        val url = "https://open.spotify.com/playlist/37i9dQZF1DX4sWSpwq3LiO"
        start(share("Slušaj ovo: $url"))
        until { hits("POST", "/api/import").isNotEmpty() }
        // single() also asserts that only one import was posted.
        val body = Json.parseToJsonElement(hits("POST", "/api/import").single().body).jsonObject
        assertEquals(url, body["url"]!!.jsonPrimitive.content)
        until { shown("Večernja vožnja") }
        deliver(share("samo tekst"))
        until { shown("To nije link plejliste") }
        // The plain text holds no link, so the app refuses it without sending a request.
        assertEquals(1, hits("POST", "/api/import").size)
    }

    @Test fun sessionRunsOnThePlayerAndItsActivityOpensNowPlaying() {
        start(link("search?q=tramvaj"))
        until { ids == listOf("mr-tramvaj") && service!!.sessions.isNotEmpty() }
        val session = service!!.sessions.single()
        // The session must wrap the very same player object that Player.exo holds.
        assertSame(Player.exo, session.player)
        // The intent saved in the session activity's PendingIntent is delivered as a tap on the
        // session would deliver it.
        val tap = shadowOf(session.sessionActivity).savedIntent
        assertFalse(shown("Sada svira"))
        deliver(tap)
        until { shown("Sada svira") }
    }

    @Test fun widgetShowsTheTrackThatStarted() {
        start(voice("tramvaj"))
        until { ids == listOf("mr-tramvaj") }
        val t = Player.current!!
        // The started track must have written its title and artist into the "melvoto_widget"
        // preferences.
        val prefs = app.getSharedPreferences("melvoto_widget", 0)
        assertEquals(t.title to t.artist, prefs.getString("title", null) to prefs.getString("artist", null))
        // compose() hops threads internally: run it off the main thread and keep the main looper going.
        val views = CompletableFuture.supplyAsync { runBlocking { MelvotoWidget().compose(app) } }
        // The render gets up to 15 seconds.
        until(15_000) { views.isDone }
        val texts = mutableListOf<String>()
        fun walk(v: View) { if (v is TextView) texts += v.text.toString(); if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        // RemoteViews.apply inflates the layout into real views under a throwaway FrameLayout
        // parent, so their texts can be collected.
        walk((views.get() as RemoteViews).apply(app, FrameLayout(app)))
        assertTrue(texts.toString(), t.title in texts && t.artist in texts)
    }

    @Test fun expiredLoginNotifiesOnceAndShowsTheBanner() {
        server.expired = true
        // Granting POST_NOTIFICATIONS lets the app post the notice where the platform requires
        // that permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        start()
        until { shown("Nove pesme trenutno ne mogu da se učitaju") }
        // single() asserts that the notice was posted once, not once per failing request.
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Nove pesme trenutno ne mogu da se učitaju", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }
}
