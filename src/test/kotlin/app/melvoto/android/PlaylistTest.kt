/*
 * Exercises playlist management through the library screens using LibraryAppTest's tap, press and
 * type helpers, then checks Library's in-memory state together with the exact bodies and order of
 * the requests the server recorded. Failures are armed with failNext just before the action meant
 * to hit them, so a single test walks the error path and then the success path.
 */
package app.melvoto.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.melvoto.android.data.Library
import app.melvoto.android.ui.Ui
import app.melvoto.android.ui.theme.Look
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** Playlists: create, import, rename and delete, edit, cover. */
class PlaylistTest : LibraryAppTest() {
    @Test fun createsPlaylistsWithAndWithoutATrack() {
        like("mr-beton")
        launch()
        press("Biblioteka")
        press("Nova plejlista")
        type("Leto"); tap("Napravi")
        settle { "Napravljena plejlista „Leto“" in toasts && Library.playlists.map { it.name } == listOf("Leto") }
        // single() also fails if the create was sent more than once.
        assertEquals("""{"name":"Leto"}""", hits("POST", "/api/playlists").single().body)
        // From a row's ⋯ → "Dodaj u plejlistu" → "Nova plejlista…": the track goes into the new playlist.
        press("Omiljene pesme"); press("Više"); tap("Dodaj u plejlistu"); tap("Nova plejlista…")
        type("Zima"); tap("Napravi")
        settle { Library.playlists.size == 2 }
        val id = Library.playlists.single { it.name == "Zima" }.id
        // The track picked from the row's menu must be posted into the playlist made from that
        // same menu.
        assertTrue(hits("POST", "/api/playlists/$id/tracks").single().body.contains("\"id\":\"mr-beton\""))
        // A refused create says so instead of claiming success.
        server.failNext("/api/playlists", 500, "x")
        press("Nazad"); press("Nova plejlista")
        type("Jesen"); tap("Napravi")
        // The failed create shows an error toast in place of the "Napravljena plejlista" one.
        settle { "Ne mogu da napravim plejlistu" in toasts }
        // The Old Money library's "Napravi playlistu" card asks for a name too.
        Look.use(true)
        // With the other look switched on, the library offers its own create card.
        tap("Napravi playlistu")
        // The card must open the name sheet, not the import sheet.
        settle { Ui.showNewPlaylist && !Ui.showImport }
    }

    @Test fun importsALinkAndExplainsABadOne() {
        val link = "https://open.spotify.com/playlist/37i9dQZF1DX4sWSpwq3LiO"
        launch()
        press("Biblioteka")
        press("Uvezi plejlistu")
        type(link); tap("Uvezi")
        // The import starts with none of the playlist's five songs found.
        settle { shown("„Večernja vožnja“ — pronađeno 0 od 5…") }
        assertEquals("""{"url":"$link"}""", hits("POST", "/api/import").single().body)
        // The stand-in finds two more songs per GET /api/playlists; the sheet polls every 4 s.
        settle(20_000) { idle(1000); shown("„Večernja vožnja“ — 5 pesama ✓  (u Biblioteci)") }
        assertEquals(5, Library.playlists.single().count)
        // type replaces the link still in the field; text that is not a link gets the hint below.
        type("nije link"); tap("Uvezi")
        settle { shown("Nalepi link Spotify ili YouTube plejliste") }
    }

    @Test fun renamesAndDeletes() {
        val id = playlist("Putovanje", "nv-paper-moon")
        launch()
        press("Biblioteka")
        press("Putovanje")
        press("Opcije plejliste"); tap("Preimenuj")
        type("Novo"); tap("Sačuvaj")
        // Both the cached details and the page title must show the new name.
        settle { Library.playlistDetails[id]?.name == "Novo" && shown("Novo") }
        assertEquals("""{"name":"Novo"}""", hits("PATCH", "/api/playlists/$id").single().body)
        press("Opcije plejliste"); tap("Obriši")
        // The first Obriši only opens the confirmation; tap waits until the menu's Obriši is gone
        // and one node remains.
        settle { shown("Obrisati „Novo“?") }
        tap("Obriši")
        settle { hits("DELETE", "/api/playlists/$id").size == 1 && shown("Tvoja\nbiblioteka") }
        // Deleting pops the playlist page, leaving the library tab's stack empty.
        assertTrue(Ui.stacks[2].isEmpty() && Library.playlists.isEmpty())
    }

    @Test fun editMovesRemovesAndSaves() {
        val id = playlist("Putovanje", "nv-glass-hours", "nv-paper-moon", "nv-static-hearts", "nv-low-tide")
        launch()
        press("Biblioteka")
        press("Putovanje")
        settle { shown("Low Tide") }
        press("Opcije plejliste"); tap("Izmeni")
        // Moves the second row up: glass-hours, paper-moon, static-hearts, low-tide becomes
        // paper-moon, glass-hours, static-hearts, low-tide.
        press("Pomeri gore", 1)
        // Removes the third row, static-hearts, leaving paper-moon, glass-hours, low-tide, the
        // body checked below.
        press("Ukloni", 2)
        tap("Sačuvaj")
        settle { hits("PUT", "/api/playlists/$id/order").size == 1 && !shown("Izmeni plejlistu") }
        val delete = server.requests.indexOfFirst { it.method == "DELETE" && it.path == "/api/playlists/$id/tracks/nv-static-hearts" }
        val put = server.requests.indexOfFirst { it.method == "PUT" }
        // indexOfFirst gives -1 when a request is missing, so this needs both requests and the
        // DELETE sent before the PUT.
        assertTrue(delete in 0 until put)
        assertEquals("""{"ids":["nv-paper-moon","nv-glass-hours","nv-low-tide"]}""", server.requests[put].body)
    }

    @Test fun setsACoverFromThePhotoPicker() {
        val id = playlist("Putovanje", "nv-paper-moon")
        val uri = Uri.parse("content://melvoto.test/cover.jpg")
        // A 12×8 RGB JPEG encoded on the JVM; the content resolver hands out these bytes for the
        // uri.
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        shadowOf(ApplicationProvider.getApplicationContext<Application>().contentResolver)
            .registerInputStreamSupplier(uri) { ByteArrayInputStream(jpeg) }
        launch()
        press("Biblioteka")
        press("Putovanje")
        press("Opcije plejliste"); tap("Izmeni")
        // Answers the picker the sheet launches with the test image.
        fun pick() {
            tap("Izaberi sliku za omot")
            // Answers the activity's next started-for-result intent with RESULT_OK and the image
            // uri, as the picker would.
            scenario!!.onActivity {
                val a = shadowOf(it)
                a.receiveResult(a.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
            }
        }
        server.failNext("/api/playlists/$id/cover", 500, "x")
        pick()
        settle { shown("Ne mogu da pošaljem omot.") }
        // A failed upload must not record a cover version.
        assertNull(Library.coverVersion[id])
        pick()
        settle { shown("Omot je promenjen") }
        assertEquals("image/jpeg", hits("POST", "/api/playlists/$id/cover").last().headers["content-type"])
        // After the successful upload, the cover is fetched with token t1 and version 1.
        settle {
            Library.playlists.single().hasCover == true && hits("GET", "/api/playlists/$id/cover")
                .any { it.param("token") == "t1" && it.param("v") == "1" }
        }
    }
}
