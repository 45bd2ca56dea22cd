package app.brivoza.activity

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import com.theartofdev.edmodo.cropper.CropImageView

/**
 * Carries the crop view, title, drawable and six text views so a click can hand them all to the
 * shared handler.
 */
internal class FontOptionClickListener(private val cropImageView: CropImageView, private val titleView: TextView, private val drawable: Drawable, private val textView1: TextView, private val textView2: TextView, private val textView3: TextView, private val textView4: TextView, private val textView5: TextView, private val textView6: TextView) : View.OnClickListener {
    override fun onClick(view: View) {

        // The clicked view goes last, so the handler can tell which of the ratio options was
        // picked.
        ActivityPhoto.onFontOptionClicked(cropImageView, titleView, drawable, textView1, textView2, textView3, textView4, textView5, textView6, view)
    }
}
