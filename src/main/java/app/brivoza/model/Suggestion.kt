/*
 * Holds a message and an integer status that Gson reads from JSON.
 */
package app.brivoza.model

import com.google.gson.annotations.SerializedName

data class Suggestion(
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int
)
