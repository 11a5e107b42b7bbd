package app.melvoto.android.ui.theme

import androidx.annotation.DrawableRes

import app.melvoto.android.R

/** Engraving artwork, each backed by a drawable resource. */
enum class Engraving(@DrawableRes val res: Int) {
    /**
     * Each entry is tied to its drawable through res, not through declaration order.
     */
    GRAMOPHONE(R.drawable.om_gramophone),
    CARTOUCHE(R.drawable.om_cartouche),
    CLIO(R.drawable.om_clio),
    HORSE(R.drawable.om_horse),
}
