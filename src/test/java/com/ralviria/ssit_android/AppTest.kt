package com.ralviria.ssit_android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import com.ralviria.ssit_android.controllers.login.ActivityLogin
import mobileapi.MobileApiServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app under Robolectric against the mobile API stand-in, which starts once and is reset
 * before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val server: MobileApiServer = MobileApiServer().start().also { System.setProperty("ssit.domain", it.domain) }
        const val EMAIL = "inspector@example.com"
        const val PASSWORD = "cabin123"
    }

    @Before
    fun resetServer() {
        server.reset()
        server.tokenLifetimeMillis = 3_600_000
        // a device has an Android ID, Robolectric's host has none until it is given one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

    /** Runs the main looper until the condition holds, while the app's requests go over the network. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Starts the activity that the given one started, as Android does. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val next: Intent = shadowOf(from).nextStartedActivity
        check(next.component!!.className == type.name) { "started ${next.component}" }
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** Types the credentials into the login screen and taps Login. */
    fun typeLogin(login: ActivityLogin, email: String, password: String) {
        login.findViewById<EditText>(R.id.etEmail).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
    }
}
