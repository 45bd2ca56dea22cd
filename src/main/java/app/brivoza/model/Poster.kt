/*
 * Gson turns a JSON object whose "Poster" array holds entries with an id, an "image_pathe" and a
 * "poster_name" key into a list of PosterItem values.
 */
package app.brivoza.model

import com.google.gson.annotations.SerializedName

data class Poster(
    @SerializedName("Poster")
    val poster: List<PosterItem>
) {
    data class PosterItem(
        val id: String,
        @SerializedName("image_pathe")
        val imagePathe: String,
        @SerializedName("poster_name")
        val posterName: String,
    ) {
        // Items are labelled "Poster" in their string form
        override fun toString(): String =
            "Poster(id=$id, imagePathe=$imagePathe, posterName=$posterName)"
    }
}
