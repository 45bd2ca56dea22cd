// What a phone gives the app and Robolectric's host lacks, set up for the start and the tests:
// the stub server (ApiClient's settings point at it), the media store stand-in, the signature
// every installed package has (LoginActivity logs its hash) and a connected network.
package app.brivoza.stub

import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

object Host {
    val server: StubServer by lazy {
        StubServer.start().also {
            System.setProperty("brivoza.api.url", it.url)
            System.setProperty("brivoza.unsplash.url", it.url + "unsplash/")
        }
    }

    fun setUp() {
        server.down.clear()
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val app = RuntimeEnvironment.getApplication()
        // On a phone a signature holds the signing certificate; here it is the package name's
        // bytes, so LoginActivity's logged hash differs from a real build's.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(app.packageName.toByteArray()))
        // A connected Wi-Fi network that MyPref.haveNetworkConnection sees (Robolectric's has no type names).
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi)
    }
}
