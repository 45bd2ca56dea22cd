package app.brivoza.newbottombar

import android.graphics.Typeface
import app.brivoza.newbottombar.listener.BubbleNavigationChangeListener

/** Interface for bubble navigation views */
interface IBubbleNavigation {
    /**
     * @param typeface to use for text
     */
    fun setTypeface(typeface: Typeface)

    /**
     * @param position current position
     */
    fun setCurrentActiveItem(position: Int)

    /**
     * @param position position of the item to set the badge on
     * @param value badge value to set
     */
    fun setBadgeValue(position: Int, value: String)

    /**
     * get current active navigation position
     */
    fun getCurrentActiveItemPosition(): Int

    /**
     * setting click listener
     * @param navigationChangeListener
     */
    fun setNavigationChangeListener(navigationChangeListener: BubbleNavigationChangeListener)
}
