package app.brivoza

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.brivoza.stub.Host
import app.brivoza.stub.StubServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Shared base: the host (stub server on a free localhost port, media stand-in) set up before each test. */
@RunWith(RobolectricTestRunner::class)
abstract class BaseTest {
    val server: StubServer get() = Host.server

    @Before
    fun setUpHost() = Host.setUp()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main Looper until [cond] holds; network answers and background work arrive meanwhile. */
    fun waitUntil(ms: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "condition not met within $ms ms" }
            Thread.sleep(10)
        }
    }

    inline fun <reified T : Activity> start(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).setup().get()
}
