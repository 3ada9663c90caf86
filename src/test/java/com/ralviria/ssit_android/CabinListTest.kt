/*
 * Drives the cabin list screen end to end under Robolectric: each test reaches it through the
 * inherited helpers such as openShipPicker, pickShip and onServer. Each test then acts on its
 * views and checks both the screen and the Realm store, read back through a fresh
 * SyncDBTransaction. Ship download, the ship picker, per-cabin status counts, search, permission
 * refusal and logout are covered. The assertions fix what the test server serves: one ship OV1,
 * three statuses, two sections, four columns and three cabins.
 */
package com.ralviria.ssit_android

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.models.Section
import com.ralviria.ssit_android.models.SectionColumn
import com.ralviria.ssit_android.models.Ship
import com.ralviria.ssit_android.models.Stateroom
import com.ralviria.ssit_android.models.Status
import com.ralviria.ssit_android.models.StateroomComment
import io.realm.RealmObject
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList
import com.ralviria.ssit_android.controllers.login.ActivityLogin
import com.ralviria.ssit_android.models.User
import com.ralviria.ssit_android.services.DashboardAPIRequestService
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CabinListTest : AppTest() {

    /**
     * A getter, so each use builds a new SyncDBTransaction on the current application instance
     * instead of holding one across the test.
     */
    private val db get() = SyncDBTransaction<RealmObject>(ApplicationClass.instance!!)

    @Test
    fun firstDownloadThenPickAShipAndListItsCabins() {
        val cabinList = openShipPicker()
        // These counts are what the first download leaves before any ship is chosen; staterooms
        // arrive only after picking, as the later count of 3 shows.
        assertEquals(1, db.getAll(Ship::class.java).size)
        assertEquals(3, db.getAll(Status::class.java).size)
        assertEquals(2, db.getAll(Section::class.java).size)
        assertEquals(4, db.getAll(SectionColumn::class.java).size)
        val ships = picker(cabinList)!!.view!!.findViewById<RecyclerView>(R.id.rvItems)
        assertEquals(listOf("Ocean Voyager"), rowTexts(ships, R.id.tvItemName))

        pickShip(cabinList)
        // Picking closes the picker, so the fragment lookup returns null.
        assertNull(picker(cabinList))
        assertEquals("OV1", ApplicationClass.instance!!.shipId)
        assertEquals(3, db.getAll(Stateroom::class.java).size)
        val cabins = cabinList.findViewById<RecyclerView>(R.id.rvCabin)
        assertEquals(listOf("A101", "A102", "B201"), rowTexts(cabins, R.id.tvCabin))
        // No ratings exist yet, so every cabin's good count is zero and the progress bar below
        // stays at 0.
        assertEquals(listOf("0", "0", "0"), rowTexts(cabins, R.id.tvGood))
        assertEquals("OV1", cabinList.findViewById<TextView>(R.id.tvProject).text.toString())
        assertEquals("Mara Lindqvist", cabinList.findViewById<TextView>(R.id.tvUsername).text.toString())
        assertEquals(EMAIL, cabinList.findViewById<TextView>(R.id.tvEmail).text.toString())
        assertEquals("BUILD 1 VERSION 1.0.0", cabinList.findViewById<TextView>(R.id.tvBuildVersion).text.toString())
        assertEquals(0, cabinList.findViewById<ProgressBar>(R.id.pbCabin).progress)
    }


    @Test
    fun cabinsShowTheirCountsAndTheShipItsTotalsAndProgress() {
        val cabinList = openShipPicker()
        // Each Triple is filed under cabin 100, 101 or 102, which list as rows A101, A102 and
        // B201; the comment is served along with them.
        onServer(Triple("100", "1", "Good"), Triple("100", "2", "Poor"), Triple("101", "1", "Good"),
                Triple("101", "3", "Fair"), Triple("102", "4", "Good"), comment = "Mirror cracked")
        pickShip(cabinList)
        val cabins = cabinList.findViewById<RecyclerView>(R.id.rvCabin)
        // Row counts follow the triples: cabin 100 has one Good and one Poor, 101 one Good and one
        // Fair, and 102 one Good.
        assertEquals(listOf("1", "1", "1"), rowTexts(cabins, R.id.tvGood))
        assertEquals(listOf("0", "1", "0"), rowTexts(cabins, R.id.tvFair))
        assertEquals(listOf("1", "0", "0"), rowTexts(cabins, R.id.tvPoor))
        // Looked up on the activity rather than a row, these views hold the ship totals, which are
        // the column sums of the rows: 3 good, 1 fair, 1 poor.
        assertEquals(listOf("3", "1", "1"), listOf(R.id.tvGood, R.id.tvFair, R.id.tvPoor).map {
            cabinList.findViewById<TextView>(it).text.toString() })
        // 3 good of 4 columns x 3 cabins
        assertEquals(25, cabinList.findViewById<ProgressBar>(R.id.pbCabin).progress)
        // The comment reaches the store after the list is shown, so the test polls for it instead
        // of reading at once.
        waitUntil { db.getAll(StateroomComment::class.java).isNotEmpty() }
        assertEquals("Mirror cracked", (db.getAll(StateroomComment::class.java)[0] as StateroomComment).comments)
    }

    @Test
    fun aFailedDownloadStepGoesOnWithTheNext() {
        val cabinList = openShipPicker()
        // Emptying sections first means the wait below passes only if sections are downloaded
        // again after the reported failure.
        db.deleteAll(Section::class.java)
        // Hands a failure for request code 203 straight to the activity's handler, as a failed
        // request would.
        cabinList.onFailed(203, "Problem Connecting to Server")
        waitUntil { db.getAll(Section::class.java).size == 2 }
    }

    @Test
    fun pickerFiltersShipsByCode() {
        val cabinList = openShipPicker()
        val view = picker(cabinList)!!.view!!
        // No ship code contains "sb", so the list empties; "ov" then matches OV1 although the case
        // differs.
        view.findViewById<EditText>(R.id.etSearch).setText("sb")
        assertEquals(0, view.findViewById<RecyclerView>(R.id.rvItems).adapter!!.itemCount)
        view.findViewById<EditText>(R.id.etSearch).setText("ov")
        assertEquals(1, view.findViewById<RecyclerView>(R.id.rvItems).adapter!!.itemCount)
    }

    @Test
    fun pickerMarksOneShipAtATimeAndMayBeLeftAtOnce() {
        val cabinList = openShipPicker()
        // A second ship, added while the picker is open, so the picker has two rows to mark when
        // it is opened again.
        db.add(Ship().apply { shipid = "12"; shipcode = "NS3"; shipname = "North Star" })
        // Pressing back right after the picker opened must still close it.
        picker(cabinList)!!.dialog!!.onBackPressed()
        settle()
        // back before the picker has slid in
        cabinList.findViewById<TextView>(R.id.tvProject).performClick()
        // Only pending main-looper work runs here, so the picker is still sliding in when back is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle()
        picker(cabinList)!!.dialog!!.onBackPressed()
        settle()
        // Both early backs must leave no picker behind.
        assertNull(picker(cabinList))

        cabinList.findViewById<TextView>(R.id.tvProject).performClick()
        settle()
        val view = picker(cabinList)!!.view!!
        val ships = view.findViewById<RecyclerView>(R.id.rvItems)
        // the list is laid out as its next frame does, but with the clock held: each tap comes before the picker slides out
        fun row(position: Int) = ships.apply { requestLayout(); measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)); layout(left, top, right, bottom) }.findViewHolderForAdapterPosition(position)!!.itemView
        fun tap(position: Int) = row(position).performClick()
        fun marked() = (0 until ships.adapter!!.itemCount).map { row(it).findViewById<View>(R.id.ivSelection).visibility == View.VISIBLE }
        // Tapping row 1 then row 0 must leave only row 0 marked, so a tap clears the previous
        // mark.
        tap(1)
        tap(0)
        assertEquals(listOf(true, false), marked())
        tap(1)
        // Filtering to OV1 after marking row 1 leaves one row; tapping it must show it marked
        // alone.
        view.findViewById<EditText>(R.id.etSearch).setText("ov")
        tap(0)
        assertEquals(listOf(true), marked())
    }

    @Test
    fun toolbarSearchKeepsTheCabinsWhoseNumberHasTheText() {
        val cabinList = pickShip(openShipPicker())
        val search = cabinList.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.actionSearch).actionView as SearchView
        // The query is lower case while the cabin numbers are upper case, so the match ignores
        // case; B201 lacks "a10" and drops out.
        search.setQuery("a10", false)
        settle()
        assertEquals(listOf("A101", "A102"), rowTexts(cabinList.findViewById(R.id.rvCabin), R.id.tvCabin))
        // An empty query brings back all three cabins.
        search.setQuery("", false)
        settle()
        assertEquals(3, cabinList.findViewById<RecyclerView>(R.id.rvCabin).adapter!!.itemCount)
    }

    @Test
    fun comingBackToAChosenShipListsItsCabinsFromTheStoreAndAsksForASync() {
        pickShip(openShipPicker())
        val app = ApplicationClass.instance!!
        // Drains every service started so far, so the next one read below can only come from the
        // new activity.
        while (shadowOf(app).nextStartedService != null) { }
        // A fresh activity with the ship already chosen lists the stored cabins without going
        // through the picker.
        val again = Robolectric.buildActivity(ActivityCabinList::class.java).setup().get()
        assertEquals(listOf("A101", "A102", "B201"), rowTexts(again.findViewById(R.id.rvCabin), R.id.tvCabin))
        assertEquals(DashboardAPIRequestService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun refusedPermissionsAskAgainOnRetryAndCloseOnExit() {
        val login = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        typeLogin(login, EMAIL, PASSWORD)
        waitUntil { login.isFinishing }
        val cabinList = follow(login, ActivityCabinList::class.java)
        val asked = shadowOf(cabinList).lastRequestedPermission
        // Denies every permission that was asked, with one result per requested permission.
        cabinList.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Permission Denied", dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString())
        // Retry must make a new request, so the latest request is no longer the first one's
        // object.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertNotSame(asked, shadowOf(cabinList).lastRequestedPermission)

        // Reuses the first request's code and permissions for the second denial.
        cabinList.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The negative button gives up and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertTrue(cabinList.isFinishing)
    }

    @Test
    fun logoutAsksFirstThenDeletesTheDataAndTheTokens() {
        val cabinList = pickShip(openShipPicker())
        val app = ApplicationClass.instance!!
        cabinList.findViewById<TextView>(R.id.tvLogout).performClick()
        // Declining the confirmation must change nothing: the token and the three cabins stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertNotNull(app.accessToken)
        assertEquals(3, db.getAll(Stateroom::class.java).size)

        cabinList.findViewById<TextView>(R.id.tvLogout).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        assertNull(app.accessToken)
        assertNull(app.shipId)
        // Counts cannot be negative, so a zero sum means ships, users and sections are all gone.
        assertEquals(0, db.getAll(Ship::class.java).size + db.getAll(User::class.java).size + db.getAll(Section::class.java).size)
        // Logout leads on to the login screen.
        follow(cabinList, ActivityLogin::class.java)
    }
}
