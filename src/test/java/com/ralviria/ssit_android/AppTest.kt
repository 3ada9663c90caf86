package com.ralviria.ssit_android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.ImageView
import android.graphics.Bitmap
import android.graphics.Color
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v4.content.FileProvider
import com.ralviria.ssit_android.api.ShipShapeAPI
import com.ralviria.ssit_android.models.Attachment
import org.junit.Assert.assertEquals
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import com.ralviria.ssit_android.api.BulkAPI
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList
import com.ralviria.ssit_android.interfaces.ErrorResponseHandler
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.InspectionData
import com.ralviria.ssit_android.controllers.commonViews.DialogFragmentOptionSelection
import com.ralviria.ssit_android.controllers.login.ActivityLogin
import mobileapi.MobileApiServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the app under Robolectric against the mobile API stand-in, which starts once and is reset
 * before each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        // each Robolectric sandbox has its own server and its own APIConstants, read here while the setting is this server's
        val server: MobileApiServer = MobileApiServer().start().also {
            System.setProperty("ssit.domain", it.domain)
            check(APIConstants.DOMAIN == it.domain)
        }
        const val EMAIL = "inspector@example.com"
        const val PASSWORD = "cabin123"
    }

    @Before
    fun resetServer() {
        server.reset()
        server.tokenLifetimeMillis = 3_600_000
        // a device's storage stays where it is, Robolectric's moves with each test: FileProvider must not keep the last one
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        // a device has an Android ID, Robolectric's host has none until it is given one
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
    }

    /** A test's requests still under way go with it, so that no answer reaches the next test's screens. */
    @After
    fun cancelRequests() {
        ApplicationClass.instance?.getRequestQueue()?.cancelAll { true }
    }

    /** Runs the main looper, its clock going on with the real one, until the condition holds, while the app's requests go over the network. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** Starts the activity that the given one started, as Android does. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val next: Intent = shadowOf(from).nextStartedActivity
        check(next.component!!.className == type.name) { "started ${next.component}" }
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** Lets the main looper run the delayed work (the dialogs' animations) of the next second. */
    fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Logs the seed user in with the permissions granted, and waits for the ship picker. */
    fun openShipPicker(): ActivityCabinList {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        typeLogin(login, EMAIL, PASSWORD)
        waitUntil { login.isFinishing }
        val cabinList = follow(login, ActivityCabinList::class.java)
        waitUntil { picker(cabinList) != null }
        settle()
        return cabinList
    }

    fun picker(cabinList: ActivityCabinList) = cabinList.supportFragmentManager.findFragmentByTag("create dialog") as DialogFragmentOptionSelection?

    /** Picks the ship in the picker and waits until its cabins are listed. */
    fun pickShip(cabinList: ActivityCabinList): ActivityCabinList {
        picker(cabinList)!!.view!!.findViewById<RecyclerView>(R.id.rvItems).getChildAt(0).performClick()
        waitUntil { cabinList.findViewById<RecyclerView>(R.id.rvCabin).childCount > 0 && !loaderShown(cabinList) }
        settle()
        return cabinList
    }

    /** Rates (cabin id, column id, status) and comments on the server through the app's own bulk calls, as another phone would. */
    fun onServer(vararg ratings: Triple<String, String, String>, comment: String? = null) {
        var answers = 0
        val handler = object : VolleyResponseHandler {
            override fun onSuccess(requestCode: Int, `object`: Any) { answers++ }
            override fun onFailed(requestCode: Int, message: String) = throw AssertionError(message)
        }
        val queue = ApplicationClass.instance!!.getRequestQueue()
        queue.add(BulkAPI.bulkUpdateStatus(1, ratings.map { (room, column, status) ->
            InspectionData().apply { listid = room; colId = column; statusTxt = status } }, handler, ErrorResponseHandler(handler)))
        if (comment != null) queue.add(BulkAPI.bulkUpdateCommentsMultiple(1,
                listOf(InspectionData().apply { listid = "100"; colId = "0"; comments = comment }), handler, ErrorResponseHandler(handler)))
        waitUntil { answers == if (comment != null) 2 else 1 }
    }

    /** A picture of the given size, in a JPEG whose EXIF orientation asks for a quarter turn when [turned]. */
    fun picture(width: Int, height: Int, turned: Boolean = false): File {
        val file = File.createTempFile("picture", ".jpg")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        if (turned) ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "6"); saveAttributes() }
        return file
    }

    fun photos(remark: View) = remark.findViewById<RecyclerView>(R.id.rvAttachments)

    fun takePhoto(details: Activity, remark: View, picture: File) {
        remark.findViewById<Button>(R.id.btnAddPhoto).performClick()
        val camera = shadowOf(details).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        details.contentResolver.openOutputStream(output)!!.use { picture.inputStream().copyTo(it) }
        shadowOf(details).receiveResult(camera.intent, Activity.RESULT_OK, null)
        settle()
    }

    /** Uploads a photo of cabin A101 through the app's own call, as another phone would, and returns the server's record. */
    fun upload(photo: File): Attachment {
        var answer: Any? = null
        val handler = object : VolleyResponseHandler {
            override fun onSuccess(requestCode: Int, `object`: Any) { answer = `object` }
            override fun onFailed(requestCode: Int, message: String) { answer = message }
        }
        ApplicationClass.instance!!.getRequestQueue().add(ShipShapeAPI.uploadAttachments(1, "100", photo.path, handler, ErrorResponseHandler(handler)))
        waitUntil { answer != null }
        return answer as Attachment
    }

    fun confirmDelete(remark: View, position: Int, button: Int) {
        photos(remark).getChildAt(position).findViewById<ImageView>(R.id.ivDeletedAttachments).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Delete Attachment", dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(button).performClick()
        settle()
    }

    fun loaderShown(activity: Activity) = activity.findViewById<View>(R.id.llLoaderContainer).visibility == View.VISIBLE

    /** The texts of the views with that id in each row of the list. */
    fun rowTexts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** Types the credentials into the login screen and taps Login. */
    fun typeLogin(login: ActivityLogin, email: String, password: String) {
        login.findViewById<EditText>(R.id.etEmail).setText(email)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
    }
}
