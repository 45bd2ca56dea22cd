/*
 * Checks that closing a design in My Designs deletes its folder in filesDir and removes it from
 * the adapter. Seven designs are written as JPEGs in the app's pictures folder, each with a folder
 * of the same name in filesDir, before Dashboard opens on the photos page.
 */
package app.brivoza

import android.content.Intent
import android.os.Environment
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.adapter.MyDesignAdapter
import app.brivoza.api.ApiClient
import app.brivoza.newbottombar.Dashboard
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.io.File

class MyDesignsTest : BaseTest() {
    @Test
    fun closeDeletesTheDesignItShowsPastTheAdSlot() {
        val app = RuntimeEnvironment.getApplication()
        val pictures = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + ApiClient.internalFolder)
        pictures.mkdirs()
        val names = (0..6).map { "Design_$it" }
        names.forEach { File(pictures, "$it.jpeg").writeText("jpeg"); File(app.filesDir, it).mkdirs() }

        val dashboard = start<Dashboard>(Intent().putExtra("key", "photos"))
        val list = dashboard.findViewById<RecyclerView>(R.id.myDesignRecycleview)
        // Newest first: 6 5 4 3 [ad] 2 1 0, so row 6 shows Design_1.
        list.scrollToPosition(6)
        waitUntil { list.findViewHolderForAdapterPosition(6) != null }
        (list.findViewHolderForAdapterPosition(6) as MyDesignAdapter.MyViewHolder).close.performClick()

        // Only Design_1's folder is gone. Row 6 maps to Design_1 because the ad slot takes row 4.
        assertEquals(names - "Design_1", names.filter { File(app.filesDir, it).exists() })
        // Counting non-empty entries counts designs only, and six of the seven remain.
        assertEquals(6, (list.adapter as MyDesignAdapter).data.count { it.isNotEmpty() })
    }
}
