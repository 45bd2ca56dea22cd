/*
 * Bitmap filters that each return a new bitmap and only read the source: contrast and brightness
 * work pixel by pixel on the CPU, the vignette paints a radial black gradient over a copy, and the
 * blur runs RenderScript's intrinsic blur. Contrast and brightness keep the source's config and
 * alpha, while the vignette and blur always produce ARGB_8888. No state is held between calls.
 */
package app.brivoza.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import androidx.renderscript.Allocation
import androidx.renderscript.Element
import androidx.renderscript.RenderScript
import androidx.renderscript.ScriptIntrinsicBlur
import kotlin.math.pow

class ImageEffect {
    /**
     * Scales each RGB channel's distance from mid-grey by ((100 + value) / 100)² and clamps to
     * 0..255. For example, value 50 gives 2.25, so red 200 becomes 290 and then 255, and red 100
     * becomes 65.
     */
    @Suppress("DEPRECATION")
    fun adjustedContrast(src: Bitmap, value: Double): Bitmap {
        // image size
        val width: Int = src.width
        val height: Int = src.height
        // create output bitmap
        val bmOut: Bitmap = Bitmap.createBitmap(width, height, src.config)
        // draw the source onto the output bitmap
        val canvas = Canvas()
        canvas.setBitmap(bmOut)
        canvas.drawBitmap(src, 0f, 0f, Paint(Color.BLACK))
        // color information
        var A: Int
        var R: Int
        var G: Int
        var B: Int
        var pixel: Int
        // get contrast value
        val contrast: Double = ((100 + value) / 100).pow(2.0)
        // scan through all pixels
        var x: Int = 0
        while (x < width) {
            var y: Int = 0
            while (y < height) {
                // get pixel color
                pixel = src.getPixel(x, y)
                A = Color.alpha(pixel)
                // apply filter contrast for every channel R, G, B
                R = Color.red(pixel)
                R = (((R / 255.0 - 0.5) * contrast + 0.5) * 255.0).toInt()
                if (R < 0) {
                    R = 0
                } else if (R > 255) {
                    R = 255
                }

                G = Color.green(pixel)
                G = (((G / 255.0 - 0.5) * contrast + 0.5) * 255.0).toInt()
                if (G < 0) {
                    G = 0
                } else if (G > 255) {
                    G = 255
                }

                B = Color.blue(pixel)
                B = (((B / 255.0 - 0.5) * contrast + 0.5) * 255.0).toInt()
                if (B < 0) {
                    B = 0
                } else if (B > 255) {
                    B = 255
                }

                // set new pixel color to output bitmap
                bmOut.setPixel(x, y, Color.argb(A, R, G, B))
                y++
            }
            x++
        }
        // return final image
        return bmOut
    }

    /**
     * p sets the vignette strength and is also used as the paint alpha; from 150 on the radius is no
     * longer above 0, so p is meaningful from 0 to 149.
     */
    fun vignett(bm: Bitmap, p: Int): Bitmap {
        val newBitmap: Bitmap = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)
        val myCanvas = Canvas(newBitmap)
        val paint = Paint()
        var radius = 0


        // The source is drawn unchanged first, and the gradient rectangle is then painted over the
        // whole bitmap.
        myCanvas.drawBitmap(bm, 0F, 0F, paint)

        if (bm.width < bm.height) {
            // The integer math runs left to right on the longer side. For example, height 1000 and
            // p 60 give 1000*2/100 = 20, then 20*60/3 = 400, so the radius is 600.
            radius = bm.height - bm.height * 2 / 100 * p / 3
        } else {
            radius = bm.width - bm.width * 2 / 100 * p / 3
        }

        val bounds = Rect(0, 0, bm.width, bm.height)
        val rectF = RectF(bounds)
        // The gradient stays transparent out to 10% of the radius, then fades to opaque black at
        // the radius; CLAMP keeps everything beyond it, such as the corners, fully black.
        val colors = intArrayOf(0, 0, 0xFF000000.toInt())
        val stops = floatArrayOf(0f, .1f, 1.0f)
        val gradient = RadialGradient(
                bounds.centerX().toFloat(),
                bounds.centerY().toFloat(),
                radius.toFloat(),
                colors,
                stops,
                Shader.TileMode.CLAMP
        )

        val vignettePaint = Paint()
        vignettePaint.shader = gradient
        vignettePaint.isAntiAlias = true
        vignettePaint.isDither = true
        // The whole overlay is scaled by p/255, so p 60 gives about 24% opacity at the darkest
        // edge.
        vignettePaint.alpha = p
        myCanvas.drawRect(rectF, vignettePaint)

        return newBitmap
    }

    /**
     * Blurs src on RenderScript into a new bitmap, with activity_photo supplying the context for
     * the RenderScript instance.
     */
    @Suppress("DEPRECATION")
    fun createBitmap_ScriptIntrinsicBlur(activity_photo: ActivityPhoto?, src: Bitmap, r: Float): Bitmap {

        var radius = r
        //Radius range (0 < r <= 25)
        if (radius <= 0) {
            radius = 0.1f
        } else if (radius > 25) {
            radius = 25f
        }

        val dst: Bitmap = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val renderScript: RenderScript = RenderScript.create(activity_photo)

        // These allocations wrap src and dst; the blur reads the first and writes the second.
        val blurInput: Allocation = Allocation.createFromBitmap(renderScript, src)
        val blurOutput: Allocation = Allocation.createFromBitmap(renderScript, dst)

        val blur: ScriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript,
                Element.U8_4(renderScript))
        blur.setInput(blurInput)
        blur.setRadius(radius) // radius must be 0 < r <= 25
        blur.forEach(blurOutput)

        // The result stays in the allocation until it is copied back, and the copy must come
        // before destroy, which releases the RenderScript context.
        blurOutput.copyTo(dst)
        renderScript.destroy()

        return dst

    }

    /**
     * Adds value to each RGB channel and clamps to 0..255, keeping alpha. For example, value 40
     * turns 230 into 255, and value -40 turns 10 into 0.
     */
    @Suppress("DEPRECATION")
    fun doBrightness(src: Bitmap, value: Int): Bitmap {
        // image size
        val width: Int = src.width
        val height: Int = src.height
        // create output bitmap
        val bmOut: Bitmap = Bitmap.createBitmap(width, height, src.config)
        var A = 0
        var R = 0
        var G = 0
        var B = 0
        var pixel = 0
        var x: Int = 0
        while (x < width) {
            var y: Int = 0
            while (y < height) {
                pixel = src.getPixel(x, y)
                A = Color.alpha(pixel)
                R = Color.red(pixel)
                G = Color.green(pixel)
                B = Color.blue(pixel)
                R += value
                if (R > 255) {
                    R = 255
                } else if (R < 0) {
                    R = 0
                }

                G += value
                if (G > 255) {
                    G = 255
                } else if (G < 0) {
                    G = 0
                }

                B += value
                if (B > 255) {
                    B = 255
                } else if (B < 0) {
                    B = 0
                }

                bmOut.setPixel(x, y, Color.argb(A, R, G, B))
                y++
            }
            x++
        }

        return bmOut
    }
}
