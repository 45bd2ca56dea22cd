/*
 * Checks the scheme case-insensitively and returns at the first path found. A content query with
 * no row, a null cursor or a null _data value all fall through to the toString fallback.
 */
package app.brivoza.util

import android.content.Context
import android.net.Uri

/**
 * The file path behind a file: Uri, or behind a content: Uri through its _data column; any other
 * Uri comes back as its own string, which Uri.parse and setImageURI still read.
 */
class URIPathHelper {
    fun getPath(context: Context, uri: Uri): String {
        if ("file".equals(uri.scheme, true)) {
            return uri.path!!
        }
        if ("content".equals(uri.scheme, true)) {
            // use closes the cursor even when the path returns early from inside let.
            context.contentResolver.query(uri, arrayOf("_data"), null, null, null)?.use {
                if (it.moveToFirst()) {
                    it.getString(it.getColumnIndexOrThrow("_data"))?.let { path -> return path }
                }
            }
        }
        return uri.toString()
    }
}
