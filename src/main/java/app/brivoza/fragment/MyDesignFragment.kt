/*
 * Shows the app's saved design images in a grid and lets the user delete them. onCreateView builds
 * the list through getAllShownImagesPath, which finds the app's picture folder and keeps only the
 * images whose base name matches an entry in the app's private files directory. It finds that
 * folder through MediaStore on API 29 and up, and by direct path below. The same images list goes
 * to MyDesignAdapter, whose delete callback runs removeImage. removeImage deletes the image file,
 * its matching private folder and the list entry, then rebuilds the adapter and toggles the
 * empty-state layout.
 */
package app.brivoza.fragment

import android.content.ContentResolver
import android.content.ContentValues
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.brivoza.R
import app.brivoza.adapter.MyDesignAdapter
import app.brivoza.api.ApiClient
import app.brivoza.util.MyPref
import app.brivoza.util.URIPathHelper

import com.google.gson.Gson

import java.io.File
import java.util.Arrays
import java.util.Collections
import java.util.Comparator

class MyDesignFragment : Fragment() {
    /**
     * Holds absolute image paths; the same list object is passed to each adapter, and removeImage
     * changes it in place.
     */
    private var images: ArrayList<String>? = null
    private var relativeNoData: RelativeLayout? = null
    var gson = Gson()
    var myPref: MyPref? = null

