/*
 * When invoked, passes the stored mood's query to Ui.searchFor.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.ui.Ui

internal class MoodSearchAction(
    private val mood: HomeMood,
) : () -> Unit {
    override fun invoke() {
        Ui.searchFor(mood.query)
    }
}
