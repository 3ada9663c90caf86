/*
 * Signs a user in with email and password, then stores the session and opens the cabin list. Setup
 * in initData must run before initViews, which goes straight to the cabin list when a session
 * already exists and otherwise pre-fills the last saved email. A valid button click builds a
 * credentials object, shows the loader and queues a tagged request. The shared onSuccess and
 * onFailed callbacks dispatch on the request code: a login saves the token, user, email and device
 * id, and a ships response stores the downloaded objects. Every request carries the login tag, so
 * onDestroy cancels all pending ones together.
 */
package com.ralviria.ssit_android.controllers.login

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.widget.Toast

import com.android.volley.RequestQueue
import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.api.CommonAPI
import com.ralviria.ssit_android.api.UserAPI
import com.ralviria.ssit_android.bases.BaseActivity
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.constants.APIRequestCode
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.interfaces.ErrorResponseHandler
import com.ralviria.ssit_android.models.Login
import com.ralviria.ssit_android.models.OAuthentication

import io.realm.RealmObject
import kotlinx.android.synthetic.main.activity_login.*

class ActivityLogin : BaseActivity() {
    private lateinit var applicationClass: ApplicationClass
    private lateinit var requestQueue: RequestQueue
    private lateinit var errorResponseHandler: ErrorResponseHandler
    // Writes the logged-in user and any downloaded ship objects to the local Realm database.
    private lateinit var syncDBTransaction: SyncDBTransaction<RealmObject>

    // Reports at most one field error per call, because a bad email returns before the password is
    // checked; for example, "abc" with an empty password flags only the email field. Returns true
    // only when the email matches the platform pattern and the password is non-empty.
    private fun isValid(): Boolean {
        if (etEmail.text.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(etEmail.text)
                        .matches()) {
            etEmail.error = this.getString(R.string.error_enter_valid_email)
            return false
        }
        if (etPassword.text.isEmpty()) {
            etPassword.error = this.getString(R.string.error_invalid_password)

        } else if (etEmail.text.isNotEmpty() && etPassword.text.isNotEmpty()) {
            return true
        }
        return false

    }

    // Must run before initViews, which reads applicationClass; the non-null assertion throws if
    // the application instance is not set yet.
    override fun initData(data: Intent) {
        applicationClass = ApplicationClass.instance!!
        syncDBTransaction = SyncDBTransaction(applicationContext)
        requestQueue = applicationClass.getRequestQueue()
        errorResponseHandler = ErrorResponseHandler(this)
    }

    override fun initViews() {
        // goToDashboard finishes the activity but does not return from here, so the email fill and
        // the listener setup still run.
        if (applicationClass.isLoggedIn) {
            goToDashboard()
        }
        if (applicationClass.email != null) {
            etEmail.setText(applicationClass.email)
        }
        setListeners()
    }

    private fun setListeners() {
        btnLogin.setOnClickListener(this)
    }

    override fun handleRefreshToken() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun handleNotification(message: String) {
    }

    override fun handleCommonAPI(requestCode: Int) {

    }

    override fun onClick(view: View) {
        // The parent handling runs first. An invalid form only shows field errors and sends
        // nothing.
        super.onClick(view)

        when (view.id) {
            R.id.btnLogin -> {
                if (!isValid()) {
                    return
                }
                requestLogin()
            }
        }
    }

    private fun goToDashboard() {
        startActivity(Intent(applicationContext, ActivityCabinList::class.java))
        finish()
    }

    private fun showLoader(isLoading: Boolean, message: String) {
        tvLoaderLabel.text = message
        llLoaderContainer.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    private fun requestLogin() {
        // Email and password are sent exactly as typed, without trimming.
        val oAuthentication = OAuthentication().apply {
            this.email = etEmail.text.toString()
            this.password = etPassword.text.toString()
            this.clientSecret = APIConstants.API_SIGN_IN_SECRET_KEY
        }
        val loginMessage = this.getString(R.string.login_logging_in)
        showLoader(true, loginMessage)
        // The activity itself is passed as the callback, so the outcome arrives in onSuccess or
        // onFailed with CODE_LOGIN.
        val request = UserAPI.login(APIRequestCode.CODE_LOGIN, oAuthentication, this)
        request.tag = APIRequestCode.TAG_LOGIN
        requestQueue.add(request)
    }

    // Assumes the response is a Login with a non-null user and user id. A null throws after the
    // token is saved but before the remaining values are stored.
    private fun handleSuccessfulLogin(response: Any) {
        val login = response as Login
        saveToken(login)
        val user = login.user!!
        syncDBTransaction.add(user)
        saveUserId(user.id!!)
        saveUserEmail(etEmail.text.toString())
        saveDeviceId()
    }

    private fun saveToken(login: Login) {
        applicationClass.saveToken(login.accessToken!!, login.refreshToken)
    }

    private fun saveUserId(userId: String) {
        applicationClass.saveUserId(userId)
    }

    private fun saveUserEmail(userEmail: String) {
        applicationClass.saveUserEmail(userEmail)
    }

    private fun saveDeviceId() {
        // Falls back to the Android ID when the serial number is unavailable
        val androidId = if (Build.SERIAL != Build.UNKNOWN) {
            Build.SERIAL
        } else {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        }
        applicationClass.saveDeviceId(androidId)
    }

    private fun handleError(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    override fun onSuccess(requestCode: Int, response: Any) {
        when (requestCode) {
            APIRequestCode.CODE_LOGIN -> {
                handleSuccessfulLogin(response)
                // The loader is not hidden here because the activity finishes right after the data
                // is saved.
                goToDashboard()
            }
            APIRequestCode.CODE_GET_SHIP -> {
                handleListResponse(response)
            }

        }
    }

    // Both branches show a toast and hide the loader. The ships branch replaces the server message
    // with a fixed text.
    override fun onFailed(requestCode: Int, message: String) {
        super.onFailed(requestCode, message)

        when (requestCode) {
            APIRequestCode.CODE_LOGIN -> {
                handleError(message)
                showLoader(false, "")
            }
            APIRequestCode.CODE_GET_SHIP -> {
                handleError(this.getString(R.string.no_assign_ship))
                showLoader(false, "")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request tagged with the login tag, including the ships download, so no
        // callback reaches a destroyed activity.
        requestQueue.cancelAll(APIRequestCode.TAG_LOGIN)
    }

    private fun handleListResponse(response: Any) {
        // An empty list only shows a toast and stores nothing. In both cases the loader stays
        // visible.
        val objects = response as MutableList<RealmObject>
        if (objects.isEmpty()) {
            handleError(this.getString(R.string.no_assign_ship))
        } else {
            syncDBTransaction.add(objects)
        }
    }

    private fun requestGetShips() {
        showLoader(true, "Downloading ships...")
        // The shared error handler is told which request it serves before the request is built.
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_SHIP
        val request = CommonAPI.getShips(
                APIRequestCode.CODE_GET_SHIP,
                this,
                errorResponseHandler)
        request.tag = APIRequestCode.TAG_LOGIN
        requestQueue.add(request)
    }
}
