/*
 * Shows the home screen as a vertical list of categories, each with a horizontal strip of posters.
 * With a network, onCreateView fetches the list; offline, it renders straight from the cached JSON
 * in MyPref. A fetched reply is written to that cache first, and then the cache is rendered. Every
 * path therefore draws only through showHome, from the same stored string. A failed call falls
 * back to whatever was cached before.
 */
package app.brivoza.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.R
import app.brivoza.adapter.PosterMainAdapter
import app.brivoza.api.Api
import app.brivoza.api.ApiClient
import app.brivoza.model.HomeModel
import app.brivoza.util.MyPref
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The server's home list, one row per category. The last answer is kept under
 * MyPref.categoryData and shown when there is no network.
 */
class HomeFragment : Fragment() {
    var myPref: MyPref? = null
    var gson = Gson()

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // MyPref is built from the hosting activity each time the view is created, and the request
        // callbacks use this instance.
        myPref = MyPref(activity)
        if (myPref!!.haveNetworkConnection()) {
            getHomeList(view)
        } else {
            showHome(view, myPref!!.getPref(myPref!!.categoryData))
        }
        return view
    }

    private fun getHomeList(view: View) {
        myPref!!.myProgressDialogShow()
        // A fresh Api proxy is made per request. The Call is enqueued, so its callbacks return on
        // the main thread through ApiClient's executor.
        val api: Api = ApiClient.client!!.create(Api::class.java)
        api.getHomeList().enqueue(object : Callback<HomeModel> {
            override fun onResponse(call: Call<HomeModel>, response: Response<HomeModel>) {
                myPref!!.myProgressDialogDismiss()
                // A reply with no body, such as an error status, leaves the previous cache in
                // place, so the last good list is shown again.
                if (response.body() != null) {
                    myPref!!.setPref(myPref!!.categoryData, gson.toJson(response.body()))
                }
                showHome(view, myPref!!.getPref(myPref!!.categoryData))
            }

            override fun onFailure(call: Call<HomeModel>, t: Throwable) {
                myPref!!.myProgressDialogDismiss()
                // On failure the dialog closes and the old cache is shown, or the no-data panel if
                // nothing was ever saved.
                showHome(view, myPref!!.getPref(myPref!!.categoryData))
            }
        })
    }

    private fun showHome(view: View, json: String?) {
        // The reply can arrive after the fragment has left its activity, and then nothing is
        // drawn.
        val act = activity ?: return
        val homeList = view.findViewById<LinearLayout>(R.id.home_list)
        // Earlier rows are cleared first, so a second render replaces the list instead of
        // appending to it.
        homeList.removeAllViews()
        // A missing cache and an empty list both lead to the no-data panel. Gson can leave
        // category null when the key is absent, and isNullOrEmpty catches that too.
        val categories = if (json == null) null else gson.fromJson(json, HomeModel::class.java).category
        if (categories.isNullOrEmpty()) {
            view.findViewById<RelativeLayout>(R.id.relative_no_data).visibility = View.VISIBLE
            return
        }
        view.findViewById<RelativeLayout>(R.id.relative_no_data).visibility = View.GONE
        for (category in categories) {
            val row = LayoutInflater.from(act).inflate(R.layout.home_category_item, homeList, false)
            row.findViewById<TextView>(R.id.category_name).text = category.categoryName
            val recyclerView = row.findViewById<RecyclerView>(R.id.category_recycleview)
            recyclerView.layoutManager = LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false)
            // Each row gets its own adapter, holding that category's posters, name and id.
            recyclerView.adapter = PosterMainAdapter(act, category.posterImage, category.categoryName, category.id)
            homeList.addView(row)
        }
    }
}
