/*
 * Gson model for Unsplash's photo list. Each item carries its id, two image URLs and its author,
 * and keys not declared here are ignored. Gson reads the element type from the generic superclass
 * and fills the list through the no-argument constructor.
 */
package app.brivoza.model

import com.google.gson.annotations.SerializedName

/** Unsplash's list of photos, a top-level JSON array read directly by Gson. */
class UnSplashBasicModel : ArrayList<UnSplashBasicModel.UnSplashBasicModelItem>() {
    data class UnSplashBasicModelItem(
        val id: String,
        val urls: Urls,
        val user: User
    ) {
        data class Urls(
            val thumb: String,
            val regular: String
        )

        data class User(
            val name: String,
            @SerializedName("portfolio_url")
            val portfolioUrl: String?
        )
    }
}
