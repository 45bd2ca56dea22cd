package app.brivoza.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.brivoza.activity.ActivityPhoto
import app.brivoza.activity.FontDownloader
import app.brivoza.api.ApiClient
import app.brivoza.model.Font
import app.brivoza.util.executeAsyncTask
import java.io.File

/**
 * The font names for CustomListViewDialog. A tap downloads that font into filesDir/font and sets it
 * on the selected text sticker, recorded for undo.
 */
class FontsAdapter(private val act: ActivityPhoto, private val fonts: List<Font.FontItem>) : BaseAdapter() {

    override fun getCount(): Int = fonts.size

    override fun getItem(position: Int): Any = fonts[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(act).inflate(android.R.layout.simple_list_item_1, parent, false)
        val name = fonts[position].fontName
        val text = view.findViewById<TextView>(android.R.id.text1)
        text.text = name.substringBeforeLast('.')
        view.setOnClickListener {
            act.fontFileName = name
            File(act.filesDir, "font").mkdirs()
            act.lifecycleScope.executeAsyncTask({ act.myPref.myProgressDialogShow() },
                FontDownloader(listOf(ApiClient.baseUrl + "fonts/" + name), act), {
                    act.myPref.myProgressDialogDismiss()
                    val file = File(act.filesDir, "font/$name")
                    val sticker = act.currentTextEntity()
                    if (sticker != null && file.length() > 0) {
                        sticker.setTypeface(Typeface.createFromFile(file), name)
                        sticker.resizeText()
                        act.stickerView.invalidate()
                        act.recordCurrentUpdate()
                    }
                })
        }
        return view
    }
}
