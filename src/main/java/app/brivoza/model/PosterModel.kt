/*
 * Gson reads a JSON object's "poster_image" array into PosterImage entries, mapping "thumb_image"
 * to thumbImage and the other keys by field name.
 */
package app.brivoza.model

import com.google.gson.annotations.SerializedName

data class PosterModel(
    @SerializedName("poster_image")
    val posterImage: List<PosterImage>
) {
    data class PosterImage(
        val id: String,
        val image: String,
        val name: String,
        @SerializedName("thumb_image")
        val thumbImage: String,
        val type: String
    )
}
