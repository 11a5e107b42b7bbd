/*
 * Click handler that opens Route.Mix using the id of the captured mix.
 */
package app.melvoto.android.ui.screens

import app.melvoto.android.data.Mix
import app.melvoto.android.ui.Route
import app.melvoto.android.ui.Ui

class MixClickAction(val m: Mix) : () -> Unit {
    override fun invoke() {
        Ui.open(Route.Mix(m.id))
    }
}
