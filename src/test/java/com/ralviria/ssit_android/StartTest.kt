/*
 * Checks where the splash screen sends the user: with nothing stored it opens login, and with a
 * saved token and a stored User it opens the cabin list. launch asserts that the splash finishes
 * at once and returns the next activity, which must be of the expected type.
 */
package com.ralviria.ssit_android

import android.app.Activity
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList
import com.ralviria.ssit_android.controllers.login.ActivityLogin
import com.ralviria.ssit_android.controllers.login.ActivitySplashScreen
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.models.User
import io.realm.RealmObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTest() {

    private fun <T : Activity> launch(type: Class<T>): T {
        val splash = Robolectric.buildActivity(ActivitySplashScreen::class.java).setup().get()
        assertTrue(splash.isFinishing)
        return follow(splash, type)
    }

    @Test
    fun opensLoginWhenNobodyIsLoggedIn() {
        assertFalse(launch(ActivityLogin::class.java).isFinishing)
    }

    @Test
    fun opensCabinListWhenSomebodyIsLoggedIn() {
        val app = ApplicationClass.instance!!
        // A saved token plus a stored User is the logged-in state, set up directly here without
        // going through login.
        app.saveToken("token")
        SyncDBTransaction<RealmObject>(app).add(User().apply { id = "1"; firstName = "Ann"; email = "ann@example.com" })
        assertFalse(launch(ActivityCabinList::class.java).isFinishing)
    }
}
