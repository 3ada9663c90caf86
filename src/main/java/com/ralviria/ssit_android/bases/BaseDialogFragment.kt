/*
 * Provides the shared base for the app's dialog fragments. onCreate picks a dialog style and then
 * calls initMain, the hook where subclasses call setLayoutId before onCreateView inflates that
 * layout. onViewCreated passes the arguments to initData and the view to initViews. onStart then
 * reveals the root with a delayed enter animation and calls viewDidLoad. Network failures are
 * sorted as in the activity base, except that an expired token makes ApplicationClass refresh it
 * with this fragment as handler. A successful refresh saves the new token and calls
 * handleRefreshToken. hideParent plays the exit animation and then dismisses.
 */
package com.ralviria.ssit_android.bases

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.constants.APIRequestCode
import com.ralviria.ssit_android.controllers.login.ActivityLogin
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.Login
import io.realm.RealmObject

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

abstract class BaseDialogFragment : DialogFragment(), View.OnClickListener, VolleyResponseHandler {
    /**
     * Defaults to 0 and is read by onCreateView, so it must be set through setLayoutId before the
     * view is created.
     */
    private var layoutId: Int = 0
    private var parentView: View? = null
    /**
     * Default slide animations, replaceable through setAnimationEnter and setAnimationExit before
     * showParent or hideParent runs.
     */
    private var animationEnter = R.anim.anim_slide_in_right
    private var animationExit = R.anim.anim_slide_out_right
    private var tvTitle: TextView? = null
    private var ivBack: ImageView? = null
    private var applicationClass: ApplicationClass? = null
    /**
     * Set when a token refresh is started, so further expired-token failures do not start a second
     * refresh while it runs, and cleared once the new token is saved.
     */
    private var isRetrievingToken: Boolean = false
    private var currentRequest: Int = 0


    protected abstract fun isCustomDialog(): Boolean
    protected abstract fun hasToolbar(): Boolean
    abstract fun initMain()
    abstract fun initData(bundle: Bundle?)
    abstract fun initViews(view: View, savedInstanceState: Bundle?)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subclasses choose between the CustomDialog theme with the normal style and a title-less
        // dialog using the default theme (0).
        if (isCustomDialog())
            setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
        else
            setStyle(DialogFragment.STYLE_NO_TITLE, 0)


        // Runs after the style is set and before onCreateView, so it is the place to call
        // setLayoutId.
        initMain()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    fun viewDidLoad() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments can be null when the fragment was created without a Bundle, and initData
        // accepts that.
        initData(arguments)
        initViews(view, savedInstanceState)

