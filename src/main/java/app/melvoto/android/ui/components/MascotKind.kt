/*
 * Defines an enum of four mascot kinds in declaration order.
 */
package app.melvoto.android.ui.components

enum class MascotKind { PLJESKA, DZEZVA, BUREK, HEART }
