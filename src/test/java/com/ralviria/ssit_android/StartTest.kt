package com.ralviria.ssit_android

import android.preference.PreferenceManager
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList
import com.ralviria.ssit_android.controllers.login.ActivityLogin
import com.ralviria.ssit_android.controllers.login.ActivitySplashScreen
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.models.User
import io.realm.RealmObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun launch(): Class<*> {
        val splash = Robolectric.buildActivity(ActivitySplashScreen::class.java).setup().get()
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
        return screen.javaClass
    }

    @Test
    fun opensLoginWhenNobodyIsLoggedIn() {
        assertEquals(ActivityLogin::class.java, launch())
    }

    @Test
    fun opensCabinListWhenSomebodyIsLoggedIn() {
        val app = ApplicationClass.instance!!
        app.saveToken("token")
        SyncDBTransaction<RealmObject>(app).add(User().apply { id = "1"; firstName = "Ann"; email = "ann@example.com" })
        assertEquals(ActivityCabinList::class.java, launch())
    }
}
