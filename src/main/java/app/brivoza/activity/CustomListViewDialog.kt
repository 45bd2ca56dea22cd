/*
 * Shows the given FontsAdapter in a dialog built from dialoglayout. The ListView, found under the
 * id recycler_view, is bound to the adapter in onCreate, so listView stays null until that runs.
 */
package app.brivoza.activity

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ListView
import app.brivoza.R
import app.brivoza.adapter.FontsAdapter

class CustomListViewDialog(var activity: Activity, internal var adapter: FontsAdapter) : Dialog(activity), View.OnClickListener {
    var listView: ListView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialoglayout)

        listView = findViewById(R.id.recycler_view)
        listView?.adapter = adapter
    }

    override fun onClick(v: View) {
        TODO("Not yet implemented")
    }
}
