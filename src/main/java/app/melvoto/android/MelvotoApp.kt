/*
 * Initialises the app's shared objects once per process and supplies Coil's image loader for
 * artwork.
 */
package app.melvoto.android

import android.app.Application
import app.melvoto.android.data.Downloads
import app.melvoto.android.data.Library
import app.melvoto.android.data.Notifier
import app.melvoto.android.data.Prefs
import app.melvoto.android.player.Player
import app.melvoto.android.ui.theme.Look
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache

/**
 * Because it implements ImageLoaderFactory, Coil's default loader comes from newImageLoader, with
 * memory capped at 20% and disk at 200 shl 20 = 209,715,200 bytes in cacheDir/artwork.
 */
class MelvotoApp : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        // Runs before any activity or service is created.
        Prefs.init(this)
        Look.load()
        Notifier.init(this)
        Downloads.init(this)
        Library.init()
        Player.init(this)
    }

    // Coil: memorijski cache i disk cache za omote (200 MB)
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .memoryCache { MemoryCache.Builder(this).maxSizePercent(0.2).build() }
        .diskCache { DiskCache.Builder().directory(cacheDir.resolve("artwork")).maxSizeBytes(200L shl 20).build() }
        .crossfade(true)
        .build()
}
