/*
 * Downloads the listed font URLs one after another into filesDir/font, copying through a 1024-byte
 * buffer. It returns Unit on success; any exception skips the remaining URLs and yields the Int
 * from Log.e instead.
 */
package app.brivoza.activity

import android.util.Log
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

internal class FontDownloader(private val fontURLList: List<String>, private val photo: ActivityPhoto) : (() -> Any) {
    override fun invoke(): Any {
        return try {
            for (stringURL in fontURLList) {
                val url = URL(stringURL)
                val ucon = url.openConnection()
                ucon.connect()

                val bis = BufferedInputStream(url.openStream(), 8192)

                val folder = File(photo.filesDir, "font")
                // Every URL writes to the same photo.fontFileName path, so a later download
                // replaces an earlier one, and the font folder must already exist.
                val fos = FileOutputStream(folder.absolutePath + "/" + photo.fontFileName)
                val data = ByteArray(1024)

                var count: Int = bis.read(data)


                while (count != -1) {
                    fos.write(data, 0, count)

                    count = bis.read(data)
                }

                fos.flush()
                fos.close()
                bis.close()
            }
            Unit
        } catch (e: Exception) {
            Log.e("Error: ", e.toString())
        }
    }
}
