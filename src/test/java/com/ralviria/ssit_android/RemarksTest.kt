/*
 * Tests the remark dialog of the cabin details screen: the comment field, photos from camera and
 * gallery, the zoomed view and photo deletion. Both the screen and the stored Attachment and
 * StateroomComment rows are checked. Each test reaches the dialog through openRemarks, which
 * downloads the ship, opens the first cabin (A101) and taps the add button. pickFromGallery then
 * returns a picture through the Gallery content provider that the test registers.
 */
package com.ralviria.ssit_android

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ralviria.ssit_android.api.ShipShapeAPI
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.controllers.cabinDetails.ActivityCabinDetails
import com.ralviria.ssit_android.controllers.cabinDetails.DialogFragmentAddRemark
import com.ralviria.ssit_android.controllers.commonViews.DialogFragmentZoomImage
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.interfaces.ErrorResponseHandler
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.Attachment
import com.ralviria.ssit_android.models.StateroomComment
import io.realm.RealmObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * Native graphics lets BitmapFactory decode real pixel sizes, which every size and rotation check
 * here depends on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RemarksTest : AppTest() {

    /** Plays the gallery app: serves one picture, with its file path as MediaStore does. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers any query with one row whose DATA column is the picture's path, whatever URI or
         * projection is asked, so code reading the path the MediaStore way finds the file.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
                MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(picture.path)) }
        /**
         * Opens the same file read-only for code that reads the stream instead of the path.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        /**
         * Kept in the companion so the provider instance Robolectric creates sees the file the
         * test set; it must be set before the provider is queried.
         */
        companion object { lateinit var picture: File }
    }

    private val app get() = ApplicationClass.instance!!
    private val db get() = SyncDBTransaction<RealmObject>(app)
    private lateinit var details: ActivityCabinDetails

    private fun openRemarks(comment: String? = null, serverPhoto: File? = null): View {
        val cabinList = openShipPicker()
        // The comment goes on the server before picking, so the cabin download brings it along.
        if (comment != null) onServer(comment = comment)
        pickShip(cabinList)
        if (serverPhoto != null) db.add(upload(serverPhoto))
        // Row 0 is cabin A101, whose number the dialog's title shows.
        cabinList.findViewById<RecyclerView>(R.id.rvCabin).getChildAt(0).performClick()
        details = follow(cabinList, ActivityCabinDetails::class.java)
        details.findViewById<FloatingActionButton>(R.id.fabAdd).performClick()
        settle()
        return remark().view!!
    }

    /**
     * single() fails the test if no remark dialog, or more than one, is attached.
     */
    private fun remark() = details.supportFragmentManager.fragments.filterIsInstance<DialogFragmentAddRemark>().single()

    private fun pickFromGallery(remark: View, picture: File) {
        Gallery.picture = picture
        // Registers the provider under the authority that the result URI below points at.
        Robolectric.setupContentProvider(Gallery::class.java, "test.gallery")
        remark.findViewById<Button>(R.id.btnAddGallery).performClick()
        // The button starts an activity for result; the test answers it with RESULT_OK and a
        // content URI on the test authority, as a gallery app would.
        val gallery = shadowOf(details).nextStartedActivityForResult
        shadowOf(details).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://test.gallery/images/1")))
        settle()
    }

    private fun attachmentFile(attachment: Attachment) = File(ApplicationClass.instance!!.filesDir, "attachments/${attachment.filenamePath}")

    /**
     * Returns (width, height) of the decoded file; a file that cannot be decoded throws on the
     * null bitmap.
     */
    private fun size(file: File) = BitmapFactory.decodeFile(file.path).let { Pair(it.width, it.height) }

    @Test
    fun savesTheCommentAndThePhotosFromCameraAndGallery() {
        val remark = openRemarks()
        assertEquals("A101", remark.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("Comments", remark.findViewById<TextView>(R.id.tvFieldLabel).text.toString())
        remark.findViewById<EditText>(R.id.etInputField).setText("Shower drain is slow")

        // A 40x20 camera picture, then a 30x10 gallery picture flagged as turned.
        takePhoto(details, remark, picture(40, 20))
        pickFromGallery(remark, picture(30, 10, turned = true))
        assertEquals(2, photos(remark).adapter!!.itemCount)
        remark.findViewById<Button>(R.id.btnSave).performClick()
        settle()
        assertTrue(details.supportFragmentManager.fragments.none { it is DialogFragmentAddRemark })

        // Sorted by id so the order is fixed; reversing it puts the gallery photo first.
        val stored = db.getAll(Attachment::class.java).map { it as Attachment }.sortedBy { it.id }
        assertEquals(2, stored.size)
        stored.forEach {
            // Each file is named after its attachment id, filed under "100", the id the first
            // cabin carries in the server data, and waits to be synced.
            assertEquals("${it.id}.png", it.filenamePath)
            assertEquals("100", it.parentId)
            assertFalse(it.isSync)
        }
        // the gallery's picture was at the front, turned as its EXIF says; the camera's after it
        assertEquals(listOf(Pair(10, 30), Pair(40, 20)), stored.reversed().map { size(attachmentFile(it)) })
        val comment = db.getAll(StateroomComment::class.java).single() as StateroomComment
        assertEquals("Shower drain is slow", comment.comments)
        assertFalse(comment.isSync)
        // A comment made on the device must get an id that starts with a minus sign.
        assertTrue(comment.id!!.startsWith("-"))
    }

    @Test
    fun showsTheStoredCommentAndPhotosFromFileOrServerAndZoomsTurned() {
        val remark = openRemarks(comment = "Mirror cracked", serverPhoto = picture(24, 12))
        assertEquals("Mirror cracked", remark.findViewById<EditText>(R.id.etInputField).text.toString())
        val synced = db.getAll(Attachment::class.java).single() as Attachment
        // The server photo's file is fetched in the background, so the test waits for it before
        // measuring.
        waitUntil { attachmentFile(synced).isFile }
        settle()
        assertEquals(Pair(24, 12), size(attachmentFile(synced)))
        // The thumbnail is decoded from that file at its full width of 24 pixels.
        val shown = photos(remark).getChildAt(0).findViewById<ImageView>(R.id.nivAttachment).drawable as BitmapDrawable
        assertEquals(24, shown.bitmap.width)

        pickFromGallery(remark, picture(30, 10, turned = true))
        // The newly picked picture takes position 0, ahead of the server photo.
        photos(remark).getChildAt(0).findViewById<ImageView>(R.id.nivAttachment).performClick()
        settle()
        val zoom = details.supportFragmentManager.fragments.filterIsInstance<DialogFragmentZoomImage>().single()
        val preview = (zoom.view!!.findViewById<ImageView>(R.id.ivPreview).drawable as BitmapDrawable).bitmap
        // The zoomed preview is turned as well: 30x10 shows as 10x30.
        assertEquals(Pair(10, 30), Pair(preview.width, preview.height))
        zoom.view!!.findViewById<Button>(R.id.btnClose).performClick()
        settle()
        assertTrue(details.supportFragmentManager.fragments.none { it is DialogFragmentZoomImage })
    }

    @Test
    fun deletingAsksFirstThenRemovesANewPhotoAndMarksASyncedOne() {
        val remark = openRemarks(serverPhoto = picture(24, 12))
        val synced = db.getAll(Attachment::class.java).single() as Attachment
        waitUntil { attachmentFile(synced).isFile }
        pickFromGallery(remark, picture(30, 10))
        assertEquals(2, photos(remark).adapter!!.itemCount)

        // Declining keeps both photos.
        confirmDelete(remark, 0, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, photos(remark).adapter!!.itemCount)
        // Position 0 is the new gallery photo; confirming drops it from the list.
        confirmDelete(remark, 0, DialogInterface.BUTTON_POSITIVE)
        assertEquals(1, photos(remark).adapter!!.itemCount)

        // The server photo is not removed from the store but flagged deleted and unsynced; the
        // count of 1 below shows the row stays, and SyncTest counts such rows through
        // getDeletedObjects.
        confirmDelete(remark, 0, DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, photos(remark).adapter!!.itemCount)
        val marked = db.getDynamicRealmObject(Attachment::class.java, "id", synced.id!!) as Attachment
        assertTrue(marked.isDeleted)
        assertFalse(marked.isSync)
        assertEquals(1, db.getAll(Attachment::class.java).size)

        // After saving, reopening the dialog must not show the photo flagged deleted.
        remark.findViewById<Button>(R.id.btnSave).performClick()
        details.findViewById<FloatingActionButton>(R.id.fabAdd).performClick()
        settle()
        assertEquals(0, photos(remark().view!!).adapter!!.itemCount)
    }
}
