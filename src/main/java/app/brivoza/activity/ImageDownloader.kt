/*
 * Downloads each image URL into photo.folder, keeping the URL's last path segment as the file name
 * and copying through a 1024-byte buffer. Unit is returned on success; a thrown exception,
 * including a null folder, stops the loop and returns Log.e's Int.
 */
package app.brivoza.activity

import android.util.Log
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.URL

internal class ImageDownloader(private val imageURLList: List<String>, private val photo: ActivityPhoto) : (() -> Any) {
    override fun invoke(): Any {
        return try {
            for (img in imageURLList) {
                val url = URL(img)
                val ucon = url.openConnection()
                ucon.connect()

                val ins = url.openStream()

                val bis = BufferedInputStream(ins, 8192)

                // For example, a/b/pic.png gives pic.png; with no slash, lastIndexOf gives -1 and
                // the whole string is kept.
                val filename = img.substring(img.lastIndexOf('/') + 1, img.length)


                val fos = FileOutputStream(photo.folder!!.absolutePath + "/" + filename)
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
