/*
 * Builds one shared Retrofit when the object is first used and hands that same instance to every
 * caller, with its base URL and Gson converter applied to every Api call.
 */
package app.brivoza.api

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit of the app. Both base URLs are settings (system properties) so a run can point
 * the app at another server; callbacks are posted to the main Looper as on a device.
 */
object ApiClient {
    /**
     * Retrofit requires the base URL to end in a slash, so relative paths such as "home" append to
     * it.
     */
    val baseUrl: String = System.getProperty("brivoza.api.url", "https://api.brivoza.invalid/")
    val unsplashUrl: String = System.getProperty("brivoza.unsplash.url", "https://api.unsplash.com/")
    val internalFolder = "/Brivoza"

    @JvmField
    val client: Retrofit? = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()

    /**
     * Returns the same instance as client.
     */
    fun getClient(): Retrofit? = client
}
