/*
 * Renders a text sticker with black text and the third setTextStyle flag set into a bitmap of the
 * sticker's own size. Native graphics mode makes the glyphs really drawn. The test then checks
 * that some pixels have partial alpha, which on a transparent bitmap come from blended
 * anti-aliased edges.
 */
package app.brivoza

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import app.brivoza.photo.TextSticker
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextStickerTest : BaseTest() {
    @Test
    fun styledTextStaysAntiAliased() {
        val sticker = TextSticker(RuntimeEnvironment.getApplication(), null, "Sale", 60f, 320f)
        sticker.setTextColor(Color.BLACK).setTextStyle(false, false, true).resizeText()
        val bitmap = Bitmap.createBitmap(sticker.width, sticker.height, Bitmap.Config.ARGB_8888)
        sticker.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // Anti-aliased edges blend: some pixels are neither empty nor fully opaque.
        assertTrue(pixels.any { Color.alpha(it) in 1..254 })
    }
}
