// What a phone gives the app and Robolectric's host lacks, set up for the start and the tests:
// the stub server (ApiClient's settings point at it), the media store stand-in, and the signature
// every installed package has (LoginActivity logs its hash).
package app.brivoza.stub

import android.content.pm.Signature
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object Host {
    val server: StubServer by lazy {
        StubServer.start().also {
            System.setProperty("brivoza.api.url", it.url)
            System.setProperty("brivoza.unsplash.url", it.url + "unsplash/")
        }
    }

    fun setUp() {
        server
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(app.packageName.toByteArray()))
    }
}
