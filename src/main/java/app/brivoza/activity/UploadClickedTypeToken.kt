/*
 * Subclassing TypeToken keeps List<String> available at runtime for Gson parsing.
 */
package app.brivoza.activity

import com.google.gson.reflect.TypeToken

class UploadClickedTypeToken : TypeToken<List<String>>()
