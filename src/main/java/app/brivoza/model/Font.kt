/*
 * Gson model for a response whose "Fonts" key holds a list of items, each with string name and id.
 */
package app.brivoza.model

import com.google.gson.annotations.SerializedName

data class Font(
        @SerializedName("Fonts")
        val fonts: List<FontItem>
) {
    data class FontItem(
            @SerializedName("font_name")
            val fontName: String,
            @SerializedName("id")
            val id: String
    ) {
        /**
         * Prints, for example, Font(fontName=Serif, id=2).
         */
        override fun toString(): String {
            return "Font(fontName=$fontName, id=$id)"
        }
    }
}
