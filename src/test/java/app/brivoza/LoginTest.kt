/*
 * Tests the login and registration screens against the server. They cover form checks, sign-in,
 * registration with the right and the wrong password, a failing login endpoint, and the Google
 * sign-in result. Emails include System.nanoTime(), so each run uses a fresh account on the server
 * Host keeps. Success is judged by the intent a screen starts, which must open Dashboard with key
 * home. One test then starts Dashboard from that intent to check its page.
 */
package app.brivoza

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.brivoza.activity.LoginActivity
import app.brivoza.activity.RegistrationActivity
import app.brivoza.newbottombar.BubbleNavigationLinearView
import app.brivoza.newbottombar.Dashboard
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class LoginTest : BaseTest() {
    /**
     * Every successful login path is expected to start Dashboard with key home.
     */
    private fun assertOpensDashboardOnHome(intent: Intent?) {
        assertEquals(Dashboard::class.java.name, intent!!.component!!.className)
        assertEquals("home", intent.getStringExtra("key"))
    }

    @Test
    fun launcherOpensLogin() {
        // Resolves the launcher activity of the app package; single() fails unless exactly one
        // matches.
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("app.brivoza")
        val launcher = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(main, 0).single()
        assertEquals(LoginActivity::class.java.name, launcher.activityInfo.name)
        val login = start<LoginActivity>(main)
        assertEquals(true, login.findViewById<Button>(R.id.sign_in).isShown)
    }

    private fun fill(act: Activity, email: String, password: String) {
        act.findViewById<TextInputEditText>(R.id.email).setText(email)
        act.findViewById<TextInputEditText>(R.id.password).setText(password)
    }

    @Test
    fun signInChecksTheFormAndTheServerThenOpensDashboardOnHome() {
        val login = start<LoginActivity>()
        login.findViewById<Button>(R.id.sign_in).performClick()
        // An empty form is refused on the screen, so no activity starts.
        assertEquals("Email is Required", login.findViewById<TextInputEditText>(R.id.email).error.toString())
        assertNull(shadowOf(login).nextStartedActivity)
        // An unused email signs in and creates the account. The same email with another password
        // is then refused.
        val email = "ann" + System.nanoTime() + "@test.com"
        fill(login, email, "secret1")
        login.findViewById<Button>(R.id.sign_in).performClick()
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        // The latest dialog has been dismissed once the next activity is queued.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        fill(login, email, "wrong12")
        login.findViewById<Button>(R.id.sign_in).performClick()
        waitUntil { ShadowToast.shownToastCount() > 0 }
        assertEquals("Wrong password for $email", ShadowToast.getTextOfLatestToast())
        // Only the successful sign-in started an activity; the refused attempt added none.
        val intent = shadowOf(login).nextStartedActivity
        assertNull(shadowOf(login).nextStartedActivity)
        val dashboard = start<Dashboard>(intent)
        // Dashboard opened with key home shows page 1 and marks bar item 1.
        assertEquals(1, dashboard.findViewById<ViewPager>(R.id.view_pager).currentItem)
        assertEquals(1, dashboard.findViewById<BubbleNavigationLinearView>(R.id.equal_navigation_bar).getCurrentActiveItemPosition())
    }

    private fun register(email: String, password: String): RegistrationActivity {
        val registration = start<RegistrationActivity>()
        fill(registration, email, password)
        registration.findViewById<TextView>(R.id.sign_up).performClick()
        return registration
    }

    @Test
    fun registrationWithTheServer() {
        val email = "user" + System.nanoTime() + "@test.com"
        // The first registration with a new email is accepted.
        val accepted = register(email, "secret1")
        waitUntil { shadowOf(accepted).peekNextStartedActivity() != null }
        assertOpensDashboardOnHome(shadowOf(accepted).nextStartedActivity)

        // Registering the same email with another password is refused with the server's
        // wrong-password message.
        val refused = register(email, "wrong12")
        waitUntil { ShadowToast.shownToastCount() > 0 }
        assertEquals("Wrong password for $email", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(refused).nextStartedActivity)
        // Registration also goes through the login endpoint, so taking that endpoint down refuses
        // the sign-up with Service Unavailable, the second toast.
        server.down += "login"
        val down = register(email, "secret1")
        waitUntil { ShadowToast.shownToastCount() > 1 }
        assertEquals("Service Unavailable", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(down).nextStartedActivity)
    }

    @Test
    fun googleSignInOpensDashboardAndACancelledOneStays() {
        val login = start<LoginActivity>()
        // Taps the Google button and hands back a result for the started sign-in intent. The
        // startActivityForResult intent is also taken from nextStartedActivity first, so the
        // returned intent is only one started after the result.
        fun answer(result: Int, data: Intent?): Intent? {
            login.findViewById<ImageView>(R.id.gmailLogin).performClick()
            val signIn = shadowOf(login).nextStartedActivityForResult
            assertEquals(signIn.intent, shadowOf(login).nextStartedActivity)
            shadowOf(login).receiveResult(signIn.intent, result, data)
            return shadowOf(login).nextStartedActivity
        }
        // A cancelled result shows one toast and leaves the login screen open.
        assertNull(answer(Activity.RESULT_CANCELED, null))
        assertEquals(1, ShadowToast.shownToastCount())
        assertFalse(login.isFinishing)
        // The account details go back as extras on the result intent.
        val account = Intent().putExtra("email", "ann@test.com").putExtra("displayName", "Ann")
        assertOpensDashboardOnHome(answer(Activity.RESULT_OK, account))
    }
}
