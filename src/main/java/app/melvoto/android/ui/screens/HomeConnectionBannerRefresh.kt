/*
 * Suspending wrapper that only awaits Library.refresh() and then returns.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Library

suspend fun homeConnectionBannerRefresh() {
    Library.refresh()
}