    companion object {
        @JvmStatic
        fun newInstance(): MyDesignFragment {
            return MyDesignFragment()
        }
    }
    /**
     * Set in onCreateView and replaced after each deletion in removeImage.
     */
    public lateinit var adapter: MyDesignAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.activity_mydesign, container, false)
        myPref = MyPref(activity)
        relativeNoData = view.findViewById(R.id.relative_no_data)

        images = getAllShownImagesPath()
        val displayMetrics = requireActivity().resources.displayMetrics
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        // Rounds the dp width divided by 180 dp per column to the nearest whole number, e.g. 411
        // dp gives 411/180 + 0.5 = 2.78, so 2 columns.
        val columns = (dpWidth / 180 + 0.5).toInt()

        val gridLayoutManager = GridLayoutManager(requireActivity(), columns)
        view.findViewById<RecyclerView>(R.id.myDesignRecycleview).layoutManager = gridLayoutManager

        // Ad items take two spans, all others one
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Reads the view type from whichever adapter is attached at layout time, so it
                // still works after removeImage swaps adapters.
                val viewType = view.findViewById<RecyclerView>(R.id.myDesignRecycleview).adapter!!.getItemViewType(position)
                return if (viewType == MyDesignAdapter.VIEW_TYPE_AD) 2 else 1
            }
        }

        adapter = MyDesignAdapter(requireActivity(), images) { position -> removeImage(position) }
        view.findViewById<RecyclerView>(R.id.myDesignRecycleview).adapter = adapter

        Log.d("images_array", images.toString())
        Log.d("images_size", images!!.size.toString())
        // The empty-state layout is shown only when no image is left after the filtering in
        // getAllShownImagesPath.
        if (images!!.size == 0) {
            Log.d("images_array", "if")
            view.findViewById<RelativeLayout>(R.id.relative_no_data).visibility = View.VISIBLE
        } else {
            Log.d("images_array", "else")
            view.findViewById<RelativeLayout>(R.id.relative_no_data).visibility = View.GONE
        }


        return view
    }

    /**
     * Called through the adapter's delete callback; the position it receives is used directly as
     * an index into images.
     */
    private fun removeImage(position: Int) {
        Log.d("RemoveImg_totalSize", images!!.size.toString())
        Log.d("RemoveImg_position", position.toString())
        // Derives the private folder from the image name, e.g. .../design1.jpeg gives file name
        // design1.jpeg, folder name design1 and folder filesDir/design1; this matches the name
        // check in getAllShownImagesPath.
        val fileName = images!![position].substring(
            images!![position].lastIndexOf("/") + 1
        )
        val folderName = fileName.substring(0, fileName.lastIndexOf("."))
        val folderPath = requireContext().filesDir.toString() + "/" + folderName
        val folder = File(folderPath)

        if (folder.exists()) {
            // Delete each file within the folder
            for (file in folder.listFiles()) {
                file.delete()
            }

            // Delete the folder itself
            folder.delete()
        }

        val file = File(images!![position])
        // The list entry is removed only when the file still exists, so a path whose file is
        // already gone stays in the grid.
        if (file.exists()) {
            file.delete()
            // Scanning the deleted path lets the media store drop its record of the file.
            MediaScannerConnection.scanFile(context, arrayOf(images!![position]), null, null)
            images!!.removeAt(position)
        }

        adapter.notifyDataSetChanged()
        // A new adapter is built over the same list and attached, replacing the one just notified.
        adapter = MyDesignAdapter(requireActivity(), images) { position -> removeImage(position) }
        requireView().findViewById<RecyclerView>(R.id.myDesignRecycleview).adapter = adapter
        if (images!!.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.relative_no_data).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.relative_no_data).visibility = View.GONE
        }

        Toast.makeText(context, "Deleted Successfully", Toast.LENGTH_LONG).show()
    }

    /**
     * Returns the absolute paths of image files in the app's picture folder that have a matching
     * entry in filesDir, and deletes the images that have none.
     */
    private fun getAllShownImagesPath(): ArrayList<String> {
        val listOfAllImages = ArrayList<String>()
        var absolutePathOfImage = ""
        // On API 29 and up the folder path is found by inserting a JPEG entry into MediaStore with
        // the relative path Pictures plus ApiClient.internalFolder, then resolving its URI to a
        // file path.
        if (Build.VERSION.SDK_INT >= 29) {
            val contentResolver: ContentResolver = requireContext().contentResolver
            var contentValues: ContentValues? = null
            var filepath: String? = null
            var finalpath: String? = null
            var mImageUri: Uri? = null
            if (contentResolver != null) {
                contentValues = ContentValues()
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                contentValues.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_PICTURES + ApiClient.internalFolder
                )
                mImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                filepath = URIPathHelper().getPath(requireContext(), mImageUri!!)
                val aFile = File(filepath)
                finalpath = aFile.absolutePath
                // Keeps only the parent directory of the resolved file; the file itself is then
                // deleted and rescanned so the entry does not stay visible.
                finalpath = finalpath!!.substringBeforeLast(File.separator)
                Log.d("FileSave_URI_PATH", finalpath)
                val deleteImage = File(filepath)
                deleteImage.delete()
                MediaScannerConnection.scanFile(context, arrayOf<String>(filepath), null, null)
            }
            absolutePathOfImage = finalpath!!
            Log.d("FileSave_URI_Final", absolutePathOfImage)
        } else {
            // Below API 29 the same folder is addressed directly under the public Pictures
            // directory.
            val imagesDir: File = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                ApiClient.internalFolder
            )
            absolutePathOfImage = imagesDir.absolutePath
        }
        val file = File(absolutePathOfImage)
        val allFiles = file.listFiles()
        Log.d("My_Path", file.toString())
        if (allFiles != null && allFiles.size >= 0) {
            // Sorts oldest first by last-modified time on API 24 and up; the reverse sort at the
            // end then decides the returned order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Arrays.sort(
                allFiles,
                Comparator.comparingLong(File::lastModified)
            )
            var i: Int = 0
            val length: Int = allFiles.size
            while (i < length) {
                var tmpa = allFiles[i].toString()
                // Strips the extension and the parent path, e.g. .../design1.jpeg gives design1;
                // the image is kept only if filesDir holds an entry with that name.
                tmpa = tmpa.substring(0, tmpa.lastIndexOf("."))
                val tmp = tmpa.split("/").toTypedArray()
                val finalfileName = tmp[tmp.size - 1]
                Log.d("MYIMAGE_MySavedPhotos", finalfileName)
                if (File(requireActivity().filesDir, finalfileName).exists()) {
                    Log.d("MySavedPhotos", "available")
                    listOfAllImages.add(allFiles[i].absolutePath)
                } else {
                    Log.d("MySavedPhotos", "not available")
                    // When there is no matching private entry, the image is deleted by its name
                    // with .jpeg appended under the Pictures folder, whatever its real extension.
                    File(
                        File(
                            Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                            ), ApiClient.internalFolder
                        ), "$finalfileName.jpeg"
                    ).delete()
                }
                i++
            }
            // The final order is descending by path string, not by modification time.
            Collections.sort(listOfAllImages, Collections.reverseOrder<Any>())
        }
        return listOfAllImages
    }
}
