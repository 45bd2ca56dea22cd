/*
 * Serves the given fragments to a ViewPager by index through FragmentStatePagerAdapter; the page
 * count is the list size.
 */
package app.brivoza.newbottombar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.brivoza.fragment.HomeFragment

class DemoAdapter(private val fragmentList: ArrayList<Fragment>, fm: FragmentManager) :
    FragmentStatePagerAdapter(
        fm
    ) {
    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        // An out-of-range position, such as 3 with three fragments, gets a new HomeFragment
        // instead of throwing.
        return if (position >= 0 && position < fragmentList.size) {
            fragmentList[position]
        } else HomeFragment()
    }
}
