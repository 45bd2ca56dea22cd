/*
 * Shows a grid of posters for a category whose id and name arrive as Intent extras. onCreate
 * creates one Dialog and calls connectivityCheck. That method either loads posters through
 * getPoster or shows a no-internet dialog: its retry calls connectivityCheck again, and its cancel
 * returns to Dashboard. getPoster fetches the list through Retrofit, sizes a GridLayoutManager
 * from the screen width and hands the list to PosterAdapter. An empty list, a null body or a
 * failed call reveals the no-data layout instead.
 */
package app.brivoza.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.brivoza.R
import app.brivoza.adapter.PosterAdapter
import app.brivoza.api.Api
import app.brivoza.api.ApiClient
import app.brivoza.model.PosterModel
import app.brivoza.newbottombar.Dashboard
import app.brivoza.util.MyPref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PosterActivity : AppCompatActivity() {
    lateinit var  myPref : MyPref
    /**
     * categoryId and categoryName are set from the Intent in connectivityCheck. categoryName is
     * lateinit, so the adapter creation in getPoster depends on that assignment happening first.
     */
    private var categoryId: String? = null
    lateinit var  categoryName: String
    /**
     * The one Dialog created in onCreate is reused on every connectivityCheck: retry shows the
     * same instance again, and the online path dismisses it.
     */
    var dialog: Dialog? = null
    private var retry: TextView? = null
    var cancel: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.poster_activity)
        supportActionBar!!.hide()
        myPref= MyPref(this)

        dialog= Dialog(this)

        findViewById<ImageView>(R.id.img_back).setOnClickListener{
            onBackPressed()
        }
        connectivityCheck()
    }

    private fun connectivityCheck(){
        if (myPref.haveNetworkConnection()){
            dialog!!.dismiss()
            if (intent!=null){
                // A missing extra becomes the literal string "null", which is then shown as the
                // heading and sent as the category id.
                categoryId = intent.getStringExtra("ID") ?: "null"
                categoryName = intent.getStringExtra("categoryName") ?: "null"
                findViewById<TextView>(R.id.headingTV).setText(categoryName)
                getPoster(categoryId!!)
            }
        }else{
            dialog!!.setContentView(R.layout.no_internet_dialog)
            // Copies the current window attributes, then makes the dialog fill the screen,
            // centred, over a transparent background, so the layout's own views set the look.
            val params= WindowManager.LayoutParams()
            params.copyFrom(dialog!!.window!!.attributes)
            params.height= WindowManager.LayoutParams.MATCH_PARENT
            params.width= WindowManager.LayoutParams.MATCH_PARENT
            params.gravity= Gravity.CENTER
            dialog!!.window!!.attributes=params
            dialog!!.window!!.setBackgroundDrawableResource(R.color.transparent)
            dialog!!.show()
            // Listeners are attached after show. Retry re-enters connectivityCheck, which
            // dismisses the dialog if the network is back or rebuilds it if not.
            cancel=dialog!!.findViewById(R.id.cancel)
            retry=dialog!!.findViewById(R.id.retry)

            cancel!!.setOnClickListener{
                dialog!!.dismiss()
                // Finishing after opening Dashboard keeps back navigation from returning to this
                // screen.
                startActivity(Intent(applicationContext,Dashboard::class.java))
                finish()
            }

            retry!!.setOnClickListener{
                connectivityCheck()
            }
        }


    }


    private fun getPoster(category_id : String){
        myPref.myProgressDialogShow()
        val client = ApiClient.client
        val api: Api = client!!.create(Api::class.java)
        // The request is the fixed "android" argument plus the category id. The progress dialog
        // shown above is closed in both callbacks.
        api.getPosterList("android",category_id).enqueue(object : Callback<PosterModel> {
            override  fun onResponse(call: Call<PosterModel>, response: Response<PosterModel>){
                myPref.myProgressDialogDismiss()
                val cr = response.body()
                if (cr?.posterImage!=null && cr.posterImage.isNotEmpty()) {
                    val displayMetrics = applicationContext.resources.displayMetrics
                    val dpWidth = displayMetrics.widthPixels / displayMetrics.density
                    // The column count is the screen width in dp divided by 180, rounded to
                    // nearest. 1080 px at density 3.0 is 360 dp, and 360/180 + 0.5 = 2.5 truncates
                    // to 2 columns. 690 dp gives 3.83, so 3 columns.
                    val columns = (dpWidth / 180 + 0.5).toInt()
                    val gridLayoutManager = GridLayoutManager(applicationContext, columns)
                    findViewById<RecyclerView>(R.id.poster_recycleview).layoutManager = gridLayoutManager
                    // Items whose view type is PosterAdapter.VIEW_TYPE_AD take two spans and every
                    // other item takes one. The lookup reads whichever adapter the RecyclerView
                    // holds when layout runs.
                    gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return when (findViewById<RecyclerView>(R.id.poster_recycleview).adapter!!.getItemViewType(position)) {
                                PosterAdapter.VIEW_TYPE_AD -> 2
                                else -> {
                                    1
                                }
                            }
                        }
                    }
                    findViewById<RecyclerView>(R.id.poster_recycleview).adapter = PosterAdapter(this@PosterActivity,cr.posterImage,categoryName)
                }else{
                    findViewById<RelativeLayout>(R.id.relative_no_data).visibility= View.VISIBLE
                }
            }
            override  fun onFailure(call: Call<PosterModel>, t: Throwable){
                myPref.myProgressDialogDismiss()
                findViewById<RelativeLayout>(R.id.relative_no_data).visibility= View.VISIBLE
            }
        })
    }
}
