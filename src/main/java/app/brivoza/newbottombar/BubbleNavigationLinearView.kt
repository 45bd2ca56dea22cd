/*
 * Turns the layout's child TextViews into a single-choice bar. onFinishInflate stores each child's
 * text as its base word and wires its click. A click first recolours every item through
 * setCurrentActiveItem, then tells the listener the view and its index. Badge text is always
 * rebuilt from the stored words, so setBadgeValue works only after inflation and on indices that
 * existed then.
 */
package app.brivoza.newbottombar

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.brivoza.R
import app.brivoza.newbottombar.listener.BubbleNavigationChangeListener

/**
 * A horizontal bar whose children (TextViews, icon and word) are its items. A tap makes an item
 * the active one and tells the listener; setCurrentActiveItem only marks it.
 */
class BubbleNavigationLinearView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    IBubbleNavigation {
    private var navigationChangeListener: BubbleNavigationChangeListener? = null
    /**
     * Stays -1 until an item is set, meaning none is active.
     */
    private var currentActiveItemPosition = -1
    private val words = ArrayList<CharSequence>()

    /**
     * Every child must be a TextView, or this cast throws.
     */
    private fun item(position: Int) = getChildAt(position) as TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            // Base words are captured once, so badges never stack: badge "3" on "Home" gives "Home
            // (3)", and an empty value restores "Home".
            words.add(item(i).text)
            item(i).setOnClickListener {
                // The item is marked before the listener is told, so getCurrentActiveItemPosition
                // already returns the new index.
                setCurrentActiveItem(i)
                navigationChangeListener?.onNavigationChanged(it, i)
            }
        }
    }

    override fun setTypeface(typeface: Typeface) {
        for (i in 0 until childCount) item(i).typeface = typeface
    }

    override fun setCurrentActiveItem(position: Int) {
        currentActiveItemPosition = position
        for (i in 0 until childCount) {
            val active = i == position
            // Every item is recoloured, so the old active item resets without being tracked. A
            // position outside 0 until childCount leaves all items inactive.
            item(i).setBackgroundColor(ContextCompat.getColor(context, if (active) R.color.nav_active_background else R.color.transparent))
            item(i).setTextColor(ContextCompat.getColor(context, if (active) R.color.nav_active_text else R.color.nav_text))
        }
    }

    override fun setBadgeValue(position: Int, value: String) {
        item(position).text = if (value.isEmpty()) words[position] else "${words[position]} ($value)"
    }

    override fun getCurrentActiveItemPosition(): Int = currentActiveItemPosition

    override fun setNavigationChangeListener(navigationChangeListener: BubbleNavigationChangeListener) {
        this.navigationChangeListener = navigationChangeListener
    }
}
