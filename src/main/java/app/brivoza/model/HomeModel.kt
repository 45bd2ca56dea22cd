/*
 * Gson shape of the home reply: a list of categories, each holding its posters. @SerializedName
 * maps the snake_case keys, and the other fields match by name. HomeFragment also serialises this
 * back as its offline cache, so renaming a field changes the cached format.
 */
package app.brivoza.model

import com.google.gson.annotations.SerializedName

data class HomeModel(
    @SerializedName("category")
    val category: List<Category>
) {
    data class Category(
        val id: String,
        @SerializedName("category_name")
        val categoryName: String,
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
}
