/*
 * Tests the login screen through its views: credentials are typed via the inherited typeLogin,
 * then the loader, the field errors and the toasts are checked. What the application object and
 * Realm store hold afterwards is checked too. The success path continues into the cabin list and
 * logs out again, so the whole session cycle runs against the test server.
 */
package com.ralviria.ssit_android

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList
import com.ralviria.ssit_android.controllers.login.ActivityLogin
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.models.User
import io.realm.RealmObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    private fun loginScreen() = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()

    /**
     * The loader counts as shown only when its container is VISIBLE; INVISIBLE and GONE both read
     * as hidden.
     */
    private fun ActivityLogin.loaderShown() = findViewById<LinearLayout>(R.id.llLoaderContainer).visibility == View.VISIBLE

    @Test
    fun seedUserLogsInReachesTheCabinListAndIsRememberedAfterLogout() {
        val login = loginScreen()
        typeLogin(login, EMAIL, PASSWORD)
        // Right after submitting, before any reply, the loader shows the logging-in label.
        assertEquals(login.getString(R.string.login_logging_in), login.findViewById<TextView>(R.id.tvLoaderLabel).text.toString())
        assertEquals(true, login.loaderShown())
        // The login activity finishes once the reply is handled, so the test polls for that.
        waitUntil { login.isFinishing }

        val app = ApplicationClass.instance!!
        assertNotNull(app.accessToken)
        assertNotNull(app.refreshToken)
        assertEquals(EMAIL, app.email)
        assertEquals("a1b2c3d4e5f60718", app.deviceId)
        val user = SyncDBTransaction<RealmObject>(app).getFirstObject(User::class.java) as User
        assertEquals("Mara", user.firstName)
        val cabinList = follow(login, ActivityCabinList::class.java)

        // Logout clears the access token but keeps the email, which the next login screen shows
        // prefilled.
        cabinList.logout()
        assertNull(app.accessToken)
        assertEquals(EMAIL, follow(cabinList, ActivityLogin::class.java).findViewById<EditText>(R.id.etEmail).text.toString())
    }

    @Test
    fun checksTheFieldsBeforeSendingAnything() {
        val login = loginScreen()
        // Empty, without a domain and with a space: each must be refused with the same email
        // error.
        for (email in listOf("", "inspector@", "inspector example.com")) {
            typeLogin(login, email, PASSWORD)
            assertEquals(login.getString(R.string.error_enter_valid_email), login.findViewById<EditText>(R.id.etEmail).error)
        }
        typeLogin(login, EMAIL, "")
        assertEquals(login.getString(R.string.error_invalid_password), login.findViewById<EditText>(R.id.etPassword).error)
        // No check passed, so nothing was sent and the loader never appeared.
        assertEquals(false, login.loaderShown())
    }

    @Test
    fun saysWhenThePasswordIsWrongOrNoServerAnswers() {
        val login = loginScreen()
        typeLogin(login, EMAIL, "wrong")
        // The reply is handled off the test thread, so the test polls for the toast.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("WRONG USERNAME/PASSWORD", ShadowToast.getTextOfLatestToast())
        assertEquals(false, login.loaderShown())

        // The port is kept so the finally block restarts the server on it even if an assertion
        // fails.
        val port = server.port
        server.stop()
        try {
            typeLogin(login, EMAIL, PASSWORD)
            // The wrong-password toast was the first, so the connection error is the second.
            waitUntil { ShadowToast.shownToastCount() == 2 }
            assertEquals("Problem Connecting to Server", ShadowToast.getTextOfLatestToast())
            assertEquals(false, login.loaderShown())
        } finally {
            server.start(port)
        }
    }
}