        if (hasToolbar()) {
            setUpToolbar(view)
        }
    }

    override fun onClick(view: View) {

    }


    override fun onStart() {
        super.onStart()
        // onStart runs again whenever the fragment restarts, so the enter animation and
        // viewDidLoad repeat each time.
        showParent()
    }

    // endregion

    // region Toolbar
    fun setUpToolbar(view: View) {
    }


    fun setToolbarTitle(title: String) {
        tvTitle!!.text = title
    }
    // endregion

    // region Animations
    private fun showParent() {
        Handler().postDelayed({
            // After a 200 ms delay the root view is animated in and made visible, and only then is
            // viewDidLoad called. A dialog closed in the meantime has no view left to show.
            if (view == null) return@postDelayed
            view!!.startAnimation(AnimationUtils.loadAnimation(activity, animationEnter))
            view!!.visibility = View.VISIBLE

            viewDidLoad()

        }, 200)

    }

    fun hideParent() {
        Handler().postDelayed({
            // The exit animation starts after 200 ms, and dismiss follows another 200 ms later,
            // about 400 ms after the call. A dialog closed in the meantime has nothing left to hide.
            if (view == null) return@postDelayed
            view!!.startAnimation(AnimationUtils.loadAnimation(activity, animationExit))
            Handler().postDelayed({ dismiss() }, 200)
        }, 200)
    }

    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    fun setViewToAnimate(view: View) {
        parentView = view
    }

    fun setAnimationEnter(animationEnter: Int) {
        this.animationEnter = animationEnter
    }

    fun setAnimationExit(animationExit: Int) {
        this.animationExit = animationExit
    }
    // endregion


    // region Network Calls
    override fun onSuccess(requestCode: Int, obj: Any) {

        // Only the refresh-token result is handled here; other codes are left to subclasses.
        if (requestCode == APIRequestCode.CODE_REFRESH_TOKEN) {
            handleSuccessfulRefreshToken(obj)
        }
    }

    override fun onFailed(requestCode: Int, message: String) {

        if (message.equals(APIConstants.ERR_EXPIRED_TOKEN, ignoreCase = true)) {

            if (!isRetrievingToken) {
                currentRequest = requestCode
                isRetrievingToken = true
                // This fragment is passed as the response handler, and currentRequest keeps the
                // code of the request that hit the expired token.
                ApplicationClass.refreshToken(this)
            }
        } else if (message.equals(APIConstants.ERR_SESSION_EXPIRED, ignoreCase = true)) {
            // A session expiry always shows the non-cancelable logout dialog.
            showLogoutDialog()
        } else if (message.equals(APIConstants.ERR_FORBIDDEN, ignoreCase = true)) {
            showErrorDialog()
        } else {
            // Any other failure message goes to the subclass with its request code.
            handleCommonAPI(requestCode)

        }
    }

    protected abstract fun handleCommonAPI(requestCode: Int)
    protected abstract fun handleRefreshToken()

    private fun handleSuccessfulRefreshToken(obj: Any) {
        // The response object is cast to Login, and a null accessToken throws before the token is
        // saved.
        val login = obj as Login
        ApplicationClass.instance!!.saveToken(login.accessToken!!)
        isRetrievingToken = false
        handleRefreshToken()
    }
    //endregion

    // region Dialogs
    private fun showErrorDialog() {

        // activity!! requires the fragment to be attached when the dialog is built.
        AlertDialog.Builder(activity!!)
                .setTitle(APIConstants.ERR_ERROR)
                .setMessage(APIConstants.ERR_FORBIDDEN)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok)) { di, id -> di.dismiss() }
                .show()
    }

    private fun showLogoutDialog() {

        // Non-cancelable, so the user can only pick logout.
        AlertDialog.Builder(activity!!)
                .setTitle(APIConstants.ERR_SESSION_EXPIRED)
                .setMessage(APIConstants.ERR_CONNECTION_PROBLEM)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.logout)) { di, id ->

                    deleteDB()
                    logout()
                }
                .show()
    }
    // endregion

    private fun logout() {
        // Tokens are cleared first; dismiss closes only this dialog, not the hosting activity.
        ApplicationClass.instance!!.deleteTokens()
        startActivity(Intent(activity, ActivityLogin::class.java))
        dismiss()
    }

    private fun deleteDB() {
        SyncDBTransaction<RealmObject>(activity!!)
    }

    // region private fields and methods
    private var imageFileName: String? = null

    private fun handleDownloadImage(obj: Any) {
        // Writes the downloaded bitmap as a PNG to filesDir/attachment_path/imageFileName;
        // imageFileName must already be set, or the !! throws.
        val bitmap = obj as Bitmap

        // Builds the directory path with a trailing slash, and the File below joins it with
        // imageFileName.
        val pathName = String.format("%s/%s/", ApplicationClass.instance!!.filesDir.toString(), getString(R.string.attachment_path))
        var stream: FileOutputStream? = null
        val path = File(pathName, imageFileName!!)
        var directory: File? = null

        try {
            directory = File(pathName)
            if (!directory.isDirectory) {
                // mkdirs also creates missing parent folders.
                directory.mkdirs()
            }

            stream = FileOutputStream(path)
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

        } catch (e: Exception) {
            // Any failure, such as a missing directory or write error, is only printed and never
            // reaches the caller.
            e.printStackTrace()
        } finally {
            try {
                // Flushing and closing sit in finally so the stream is released even when compress
                // throws; stream is null if opening failed.
                if (stream != null) {
                    stream.flush()
                    stream.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }


    fun getCurrentRequest(): Int {
        return currentRequest
    }

    // endregion
}
