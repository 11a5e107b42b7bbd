package app.melvoto.android

import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 1–4: start, sign in, session load, sign out. */
class SignInTest : AppTest() {
    @Test fun startsSignedOutAtSignIn() {
        launch(signedIn = false)
        assertTrue(shown("Prijava") && shown("IDEMO →"))
        assertTrue(server.requests.isEmpty())
    }
}
