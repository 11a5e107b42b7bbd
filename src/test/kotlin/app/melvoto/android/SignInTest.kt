/*
 * Drives the app through Compose UI tests against a local HTTP server. It covers a signed-out
 * launch that sends nothing, and a sign-in that first hits a dead address, then a wrong password,
 * then succeeds. It also covers a signed-in launch whose session requests all carry the saved
 * bearer token, and a token revoked mid-session, which sends the app back to sign-in with its
 * state emptied. The assertions read both the requests the server recorded and the app's Prefs,
 * Library and Player state.
 */
package app.melvoto.android

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.melvoto.android.data.Library
import app.melvoto.android.data.Prefs
import app.melvoto.android.player.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Start, sign in, session load, sign out. */
class SignInTest : AppTest() {
    private fun tap(label: String) {
        // Scrolling may fail, because performScrollTo throws when the node has no scrollable
        // parent, and runCatching swallows that. The click is then sent as the OnClick semantics
        // action rather than as a touch gesture.
        compose.onNodeWithContentDescription(label).apply { runCatching { performScrollTo() } }.performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
    }
    /**
     * Unlike tap, this scroll is not guarded, so the "Prijava" node must sit in a scrollable
     * container. It also uses a real click gesture.
     */
    private fun submit() { compose.onNodeWithContentDescription("Prijava").performScrollTo().performClick() }

    @Test fun startsSignedOutAtSignIn() {
        launch(signedIn = false)
        assertTrue(shown("Prijava") && shown("IDEMO →"))
        // A signed-out start must not ping or preload anything: no request at all may reach the
        // server.
        assertTrue(server.requests.isEmpty())
    }

    @Test fun signsInWithTypedServerAndShowsRefusal() {
        launch(signedIn = false)
        // The fields are used by position: index 0 takes the server address, 1 the username and 2
        // the password, as the inputs below show.
        val fields = compose.onAllNodes(hasSetTextAction())
        // Nothing listens on port 1: a transport failure reads as the generic network message.
        fields[0].performTextClearance(); fields[0].performTextInput("http://127.0.0.1:1")
        fields[1].performTextInput("tata"); fields[2].performTextInput("pogresno")
        submit()
        settle { shown("Nema interneta ili server ne odgovara. Pokušaj ponovo.") }
        // Pointing the first field at the running server turns the same wrong password into a
        // server refusal instead of a transport failure.
        fields[0].performTextClearance(); fields[0].performTextInput(server.url)
        submit()
        settle { shown("Pogrešno korisničko ime ili lozinka") }
        // The refused attempt stores no token and leaves the sign-in screen up.
        assertTrue(Prefs.token.isBlank() && shown("IDEMO →"))
        // The second try goes through the password field's Done key.
        fields[2].performTextClearance(); fields[2].performTextInput("tata123"); fields[2].performImeAction()
        settle { shown("Tvoje stvari") }
        // The refused login was recorded too, so last() picks the attempt that succeeded.
        val login = hits("POST", "/api/login").last()
        assertEquals("""{"username":"tata","password":"tata123"}""", login.body)
        assertNull(login.headers["authorization"])
        // The typed address, not a default, is the one kept as the server URL after success.
        assertEquals(server.url, Prefs.serverURL)
    }

    @Test fun signedInLaunchLoadsTheSession() {
        seeded(); holdPlayer(); launch()
        settle { Player.current != null }
        for (p in listOf("/api/ping", "/api/mixes", "/api/longmixes", "/api/playlists", "/api/liked", "/api/recent", "/api/searches"))
            // Every listed endpoint must be hit at least once, and every hit must carry t1 as a
            // bearer token. The path doubles as the failure message.
            assertTrue(p, hits("GET", p).isNotEmpty() && hits("GET", p).all { it.headers["authorization"] == "Bearer t1" })
        assertEquals("nora vale mix", hits("GET", "/api/longmixes")[0].param("q"))
        assertEquals(listOf("Omiljene" to 3), Library.playlists.map { it.name to it.count })
        assertEquals(listOf("mr-beton", "nv-glass-hours", "cl-ember-road"), Library.liked.map { it.id })
        assertEquals(listOf("nv-night-swimmer", "dp-neon-tide", "sb-smoke-and-rain", "hp-snowline"), Library.recent.map { it.id })
        assertEquals(listOf("nv-night-swimmer"), Player.queue.map { it.id })
    }

    @Test fun revokedTokenSignsOut() {
        seeded(); holdPlayer(); launch()
        settle { Player.current != null }
        // Revoking only after the session has loaded means the next request gets the 401, not the
        // launch.
        server.revoke("t1")
        tap("Biblioteka"); tap("Omiljene pesme")
        settle { shown("IDEMO →") }
        // The last liked request still sent t1, so the sign-out answers the server's refusal
        // rather than a token dropped beforehand.
        assertEquals("Bearer t1", hits("GET", "/api/liked").last().headers["authorization"])
        // Sign-out must clear the saved token, the player queue and the liked list together.
        assertTrue(Prefs.token.isBlank() && Player.queue.isEmpty() && Library.liked.isEmpty())
    }
}
