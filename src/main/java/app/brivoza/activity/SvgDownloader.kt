/*
 * Downloads one file from img into photo.folder, naming it Poster_ followed by photo.svgName, and
 * copies it through a 1024-byte buffer. It returns Unit on success, or Log.e's Int if anything
 * throws, including a null folder.
 */
package app.brivoza.activity

import android.util.Log
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.URL

internal class SvgDownloader(private val img: String, private val photo: ActivityPhoto) : (() -> Any) {
    override fun invoke(): Any {
        return try {
            val url = URL(img)
            val ucon = url.openConnection()
            ucon.connect()

            val ins = url.openStream()

            val bis = BufferedInputStream(ins, 8192)


            // Both values are read from photo at invoke time, so they must be set before this
            // runs.
            val fos = FileOutputStream(photo.folder!!.absolutePath + "/Poster_" + photo.svgName)
            val data = ByteArray(1024)

            var count: Int = bis.read(data)


            while (count != -1) {
                fos.write(data, 0, count)

                count = bis.read(data)
            }

            fos.flush()
            fos.close()
            bis.close()
            Unit
        } catch (e: Exception) {
            Log.e("Error: ", e.toString())
        }
    }
}
