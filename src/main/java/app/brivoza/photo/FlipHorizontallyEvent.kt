/*
 * Gives AbstractFlipEvent direction code 1 for its shared flip handling.
 */
package app.brivoza.photo

class FlipHorizontallyEvent : AbstractFlipEvent() {
    // horizontal flip direction
    override fun getFlipDirection(): Int {
        return 1
    }
}
