/*
 * Gson shape of the login reply: a message and a numeric status.
 */
package app.brivoza.model

import com.google.gson.annotations.SerializedName

data class Login(
    @SerializedName("message")
    val message: String,
    @SerializedName("status")
    val status: Int
)
