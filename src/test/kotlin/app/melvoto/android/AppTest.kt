package app.melvoto.android

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import app.melvoto.android.player.PlaybackService
import org.robolectric.Robolectric
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.test.core.app.ActivityScenario
import app.melvoto.android.data.Prefs
import app.melvoto.android.player.Player
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import app.melvoto.android.ui.Ui
import androidx.compose.runtime.snapshots.Snapshot
import app.melvoto.android.ui.signOutEverywhere
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StandInServer
import java.time.Duration

/** Runs the app as it joins itself (manifest, MelvotoApp, MainActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    // The v2 rule (StandardTestDispatcher) resumes effects on the main thread, where ExoPlayer lives, as on a device.
    @get:Rule val compose = createEmptyComposeRule()
    lateinit var server: StandInServer
    var scenario: ActivityScenario<MainActivity>? = null
    var service: PlaybackService? = null

    /** Every toast the app showed, in order (Root clears a toast after a while). */
    val toasts = mutableListOf<String>()
    private val toastWatch = Snapshot.registerApplyObserver { _, _ -> Ui.toast?.let { if (toasts.lastOrNull() != it) toasts += it } }

    @Before fun startServer() { server = StandInServer(seed = false).also { it.start() } }

    /** Swaps in a stand-in seeded with tata's history (liked songs, plays, searches, playlists). */
    fun seeded() { server.stop(); server = StandInServer(seed = true).also { it.start() } }

    @After fun tearDown() {
        signOutEverywhere()
        scenario?.close()
        service?.onDestroy()
        server.stop()
        toastWatch.dispose()
    }

    /**
     * Robolectric's audio sink drains at once: exo holds at the end of each item and no radio batch is fetched,
     * so the queue and the current track stay as the app set them. Call before [launch].
     */
    fun holdPlayer() { Player.exo.pauseAtEndOfMediaItems = true; Player.changeAutoplay(false) }

    fun launch(signedIn: Boolean = true, intent: Intent? = null) {
        if (signedIn) { Prefs.serverURL = server.url; Prefs.signIn("t1", "tata") }
        // The host binds MainActivity's MediaController to the real PlaybackService.
        val app = ApplicationProvider.getApplicationContext<Application>()
        val name = ComponentName(app, PlaybackService::class.java)
        service = Robolectric.buildService(PlaybackService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(name, service!!.onBind(Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(name)))
        scenario = if (intent == null) ActivityScenario.launch(MainActivity::class.java) else ActivityScenario.launch(intent)
        idle()
    }

    /** Lets the main looper and the server calls run for [ms] of fake time. */
    fun idle(ms: Long = 50) {
        repeat(4) {
            compose.mainClock.advanceTimeBy(ms / 4 + 1)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 4 + 1)); Thread.sleep(15)
        }
    }

    /** Idles until [cond] holds (real server round trips need real time), failing after [timeoutMs]. */
    fun until(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            idle(20)
        }
    }

    /** [until], letting Compose run its frames and effects on every round. */
    fun settle(timeoutMs: Long = 20_000, cond: () -> Boolean) = until(timeoutMs) { compose.waitForIdle(); cond() }

    /** Calls the stand-in as tata (token t1), as the app would; returns the answer's body. */
    fun call(method: String, path: String, body: String? = null): String = OkHttpClient().newCall(
        Request.Builder().url(server.url + path).header("Authorization", "Bearer t1")
            .method(method, body?.toRequestBody("application/json".toMediaType())).build(),
    ).execute().use { check(it.isSuccessful) { "${it.code} from $method $path" }; it.body!!.string() }

    /** Likes [ids] so that the served list has them in this order. */
    fun like(vararg ids: String) = ids.reversed().forEach { call("PUT", "/api/liked", """{"id":"$it"}""") }

    /** Makes a playlist holding [ids]; returns its id. */
    fun playlist(name: String, vararg ids: String): Int {
        val id = Json.parseToJsonElement(call("POST", "/api/playlists", """{"name":"$name"}""")).jsonObject["id"]!!.jsonPrimitive.int
        ids.forEach { call("POST", "/api/playlists/$id/tracks", """{"id":"$it"}""") }
        return id
    }

    fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    fun described(label: String) = compose.onAllNodesWithContentDescription(label).fetchSemanticsNodes().isNotEmpty()
    fun hits(method: String, path: String) = server.requests.filter { it.method == method && it.path == path }
}
