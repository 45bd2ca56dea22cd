// Stand-in for Android's media store (authority "media") under Robolectric, which has none.
// Registered by the start and the tests with Robolectric.setupContentProvider, never in the
// manifest. Rows live in memory; each row's `_data` is a file under the external storage directory.
package app.brivoza.stub

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.MediaColumns
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class MediaProvider : ContentProvider() {
    private val rows = ConcurrentHashMap<Long, ContentValues>()
    private val nextId = AtomicLong(1)
    private val columns = arrayOf(MediaColumns._ID, MediaColumns.DATA, MediaColumns.DISPLAY_NAME, MediaColumns.RELATIVE_PATH, MediaColumns.MIME_TYPE)

    override fun onCreate() = true

    /** Makes a row for RELATIVE_PATH (Pictures by default) + DISPLAY_NAME (generated when missing). */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values ?: ContentValues())
        val id = nextId.getAndIncrement()
        val mime = row.getAsString(MediaColumns.MIME_TYPE)
        val name = row.getAsString(MediaColumns.DISPLAY_NAME)
            ?: "${System.currentTimeMillis()}_$id" + if (mime == "image/png") ".png" else ".jpg"
        val dir = row.getAsString(MediaColumns.RELATIVE_PATH) ?: Environment.DIRECTORY_PICTURES
        row.put(MediaColumns._ID, id)
        row.put(MediaColumns.DISPLAY_NAME, name)
        row.put(MediaColumns.RELATIVE_PATH, dir)
        // Two rows with the same name and folder share one file here, where the media store would
        // give the second file a new name.
        row.put(MediaColumns.DATA, File(File(Environment.getExternalStorageDirectory(), dir), name).absolutePath)
        rows[id] = row
        return ContentUris.withAppendedId(uri, id)
    }

    /** A row's Uri answers that row; a collection Uri answers every row (selection is not read). */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val cols = projection ?: columns
        val cursor = MatrixCursor(cols)
        val id = uri.lastPathSegment?.toLongOrNull()
        // Rows always come back in _ID order because sortOrder is not read, unlike the media
        // store, which sorts by it.
        for (row in if (id == null) rows.values.sortedBy { it.getAsLong(MediaColumns._ID) } else listOfNotNull(rows[id])) {
            cursor.addRow(cols.map { row.get(it) })
        }
        return cursor
    }

    // Nothing in the app updates a media row.
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    /**
     * Only the in-memory row is removed; the file at its `_data` path stays on disk, whereas the
     * media store deletes the file too.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        if (uri.lastPathSegment?.toLongOrNull()?.let { rows.remove(it) } != null) 1 else 0

    override fun getType(uri: Uri): String? = uri.lastPathSegment?.toLongOrNull()?.let { rows[it] }?.getAsString(MediaColumns.MIME_TYPE)

    /** Opens the row's file; a writing mode creates it (and its folders). */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = uri.lastPathSegment?.toLongOrNull()?.let { rows[it] } ?: throw FileNotFoundException("No media row $uri")
        val file = File(row.getAsString(MediaColumns.DATA))
        file.parentFile?.mkdirs()
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }
}
