/*
 * Gson model for a response whose "Category" key holds a list of items, each with string name and
 * id.
 */
package app.brivoza.model

import com.google.gson.annotations.SerializedName

data class Category(
        @SerializedName("Category")
        val category: List<CategoryItem>
) {
    data class CategoryItem(
            @SerializedName("category_name")
            val categoryName: String,
            @SerializedName("id")
            val id: String
    ) {
        /**
         * Prints, for example, Category(categoryName=Art, id=4).
         */
        override fun toString(): String {
            return "Category(categoryName=$categoryName, id=$id)"
        }
    }
}
