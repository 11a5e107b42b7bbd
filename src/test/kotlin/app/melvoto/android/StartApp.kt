/*
 * Launches the app signed out and prints the server address, then every text, editable text and
 * content description on the first screen. It finds them by walking the unmerged semantics tree
 * depth first from the root, and it asserts nothing.
 */
package app.melvoto.android

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import org.junit.Test

/** The start command (README): the app from its manifest under Robolectric, the stand-in on 127.0.0.1. */
class StartApp : AppTest() {
    @Test fun start() {
        println("Stand-in server: ${server.url}")
        launch(signedIn = false)
        val texts = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            buildList {
                fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                    n.config.getOrNull(SemanticsProperties.Text)?.forEach { add(it.text) }
                    // Editable text is wrapped as a field so it stands apart from plain labels in
                    // the printout.
                    n.config.getOrNull(SemanticsProperties.EditableText)?.let { add("[polje: ${it.text}]") }
                    n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { add("[$it]") }
                    n.children.forEach(::walk)
                }
                walk(root)
            }
        }
        println("First screen shows:"); texts.forEach { println("  $it") }
    }
}
