/*
 * Declares the app's Retrofit calls: form-encoded POSTs and plain GETs against the base URL. Each
 * returns a Call whose body Gson turns into the model class named in its type. Callers create it
 * from ApiClient.client and enqueue the Call.
 */
package app.brivoza.api

import app.brivoza.model.Font
import app.brivoza.model.HomeModel
import app.brivoza.model.Login
import app.brivoza.model.PosterModel
import app.brivoza.model.Sticker_list
import app.brivoza.model.Suggestion
import app.brivoza.model.UnSplashBasicModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface Api {
    @FormUrlEncoded
    @POST("poster_list")
    fun getPosterList(@Field("device_type") deviceType: String, @Field("category_id") categoryId: String): Call<PosterModel>

    @FormUrlEncoded
    @POST("login")
    fun getLogin(@Field("email") email: String, @Field("password") password: String): Call<Login>

    @FormUrlEncoded
    @POST("suggestion")
    fun suggestion(@Field("message") message: String): Call<Suggestion>

    /**
     * Relative paths like this one resolve against ApiClient.baseUrl.
     */
    @GET("home")
    fun getHomeList(): Call<HomeModel>

    @GET("sticker_list")
    fun getStickerList(): Call<Sticker_list>

    @GET("font_list")
    fun getFontList(): Call<Font>

    // Unsplash's list-photos call; url is ApiClient.unsplashUrl + "photos"
    @GET
    fun getUnsplashPhotos(@Url url: String, @Query("page") page: Int, @Query("per_page") perPage: Int): Call<UnSplashBasicModel>
}
