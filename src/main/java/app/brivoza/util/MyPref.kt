/*
 * Wraps one nullable Context to give access to a private SharedPreferences file, a connectivity
 * check and a modal progress dialog. Every method except myProgressDialogDismiss dereferences
 * context with !!, so it must be set before these calls.
 */
package app.brivoza.util

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import app.brivoza.R

class MyPref(context: Context?) {
    /**
     * Name of the preference file; every get and set uses this same file in private mode.
     */
    private val myPrefName = "Poster Ninja"
    var context: Context? = context
    private var myDialog: Dialog? = null
    /**
     * Key names are exposed as plain strings for callers to pass to setPref and getPref.
     */
    val myUploadURI = "myUploadURI"
    val saveImg = "saveImg"
    val categoryData = "categoryData"

    fun setPref(key: String?, value: String?) {
        val prefsEditor = getPrefsEditor()!!
        prefsEditor.putString(key, value)
        // commit writes to disk synchronously on the calling thread.
        prefsEditor.commit()
    }

    fun getPref(key: String?): String? {
        val prefs = getPrefs()
        // Returns null when the key was never stored.
        return prefs?.getString(key, null)
    }

    private fun getPrefs(): SharedPreferences? {
        return context!!.getSharedPreferences(myPrefName, Context.MODE_PRIVATE)
    }


    private fun getPrefsEditor(): SharedPreferences.Editor? {
        val prefs = getPrefs()
        return prefs!!.edit()
    }


    fun haveNetworkConnection(): Boolean {
        val connMgr = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var haveConnectedWifi = false
        var haveConnectedMobile = false
        // Returns true if any WIFI or MOBILE entry is connected; other network types are not
        // counted.
        for (ni in connMgr.allNetworkInfo) {
            if (ni.typeName.equals("WIFI", ignoreCase = true)) {
                if (ni.isConnected) {
                    haveConnectedWifi = true
                }
            }
            if (ni.typeName.equals("MOBILE", ignoreCase = true))
                if (ni.isConnected) {
                    haveConnectedMobile = true
                }
        }
        return haveConnectedWifi || haveConnectedMobile
    }

     fun myProgressDialogShow() {
        myDialog = if (context == null) null else Dialog(context!!)
        // The dialog cannot be cancelled, so it stays until myProgressDialogDismiss runs. Each
        // show replaces the stored reference, so only the latest dialog can be dismissed.
        myDialog!!.setContentView(R.layout.custom_dialog_layout)

        val window = myDialog!!.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        myDialog!!.setCancelable(false)
        myDialog?.show()
    }


    fun myProgressDialogDismiss() {
        // The ?. call does nothing when no dialog has been shown.
        myDialog?.dismiss()

    }
}
