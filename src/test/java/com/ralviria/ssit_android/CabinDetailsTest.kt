/*
 * Drives the cabin details screen end to end. Each test logs in, has the server rate cabin 100's
 * Shower as Good, picks the ship, and opens the first cabin. Tests then tap rating buttons, rows
 * and tabs, and check three things: the drawables shown, the StateroomInspection rows in the local
 * Realm store, and the counts back on the cabin list.
 */
package com.ralviria.ssit_android

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.controllers.cabinDetails.ActivityCabinDetails
import com.ralviria.ssit_android.controllers.cabinList.ActivityCabinList
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.models.StateroomInspection
import io.realm.RealmObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CabinDetailsTest : AppTest() {

    /**
     * A new SyncDBTransaction on each use, reading the same local store the app writes.
     */
    private val db get() = SyncDBTransaction<RealmObject>(ApplicationClass.instance!!)
    /**
     * Kept by openCabin so that tests can still reach the cabin list after opening details.
     */
    private lateinit var cabinList: ActivityCabinList

    /** Opens cabin A101 of the picked ship, whose shower the server has as Good. */
    private fun openCabin(): ActivityCabinDetails {
        cabinList = openShipPicker()
        // The server-side rating is made before the ship is picked, so the app's download of the
        // cabin data already includes it.
        onServer(Triple("100", "1", "Good"))
        pickShip(cabinList)
        cabinList.findViewById<RecyclerView>(R.id.rvCabin).getChildAt(0).performClick()
        return follow(cabinList, ActivityCabinDetails::class.java)
    }

    private fun rows(details: ActivityCabinDetails) = details.findViewById<RecyclerView>(R.id.rvInspection)

    private fun row(details: ActivityCabinDetails, item: String): View {
        val rows = rows(details)
        // A row is found by its item text among the rows currently laid out.
        return rows.getChildAt(rowTexts(rows, R.id.tvInspection).indexOf(item))
    }

    /**
     * The drawable resource id that the view's background was created from.
     */
    private fun drawn(view: View) = shadowOf(view.background).createdFromResId

    /**
     * Exactly one stored row must exist for cabin list id 100 and the given column name, or single
     * throws.
     */
    private fun stored(column: String) = db.getRoomValues(StateroomInspection::class.java, "listid", "100", "colName", column)!!
            .single() as StateroomInspection

    @Test
    fun ratingAnItemStoresItUnsyncedAndUpdatesTheCounts() {
        val details = openCabin()
        assertEquals("A101", details.findViewById<TextView>(R.id.tvCabinNumber).text.toString())
        assertEquals("Ocean Voyager", details.findViewById<TextView>(R.id.tvProject).text.toString())
        assertEquals("OV1", details.supportActionBar!!.title)
        // tvPercentage shows the count of rated items followed by a space: 1 from the server's
        // Shower, and 2 once Carpet is rated.
        assertEquals("1 ", details.findViewById<TextView>(R.id.tvPercentage).text.toString())

        // Tapping Poor stores statusId 3 and the text Poor, unsynced and with the ship code. It
        // fills the Poor button, leaves Good outlined, and tints the row's left strip.
        row(details, "Carpet").findViewById<TextView>(R.id.tvPoor).performClick()
        settle()
        val carpet = row(details, "Carpet")
        assertEquals(R.drawable.bg_round_rect_poor, drawn(carpet.findViewById(R.id.tvPoor)))
        assertEquals(R.drawable.bg_round_good_outline, drawn(carpet.findViewById(R.id.tvGood)))
        assertEquals(R.drawable.bg_round_rect_left_poor, shadowOf(carpet.findViewById<ImageView>(R.id.viewStatus).drawable).createdFromResId)
        assertEquals("3", stored("Carpet").statusId)
        assertEquals("Poor", stored("Carpet").statusTxt)
        assertFalse(stored("Carpet").isSync)
        assertEquals("OV1", stored("Carpet").shipcode)
        assertEquals("2 ", details.findViewById<TextView>(R.id.tvPercentage).text.toString())

        // Home finishes the details screen; a newly built cabin list then shows 1 Poor for the
        // first cabin, read from the local store.
        shadowOf(details).clickMenuItem(android.R.id.home)
        assertTrue(details.isFinishing)
        val again = Robolectric.buildActivity(ActivityCabinList::class.java).setup().get()
        assertEquals("1", rowTexts(again.findViewById(R.id.rvCabin), R.id.tvPoor)[0])
    }

    @Test
    fun tabsShowEachSectionsItemsStoredOrBlank() {
        val details = openCabin()
        val tabs = details.findViewById<TabLayout>(R.id.tabs)
        // The tabs are All followed by one tab per section. All lists every item, with the
        // server's Good on Shower filled and the unrated Toilet outlined.
        assertEquals(listOf("All", "Bathroom", "Bedroom"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("Bed", "Carpet", "Shower", "Toilet"), rowTexts(rows(details), R.id.tvInspection))
        assertEquals(R.drawable.bg_round_rect_good, drawn(row(details, "Shower").findViewById(R.id.tvGood)))
        assertEquals(R.drawable.bg_round_good_outline, drawn(row(details, "Toilet").findViewById(R.id.tvGood)))

        // Selecting a section tab narrows the rows to that section, and the stored Good on Shower
        // still shows there.
        tabs.getTabAt(2)!!.select()
        settle()
        assertEquals(listOf("Bed", "Carpet"), rowTexts(rows(details), R.id.tvInspection))
        tabs.getTabAt(1)!!.select()
        settle()
        assertEquals(listOf("Shower", "Toilet"), rowTexts(rows(details), R.id.tvInspection))
        assertEquals(R.drawable.bg_round_rect_good, drawn(row(details, "Shower").findViewById(R.id.tvGood)))
    }

    @Test
    fun tappingTheRowKeepsItsRating() {
        val details = openCabin()
        // Tapping an already rated row keeps its stored statusId 1 and its Good drawable.
        row(details, "Shower").performClick()
        settle()
        assertEquals("1", stored("Shower").statusId)
        assertEquals(R.drawable.bg_round_rect_good, drawn(row(details, "Shower").findViewById(R.id.tvGood)))
        // Tapping the unrated Bed row stores nothing: the query for list id 100 still finds only
        // the Shower row.
        row(details, "Bed").performClick()
        assertEquals(1, db.getRoomValues(StateroomInspection::class.java, "listid", "100", "", "")!!.size)
    }
}
