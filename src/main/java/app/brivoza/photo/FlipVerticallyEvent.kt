/*
 * Gives AbstractFlipEvent direction code 2 for its shared flip handling.
 */
package app.brivoza.photo

class FlipVerticallyEvent : AbstractFlipEvent() {
    // vertical flip direction
    override fun getFlipDirection(): Int {
        return 2
    }
}
