/*
 * Models a JSON array of sticker categories, each holding a nested list of stickers, as Gson
 * targets whose SerializedName keys map snake_case JSON fields.
 */
package app.brivoza.model

import com.google.gson.annotations.SerializedName

/**
 * Subclassing ArrayList with a concrete item type lets a top-level JSON array deserialize directly
 * into this class.
 */
class Sticker_list : ArrayList<Sticker_list.Sticker_listItem>(){
    data class Sticker_listItem(
        @SerializedName("category_id")
        val categoryId: String,
        @SerializedName("category_name")
        val categoryName: String,
        @SerializedName("sticker")
        val sticker: List<Sticker>
    ) {
        data class Sticker(
            @SerializedName("image_path")
            val imagePath: String,
            @SerializedName("sticker_id")
            val stickerId: String,
            @SerializedName("sticker_name")
            val stickerName: String
        )
    }
}
