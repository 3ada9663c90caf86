/*
 * Sends the launch to the cabin list when a session exists and to the login screen otherwise, then
 * finishes so that Back does not return to this screen.
 */
package com.ralviria.ssit_android.controllers.login

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList

class ActivitySplashScreen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that the theme applies before the window is created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        val applicationClass = ApplicationClass.instance!!
        if (applicationClass.isLoggedIn) {
            goToPage(ActivityCabinList::class.java)
        } else {
            goToPage(ActivityLogin::class.java)
        }
        finish()
    }

    private fun goToPage(classObject: Class<*>) {
        startActivity(Intent(applicationContext, classObject))
    }
}
