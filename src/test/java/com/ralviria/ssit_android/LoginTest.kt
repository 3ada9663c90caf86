package com.ralviria.ssit_android

import android.widget.EditText
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList
import com.ralviria.ssit_android.controllers.login.ActivityLogin
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.models.User
import io.realm.RealmObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {

    @Test
    fun seedUserLogsInAndReachesTheCabinList() {
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        typeLogin(login, EMAIL, PASSWORD)
        waitUntil { login.isFinishing }

        val app = ApplicationClass.instance!!
        assertNotNull(app.accessToken)
        assertEquals(EMAIL, app.email)
        assertNotNull(app.deviceId)
        val user = SyncDBTransaction<RealmObject>(app).getFirstObject(User::class.java) as User
        assertEquals("Mara", user.firstName)
        assertTrue(shadowOf(login).peekNextStartedActivity().component!!.className == ActivityCabinList::class.java.name)
        follow(login, ActivityCabinList::class.java)
    }
}
