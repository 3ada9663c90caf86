/*
 * Tests the background sync run by DashboardAPIRequestService: what the cabin list's sync action
 * reports, what is sent and fetched, and how expired or unknown sessions end. Robolectric only
 * records started services, so runService builds the last one asked for and waits until it stops
 * itself. Tests trigger a run by opening a new ActivityCabinList. Tokens are made to expire by
 * setting the server's token lifetime, and after each run the local store is compared with the
 * server's tables.
 */
package com.ralviria.ssit_android

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.controllers.cabinDetails.ActivityCabinDetails
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList
import com.ralviria.ssit_android.controllers.login.ActivityLogin
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.Attachment
import com.ralviria.ssit_android.models.Login
import com.ralviria.ssit_android.models.Ship
import com.ralviria.ssit_android.models.StateroomComment
import com.ralviria.ssit_android.models.StateroomInspection
import com.ralviria.ssit_android.models.Status
import com.ralviria.ssit_android.services.DashboardAPIRequestService
import io.realm.RealmObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SyncTest : AppTest() {

    private val app get() = ApplicationClass.instance!!
    private val db get() = SyncDBTransaction<RealmObject>(app)

    /** Plays Android: creates the service that the app asked for, does [midway] while it runs, and lets it run until it stops itself. */
    private fun runService(midway: () -> Unit = {}) {
        var asked = shadowOf(app).nextStartedService
        // Drains the queue and keeps the last request, so earlier requests are not replayed.
        while (shadowOf(app).peekNextStartedService() != null) asked = shadowOf(app).nextStartedService
        assertEquals(DashboardAPIRequestService::class.java.name, asked!!.component!!.className)
        // Only create() is driven, with the intent that was asked for.
        val service = Robolectric.buildService(DashboardAPIRequestService::class.java, asked).create().get()
        midway()
        // Returns only after stopSelf, so later assertions see the finished run.
        waitUntil { shadowOf(service).isStoppedBySelf }
    }

    private fun tapSync(cabinList: ActivityCabinList): String {
        cabinList.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.navActionItemSync, 0)
        settle()
        // The snackbar text tells what the sync action decided.
        return cabinList.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString()
    }

    /**
     * Reads the three counters beside the sync menu items, and asserts each one's text colour
     * differs from its background so the number can be seen.
     */
    private fun waiting(cabinList: ActivityCabinList) = listOf(R.id.navActionItemSync, R.id.navCommentItemSync, R.id.navAttachment).map {
        (cabinList.findViewById<NavigationView>(R.id.nav_view).menu.findItem(it).actionView as TextView)
                .also { count -> assertNotEquals(count.currentTextColor, (count.background as ColorDrawable).color) }.text.toString() }

    /** Has the stand-in issue the app a token that has expired when it is used. */
    private fun giveTheAppAnExpiredToken() {
        // Zero lifetime makes the next issued token expire at once.
        server.tokenLifetimeMillis = 0
        ApplicationClass.refreshToken(object : VolleyResponseHandler {
            override fun onSuccess(requestCode: Int, `object`: Any) = app.saveToken((`object` as Login).accessToken!!)
            // A failed refresh fails the test.
            override fun onFailed(requestCode: Int, message: String) = throw AssertionError(message)
        })
        val old = app.accessToken
        waitUntil { app.accessToken != old }
        // One hour, so tokens issued after this stay valid for the rest of the test.
        server.tokenLifetimeMillis = 3_600_000
        // A few milliseconds pass, so the zero-lifetime token is past its expiry when the app uses
        // it.
        Thread.sleep(5)
    }

    @Test
    fun syncSendsWhatWaitsAndFetchesWhatTheServerHolds() {
        val cabinList = openShipPicker()
        // A photo already on the server before the cabins are downloaded.
        val elsewhere = upload(picture(24, 12))
        pickShip(cabinList)
        // Nothing local waits, so the action says so and starts no service.
        assertEquals(cabinList.getString(R.string.sync_error_no_item_to_sync), tapSync(cabinList))
        assertNull(shadowOf(app).peekNextStartedService())

        // a rating, a comment, a new photo and the deletion of the photo taken elsewhere, entered through the screens
        Robolectric.buildActivity(ActivityCabinList::class.java).setup()
        // This run fetches from the server; afterwards the store holds just that server photo.
        runService()
        assertEquals(listOf(elsewhere.id), db.getAll(Attachment::class.java).map { (it as Attachment).id })
        cabinList.findViewById<RecyclerView>(R.id.rvCabin).getChildAt(0).performClick()
        val details = follow(cabinList, ActivityCabinDetails::class.java)
        val rows = details.findViewById<RecyclerView>(R.id.rvInspection)
        // Finds the Shower row by its label and rates it Poor.
        rows.getChildAt(rowTexts(rows, R.id.tvInspection).indexOf("Shower")).findViewById<TextView>(R.id.tvPoor).performClick()
        details.findViewById<FloatingActionButton>(R.id.fabAdd).performClick()
        settle()
        val remark = details.supportFragmentManager.fragments.last().view!!
        remark.findViewById<EditText>(R.id.etInputField).setText("Shower head loose")
        // Deletes position 0, the photo fetched from the server, then adds a camera photo.
        confirmDelete(remark, 0, DialogInterface.BUTTON_POSITIVE)
        takePhoto(details, remark, picture(40, 20))
        remark.findViewById<Button>(R.id.btnSave).performClick()
        settle()
        val back = Robolectric.buildActivity(ActivityCabinList::class.java).setup().get()
        // One rating, one comment and two attachment changes (the deletion and the new photo) wait
        // to be sent.
        assertEquals(listOf("1", "1", "2"), waiting(back))

        assertEquals(back.getString(R.string.sync_syncing), tapSync(back))
        runService()
        // Nothing is left unsynced or flagged deleted after the run.
        assertEquals(0, db.getUnsyncObjects(StateroomInspection::class.java).size + db.getUnsyncObjects(StateroomComment::class.java).size +
                db.getUnsyncObjects(Attachment::class.java).size + db.getDeletedObjects(Attachment::class.java).size)
        assertEquals(listOf("Poor"), server.table("inspections").map { it["status_txt"] })
        assertEquals(listOf("Shower head loose"), server.table("comments").map { it["comments"] })
        val photos = server.table("attachments")
        assertEquals(1, photos.size)
        // The server keeps only the new photo; the one from elsewhere is gone there.
        assertNotEquals(elsewhere.id, photos[0]["id"])
        val local = db.getAll(Attachment::class.java).single() as Attachment
        // The local photo now carries the server's id, and its file is still on disk under that
        // name.
        assertEquals(photos[0]["id"], local.id)
        assertTrue(File(app.filesDir, "attachments/${local.filenamePath}").isFile)
        // The rating also takes the server's id.
        assertEquals(server.table("inspections")[0]["id"], (db.getAll(StateroomInspection::class.java).single() as StateroomInspection).id)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheServiceStartsAgainFromTheShips() {
        pickShip(openShipPicker())
        // The token is already expired when the service starts, so its first request meets it.
        giveTheAppAnExpiredToken()
        // Statuses are removed so their return shows the run went on after the refresh.
        db.deleteAll(Status::class.java)
        val stale = app.accessToken

        Robolectric.buildActivity(ActivityCabinList::class.java).setup()
        runService()
        assertNotEquals(stale, app.accessToken)
        assertEquals(3, db.getAll(Status::class.java).size)

        // a later step meets the expired token: the statuses are in, the sections asked for
        db.deleteAll(Status::class.java)
        Robolectric.buildActivity(ActivityCabinList::class.java).setup()
        var expired: String? = null
        // midway waits until the statuses are back, then expires the token, so a later step of the
        // same run meets it and must refresh again.
        runService { waitUntil { db.getAll(Status::class.java).size == 3 }; giveTheAppAnExpiredToken(); expired = app.accessToken }
        assertNotEquals(expired, app.accessToken)
    }

    @Test
    fun aScreenMeetingAForgottenSessionOffersTheLogoutThatClearsEverything() {
        openShipPicker()
        // After server.reset(), opening the cabin list again must end in the session-expired
        // dialog once the loader is hidden.
        server.reset()
        val again = Robolectric.buildActivity(ActivityCabinList::class.java).setup().get()
        waitUntil { (ShadowDialog.getLatestDialog() as AlertDialog?)?.findViewById<TextView>(
                android.support.v7.appcompat.R.id.alertTitle)?.text?.toString() == APIConstants.ERR_SESSION_EXPIRED && !loaderShown(again) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // Accepting logs out: the token and the stored ships are cleared and login opens.
        assertNull(app.accessToken)
        assertEquals(0, db.getAll(Ship::class.java).size)
        follow(again, ActivityLogin::class.java)
    }

    @Test
    fun aScreenMeetingAnExpiredTokenOffersTheLogoutOnce() {
        openShipPicker()
        giveTheAppAnExpiredToken()
        val again = Robolectric.buildActivity(ActivityCabinList::class.java).setup().get()
        // Waits for the first alert and for the loader to hide, then expects exactly one
        // session-expired alert among all dialogs shown.
        waitUntil { ShadowDialog.getShownDialogs().any { it is AlertDialog } && !loaderShown(again) }
        val titles = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().map { it.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString() }
        assertEquals(listOf(APIConstants.ERR_SESSION_EXPIRED), titles)
    }

    @Test
    fun aRefusedActionShowsTheErrorDialog() {
        val cabinList = openShipPicker()
        // SB2 is not among the downloaded ships (only OV1 is); picking it must end in a dialog
        // with the forbidden-error message.
        cabinList.onRecyclerItemClick(0, Ship().apply { shipcode = "SB2"; shipname = "Sea Breeze" })
        waitUntil { !loaderShown(cabinList) }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(APIConstants.ERR_FORBIDDEN, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
