/*
 * Provides the shared base for the app's screens. onCreate passes the launching Intent to initData
 * before inflating getLayoutId and calling initViews, so subclasses have their data before
 * building views. As the VolleyResponseHandler, it turns a refresh-token success into a saved
 * token plus a handleRefreshToken call. It sorts failures by message into a logout dialog, a
 * forbidden-error dialog or the subclass's handleCommonAPI. Logging out clears stored tokens, may
 * wipe the local tables, opens ActivityLogin and finishes with a slide transition.
 */
package com.ralviria.ssit_android.bases

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.constants.APIRequestCode
import com.ralviria.ssit_android.controllers.login.ActivityLogin
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.Attachment
import com.ralviria.ssit_android.models.Login
import com.ralviria.ssit_android.models.Section
import com.ralviria.ssit_android.models.SectionColumn
import com.ralviria.ssit_android.models.Ship
import com.ralviria.ssit_android.models.StateroomComment
import com.ralviria.ssit_android.models.StateroomInspection
import com.ralviria.ssit_android.models.Status
import com.ralviria.ssit_android.models.User
import io.realm.RealmObject

abstract class BaseActivity : AppCompatActivity(), View.OnClickListener, VolleyResponseHandler {

    /**
     * Request code that failed with an expired token, recorded in onFailed and read back through
     * getCurrentRequest.
     */
    private var currentRequest: Int = 0
    /**
     * Once set by an expired-token failure, later expired-token failures in this activity skip the
     * dialog, so several requests failing together show it only once.
     */
    private var isRetrievingToken: Boolean = false
    private var registrationBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Used by finish: this pair reverses the slide-in-right/slide-out-left pair played in
     * onCreate.
     */
    private val animationEnter = R.anim.anim_slide_in_left
    private val animationExit = R.anim.anim_slide_out_right


    // region Main Cycles
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // initData runs before setContentView and initViews, so fields filled from the Intent are
        // ready when views are built.
        getData()
        setContentView(getLayoutId())
        initViews()
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left)
    }

    override fun onClick(view: View) {
        // no default handling; subclasses override
    }

    private fun getData() {
        initData(intent)
    }

    protected abstract fun getLayoutId(): Int
    protected abstract fun initViews()
    protected abstract fun initData(data: Intent)

    // endregion

    // region Animations
    fun showViews(view: View) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        // view.animate() reuses one animator per view, so setListener(null) drops a listener left
        // by hideViews; otherwise its onAnimationEnd could set the view GONE after this fade-in.
        view.animate()
                .alpha(1f)
                .setDuration(300L)
                .setListener(null)
    }

    fun hideViews(view: View) {
        view.animate()
                .alpha(0f)
                .setDuration(300L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // GONE is applied only after the 300 ms fade ends, so the view keeps its
                        // space while fading.
                        view.visibility = View.GONE
                    }
                })
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the exit slide replaces the default close transition.
        overridePendingTransition(animationEnter, animationExit)
    }

    // endregion


    //region Network Calls
    override fun onSuccess(requestCode: Int, obj: Any) {

        // Only the refresh-token response is handled here; other request codes are left to
        // subclass overrides.
        if (requestCode == APIRequestCode.CODE_REFRESH_TOKEN) {
            handleSuccessfulRefreshToken(obj)
        }
    }

    override fun onFailed(requestCode: Int, message: String) {

        // Messages are matched without regard to case, and each branch is checked in order, so the
        // first match wins.
        if (message.equals(APIConstants.ERR_EXPIRED_TOKEN, ignoreCase = true)) {

            if (!isRetrievingToken) {
                currentRequest = requestCode
                isRetrievingToken = true
                showLogoutDialog()
            }
        } else if (message.equals(APIConstants.ERR_SESSION_EXPIRED, ignoreCase = true)) {
            // Unlike the expired-token branch, a session expiry shows the dialog every time, with
            // no guard.
            showLogoutDialog()
        } else if (message.equals(APIConstants.ERR_FORBIDDEN, ignoreCase = true)) {
            showErrorDialog()
        } else {
            // handle the failed API
            handleCommonAPI(requestCode)
        }
    }

    protected abstract fun handleCommonAPI(requestCode: Int)
    protected abstract fun handleNotification(message: String)
    protected abstract fun handleRefreshToken()

    private fun handleSuccessfulRefreshToken(obj: Any) {
        // The refresh response object is cast to Login, and a null accessToken throws before
        // anything is saved.
        val login = obj as Login
        ApplicationClass.instance!!.saveToken(login.accessToken!!)
        handleRefreshToken()
    }
    //endregion

    // region Dialogs
    private fun showLogoutDialog() {

        // Non-cancelable, so the only way out is the logout button, which clears tokens, wipes the
        // tables and returns to ActivityLogin.
        AlertDialog.Builder(this)
                .setTitle(APIConstants.ERR_SESSION_EXPIRED)
                .setMessage(APIConstants.ERR_CONNECTION_PROBLEM)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.logout)) { di, id ->
                    ApplicationClass.instance!!.deleteTokens()
                    deleteDB()
                    logout()
                }
                .show()
    }

    fun showLogoutAccountDialog() {

        // The user can cancel here; confirming wipes the tables, and logout then clears the
        // tokens.
        AlertDialog.Builder(this)
                .setTitle(getString(R.string.logout))
                .setMessage("Are you sure you want to logout? All of your data will be deleted.")
                .setCancelable(false)
                .setPositiveButton(getString(R.string.logout)) { di, id ->
                    deleteDB()
                    logout()
                }
                .setNegativeButton(getString(R.string.cancel)) { di, id -> di.dismiss() }
                .show()
    }

    private fun showErrorDialog() {

        AlertDialog.Builder(this)
                .setTitle(APIConstants.ERR_ERROR)
                .setMessage(APIConstants.ERR_FORBIDDEN)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok)) { di, id -> di.dismiss() }
                .show()
    }
    // endregion

    fun logout() {
        // Tokens are removed before ActivityLogin starts, and finish closes this screen with the
        // exit slide.
        ApplicationClass.instance!!.deleteTokens()
        startActivity(Intent(this, ActivityLogin::class.java))
        finish()
    }

    fun deleteDB(){
        // Empties the table of each listed model class, one deleteAll call per class.
        val sync = SyncDBTransaction<RealmObject>(applicationContext)
        sync.deleteAll(Ship::class.java)
        sync.deleteAll(StateroomInspection::class.java)
        sync.deleteAll(User::class.java)
        sync.deleteAll(StateroomComment::class.java)
        sync.deleteAll(Status::class.java)
        sync.deleteAll(Attachment::class.java)
        sync.deleteAll(Section::class.java)
        sync.deleteAll(SectionColumn::class.java)
    }

    // region private fields and methods
    private var imageFileName: String? = null

    private fun handleDownloadDocuments(obj: Any) {

    }

    private fun handleDownloadImage(obj: Any) {

    }

    fun getCurrentRequest(): Int {
        return currentRequest
    }


}
// endregion
