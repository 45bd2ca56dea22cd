/*
 * Shows three pages in a ViewPager and keeps them in step with a bubble navigation bar both ways:
 * a swipe highlights the matching bar item. A tap on bar item 0 or 1 first tries to show the
 * shared interstitial ad, and the page switches only after the ad closes or fails to show. Item 2
 * switches at once. The "key" intent extra picks the opening page, and setFragment must run after
 * setContentView because it looks up the pager and the bar by id.
 */
package app.brivoza.newbottombar

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.brivoza.R
import app.brivoza.fragment.HomeFragment
import app.brivoza.fragment.MyDesignFragment
import app.brivoza.fragment.SettingFragment
import app.brivoza.util.Functions
import app.brivoza.util.interstitialAd
import app.brivoza.util.mInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class Dashboard : AppCompatActivity() {

    /**
     * Page shown on start; setFragment always replaces the default 1.
     */
    private var newInitialPosition: Int = 1
    var function: Functions = Functions()
    private var keyData: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()

        // getStringExtra gives null when "key" is absent, which becomes the text "null", so keyData
        // is never null.
        keyData = intent.getStringExtra("key") ?: "null"

        setContentView(R.layout.fragment_equal_bottom_bar)
        // Loads the first interstitial; each shown ad loads the next one.
        interstitialAd(this)

        setFragment()
    }

    private fun setFragment() {
        // List order fixes the page indices (0 MyDesign, 1 Home, 2 Setting), and these must match
        // the bar item positions used in the listeners below.
        val fragmentList = ArrayList<Fragment>()

        fragmentList.add(MyDesignFragment.newInstance())
        fragmentList.add(HomeFragment.newInstance())
        fragmentList.add(SettingFragment.newInstance())

        val adapter = DemoAdapter(
            fragmentList,
            supportFragmentManager
        )
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // ViewPager calls this for swipes and for setCurrentItem calls that change the page,
            // so the bar highlight follows the page that is shown.
            override fun onPageSelected(position: Int) {
                findViewById<BubbleNavigationLinearView>(R.id.equal_navigation_bar).setCurrentActiveItem(
                    position
                )
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        findViewById<BubbleNavigationLinearView>(R.id.equal_navigation_bar).setNavigationChangeListener { _, position ->
            when (position) {
                0 -> {
                    //check if ad is ready then view add if not just move to next page
                    showInterstitialAd(position)
                }
                1 -> {
                    // check if ad is ready then view add if not just move to next page
                    showInterstitialAd(position)
                }
                2 -> {
                    findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, true)
                }
            }
        }
        // Example: key "photos" gives page 0; a missing key, stored as "null", or any other value
        // gives page 1.
        newInitialPosition = if (keyData == "photos") {
            0
        } else {
            1
        }
        findViewById<BubbleNavigationLinearView>(R.id.equal_navigation_bar).setCurrentActiveItem(
            newInitialPosition
        )
        // Jumps without animation so the opening page appears directly.
        findViewById<ViewPager>(R.id.view_pager).setCurrentItem(newInitialPosition, false)
    }

    /**
     * When an ad is loaded, shows it and leaves the page switch to its callbacks. With no ad it
     * switches at once, so a missing ad does not block navigation.
     */
    private fun showInterstitialAd(position: Int) {
        if (mInterstitialAd != null) {
            mInterstitialAd!!.show(this@Dashboard)
        } else {
            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, true)
        }

        // this will work after close of interestial is closed
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d("Ads_dismiss", "Ad was dismissed.")
                // action after ad close
                findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, true)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d("Ads_failed", "Ad failed to show.")
                // action if ad failed to show
                findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, true)
            }

            override fun onAdShowedFullScreenContent() {
                Log.d("Ads_fullscreen", "Ad showed fullscreen content.")
                // Clearing the shared reference does not detach this callback from the ad on
                // screen, so the dismiss handler still moves the pager.
                mInterstitialAd = null
                // reload ad for next page open
                interstitialAd(applicationContext)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
