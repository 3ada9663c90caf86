/*
 * Runs a one-way sync chain as a started Android service: it downloads ships, statuses, sections
 * and section columns, then uploads unsynced inspections, comments and attachments, sends
 * attachment deletions, and finally downloads staterooms, grouping values, attachments and
 * comments before stopping itself. Each step queues one tagged Volley request whose result comes
 * back through onSuccess or onFailed, keyed by request code. The matching branch stores the data
 * locally and sends the next request, so control moves forward only through these callbacks. A
 * failed step is skipped. An expired token triggers one token refresh, and the chain then starts
 * again from the ships. attachmentPosition is shared by the upload loop and the deletion loop and
 * is reset to zero at the start of each.
 */
package com.ralviria.ssit_android.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.android.volley.RequestQueue
import com.ralviria.ssit_android.api.BulkAPI
import com.ralviria.ssit_android.api.CommonAPI
import com.ralviria.ssit_android.api.ShipShapeAPI
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.constants.APIRequestCode
import com.ralviria.ssit_android.constants.DatabaseConstants
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.helpers.BulkHelper
import com.ralviria.ssit_android.helpers.ImageHelper
import com.ralviria.ssit_android.interfaces.ErrorResponseHandler
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.Attachment
import com.ralviria.ssit_android.models.InspectionData
import com.ralviria.ssit_android.models.Login
import com.ralviria.ssit_android.models.Ship
import com.ralviria.ssit_android.models.StateroomComment
import com.ralviria.ssit_android.models.StateroomInspection
import com.ralviria.ssit_android.models.User

import io.realm.RealmObject

class DashboardAPIRequestService : Service(), VolleyResponseHandler {

    /**
     * The shared application queue, so requests must carry the service tag to be cancelled
     * selectively in onDestroy.
     */
    private lateinit var requestQueue: RequestQueue
    /**
     * Local store that every response is written into and from which unsynced and deleted records
     * are read.
     */
    private lateinit var dbTransaction: SyncDBTransaction<RealmObject>
    /**
     * One error handler serves every step; its requestCode is overwritten before each request so
     * failures are reported under the step that was sent.
     */
    private lateinit var errorResponseHandler: ErrorResponseHandler

    /**
     * Stays null when no ship id is stored or the stored id equals "shipcode", and callers then
     * fall back to an empty ship code.
     */
    private var selectedShip: Ship? = null
    private val imageFileName = ""
    /**
     * Filled with unsynced inspections only to test whether an upload is needed; the payload
     * itself is built by BulkHelper.
     */
    private var itemlist: MutableList<StateroomInspection>? = null
    /**
     * Unsynced attachments snapshotted at the start of the upload loop; attachmentPosition indexes
     * into it.
     */
    private var attachmentList: MutableList<Attachment>? = null
    /**
     * Attachments marked deleted, snapshotted at the start of the deletion loop;
     * attachmentPosition indexes into it during that loop.
     */
    private var deletedAttachmentList: MutableList<Attachment>? = null
    private var commentList: MutableList<StateroomComment>? = null
    private var bulkJSON = ""
    /**
     * Cursor for whichever attachment loop is running; the upload loop leaves it past the end, so
     * bulkDeleteAttachments resets it before reusing it.
     */
    private var attachmentPosition: Int = 0
    private lateinit var applicationClass: ApplicationClass
    /**
     * Guards against starting a second token refresh while one is pending; cleared only after a
     * successful refresh.
     */
    private var isRetrievingToken = false
    /**
     * Records which step hit the expired token.
     */
    private var currentRequest: Int = 0

    private lateinit var user: User

    override fun onCreate() {
        super.onCreate()
        // Throws if the application singleton has not been set yet.
        applicationClass = ApplicationClass.instance!!
        requestQueue = applicationClass.getRequestQueue()
        dbTransaction = SyncDBTransaction(this)
        errorResponseHandler = ErrorResponseHandler(this)
        itemlist = ArrayList()
        attachmentList = ArrayList()
        deletedAttachmentList = ArrayList()
        commentList = ArrayList()

        /*
         * check if previous project already set
         */
        setSelectedProject()
        // Starts the chain; every later request is sent from the callbacks, not from here.
        requestGetShips()

        // The cast requires at least one stored User record.
        user = dbTransaction.getFirstObject(User::class.java) as User
    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request of this chain still pending, so no callback reaches the service
        // after it is destroyed.
        requestQueue.cancelAll("SERVICE-REQUEST-TAG")
        Log.i("SERVICE TAG", "ONDESTROY")
    }

    private fun handleRefreshToken() {
        // whichever step met the expired token, the chain starts again from the ships
        requestGetShips()
    }

    override fun onSuccess(requestCode: Int, response: Any) {
        // each response is stored, then the next request of the sync chain is sent
        when (requestCode) {

            APIRequestCode.CODE_GET_SHIP -> {
                Log.i("DASHBOARD_SERVICES", "success project list")

                handleListResponse(response)

                requestGetStatus()
            }

            APIRequestCode.CODE_GET_STATUS -> {
                handleListResponse(response)

                requestGetSections()
            }


            APIRequestCode.CODE_GET_SECTIONS -> {
                handleListResponse(response)

                requestGetSectionColumns("")
            }

            APIRequestCode.CODE_GET_SECTION_COLUMNS -> {
                handleListResponse(response)

                bulkSyncStateroomInspection()

            }

            APIRequestCode.CODE_BULK_STATEROOM_INSPECTIONS -> {
                handleSyncInspection(response)

                bulkSyncComments()

            }

            APIRequestCode.CODE_BULK_ADD_COMMENT_MULTIPLE -> {
                handleSyncComments(response)

                bulkAttachment()

            }
            // The response is stored before the cursor moves because handleSyncAttachment reads
            // attachmentList at the current position.
            APIRequestCode.CODE_UPLOAD_ATTACHMENT -> {
                handleSyncAttachment(response, attachmentPosition)

                attachmentPosition++

                requestSyncAttachment(attachmentPosition)
            }

            // attachmentPosition still points at the attachment just deleted on the server, since
            // it is advanced only afterwards.
            APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS -> {
                // the server no longer holds the photo, so its record goes
                dbTransaction.deleteRealmObject(
                        Attachment::class.java,
                        deletedAttachmentList!![attachmentPosition].id!!,
                        DatabaseConstants.KEY_ID
                )

                attachmentPosition++

                requestDeleteAttachment(attachmentPosition)
            }

            APIRequestCode.CODE_GET_STATE_ROOM_LIST -> {
                handleListResponse(response)

                // Ship code comes from the stored application ship id, or an empty string if none
                // is stored.
                requestGetStateRoomListGroupingValues(applicationClass.shipId ?: "", "")

            }

            APIRequestCode.CODE_GET_STATE_ROOM_GROUP_LIST_VALUES -> {
                handleListResponse(response)

                requestGetAttachments()
            }

            APIRequestCode.CODE_GET_ATTACHMENTS -> {
                handleListResponse(response)

                requestGetComments()

            }

            APIRequestCode.CODE_GET_COMMENTS -> {
                handleListResponse(response)

                // Last step of a successful run; stopping the service triggers onDestroy.
                stopSelf()
            }
            APIRequestCode.CODE_REFRESH_TOKEN -> {
                handleSuccessfulRefreshToken(response)
            }
        }

    }

    override fun onFailed(requestCode: Int, message: String) {

        // Only the first expired-token error starts a refresh; if another arrives while a refresh
        // is pending, it falls through and its step is skipped like any other failure.
        if (message.equals(APIConstants.ERR_EXPIRED_TOKEN, ignoreCase = true) && !isRetrievingToken) {
            currentRequest = requestCode
            isRetrievingToken = true
            // The refresh result arrives as CODE_REFRESH_TOKEN in onSuccess or onFailed of this
            // same service.
            ApplicationClass.refreshToken(this)

            return
        }

        // a failed step is skipped and the chain goes on with the next request
        when (requestCode) {

            APIRequestCode.CODE_GET_SHIP -> {
                Log.i("DASHBOARD_SERVICES", "success project list")

                requestGetStatus()
            }

            APIRequestCode.CODE_GET_STATUS -> {

                requestGetSections()
            }


            APIRequestCode.CODE_GET_SECTIONS -> {

                requestGetSectionColumns("")
            }

            APIRequestCode.CODE_GET_SECTION_COLUMNS -> {

                bulkSyncStateroomInspection()

            }

            APIRequestCode.CODE_BULK_STATEROOM_INSPECTIONS -> {

                bulkSyncComments()

            }

            APIRequestCode.CODE_BULK_ADD_COMMENT_MULTIPLE -> {

                bulkAttachment()

            }
            // The failed attachment is left as it is locally and the loop moves on to the next
            // index.
            APIRequestCode.CODE_UPLOAD_ATTACHMENT -> {

                attachmentPosition++

                requestSyncAttachment(attachmentPosition)
            }

            // The local record marked deleted is kept when the server call fails; only the cursor
            // advances.
            APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS -> {

                attachmentPosition++

                requestDeleteAttachment(attachmentPosition)
            }

            APIRequestCode.CODE_GET_STATE_ROOM_LIST -> {

                // Uses the selected ship's code, or an empty string when no ship was resolved in
                // onCreate.
                requestGetStateRoomListGroupingValues(selectedShip?.shipcode ?: "", "")

            }

            APIRequestCode.CODE_GET_STATE_ROOM_GROUP_LIST_VALUES -> {

                requestGetAttachments()

            }

            APIRequestCode.CODE_GET_ATTACHMENTS -> {

                requestGetComments()

            }

            APIRequestCode.CODE_GET_COMMENTS -> {

                stopSelf()
            }
            APIRequestCode.CODE_REFRESH_TOKEN -> {
                // A failed refresh ends the run, so isRetrievingToken is never reset in this
                // instance.
                stopSelf()
            }
        }

    }

    private fun requestGetShips() {
        // The chain keeps only one request in flight, so the code held by the shared error handler
        // matches the pending request.
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_SHIP
        val request = CommonAPI.getShips(
                APIRequestCode.CODE_GET_SHIP,
                this,
                errorResponseHandler
        )
        request.tag = "SERVICE-REQUEST-TAG"
        requestQueue.add(request)
    }

    /**
     * Unchecked cast: each list response is assumed to hold Realm objects and is written to the
     * local store as-is.
     */
    private fun handleListResponse(response: Any) {
        dbTransaction.add(response as List<RealmObject>)

    }

    /**
     * Resolves selectedShip from the stored ship id by matching the shipcode field; a null id or
     * the literal "shipcode" leaves it unset.
     */
    private fun setSelectedProject() {
        if (applicationClass.shipId != null) {
            if (!applicationClass.shipId.equals("shipcode", ignoreCase = true)) {

                selectedShip = dbTransaction
                        .getDynamicRealmObject(
                                Ship::class.java,
                                "shipcode",
                                applicationClass.shipId!!
                        ) as Ship
            }
        }
    }

    private fun requestGetSections() {
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_SECTIONS
        val request = ShipShapeAPI.getSections(
                APIRequestCode.CODE_GET_SECTIONS,
                this,
                errorResponseHandler
        )
        request.tag = "SERVICE-REQUEST-TAG"
        requestQueue.add(request)
    }

    private fun requestGetSectionColumns(section: String) {
        errorResponseHandler.requestCode =
                APIRequestCode.CODE_GET_SECTION_COLUMNS
        val request = ShipShapeAPI.getSectionColumns(
                APIRequestCode.CODE_GET_SECTION_COLUMNS,
                section,
                this,
                errorResponseHandler
        )
        request.tag = "SERVICE-REQUEST-TAG"
        requestQueue.add(request)
    }

    private fun requestGetStatus() {
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_STATUS
        val request = ShipShapeAPI.getStatus(
                APIRequestCode.CODE_GET_STATUS,
                this,
                errorResponseHandler
        )
        request.tag = "SERVICE-REQUEST-TAG"
        requestQueue.add(request)
    }

    /**
     * Saves the new access token, clears the refresh guard, and restarts the chain from the ship
     * download.
     */
    private fun handleSuccessfulRefreshToken(response: Any) {
        val login: Login = response as Login
        ApplicationClass.instance!!.saveToken(login.accessToken!!)
        isRetrievingToken = false
        handleRefreshToken()
    }


    /**
     * Decides between uploading inspections and moving straight on to comments; with no unsynced
     * inspections no request is sent.
     */
    private fun bulkSyncStateroomInspection() {
        itemlist!!.clear()
        val obj = dbTransaction
                .getUnsyncObjects(StateroomInspection::class.java)
        itemlist!!.addAll(obj as Collection<StateroomInspection>)
        if (itemlist != null) {
            if (itemlist!!.size != 0) {
                requestSyncInspections(BulkHelper.formatBulkInspections(applicationContext!!))
            } else {
                bulkSyncComments()
            }
        } else {
            bulkSyncComments()
        }
    }


    private fun requestSyncInspections(list: List<InspectionData>) {
        errorResponseHandler.requestCode =
                APIRequestCode.CODE_BULK_STATEROOM_INSPECTIONS
        val request = BulkAPI.bulkUpdateStatus(
                APIRequestCode.CODE_BULK_STATEROOM_INSPECTIONS,
                list,
                this,
                errorResponseHandler
        )
        request.tag = "SERVICE-REQUEST-TAG"
        requestQueue.add(request)
    }

    /**
     * Local unsynced inspections are deleted before the server's returned copies are stored, so
     * the server versions replace them instead of sitting beside them.
     */
    private fun handleSyncInspection(response: Any) {

        val obj = response as List<StateroomInspection>
        dbTransaction
                .deleteUnsynInspections(StateroomInspection::class.java)
        dbTransaction.add(obj)

    }

    /**
     * Same pattern as the inspection upload: with no unsynced comments it goes straight to the
     * attachment upload.
     */
    private fun bulkSyncComments() {
        commentList!!.clear()
        val obj = dbTransaction
                .getUnsyncObjects(StateroomComment::class.java)
        commentList!!.addAll(obj as Collection<StateroomComment>)
        if (commentList != null) {
            if (commentList!!.size != 0) {
                requestBulkComments(
                        BulkHelper.formatBulkStateroomComments(
                                applicationContext!!
                        )
                )
            } else {
                bulkAttachment()
            }
        } else {
            bulkAttachment()
        }

    }

    private fun requestBulkComments(list: List<InspectionData>) {
        errorResponseHandler.requestCode =
                APIRequestCode.CODE_BULK_ADD_COMMENT_MULTIPLE
        val request = BulkAPI.bulkUpdateCommentsMultiple(
                APIRequestCode.CODE_BULK_ADD_COMMENT_MULTIPLE,
                list,
                this,
                errorResponseHandler
        )
        request.tag = "SERVICE-REQUEST-TAG"
        requestQueue.add(request)
    }

    /**
     * Replaces the local unsynced comments with the copies the server returned, deleting first and
     * then adding.
     */
    private fun handleSyncComments(response: Any) {

        val obj = response as List<StateroomComment>
        dbTransaction.deleteUnsynComments(StateroomComment::class.java)
        dbTransaction.add(obj)

    }

    /**
     * Snapshots unsynced attachments and starts the one-at-a-time upload loop at index 0, or goes
     * on to deletions when there are none.
     */
    private fun bulkAttachment() {
        attachmentList!!.clear()

        val obj = dbTransaction
                .getUnsyncAttachments(Attachment::class.java)
        attachmentList!!.addAll(obj as Collection<Attachment>)
        if (attachmentList != null) {
            if (attachmentList!!.size != 0) {
                attachmentPosition = 0
                requestSyncAttachment(attachmentPosition)
            } else {

                bulkDeleteAttachments()
            }
        } else {

            bulkDeleteAttachments()
        }
    }

    private fun requestSyncAttachment(position: Int) {
        // The same as position < size. For example, with 3 attachments, indexes 0, 1 and 2 upload,
        // and at 3 the loop hands over to the deletion phase.
        if (position + 1 <= attachmentList!!.size) {
            val attachment = attachmentList!![position]
            // Builds the full local path as the attachment directory, a slash, then the record's
            // stored file name.
            val fileName = String.format(
                    "%s/%s",
                    ImageHelper.getAttachmentPath(applicationContext),
                    attachment.filenamePath
            )
            errorResponseHandler.requestCode =
                    APIRequestCode.CODE_UPLOAD_ATTACHMENT
            val request = ShipShapeAPI.uploadAttachments(
                    APIRequestCode.CODE_UPLOAD_ATTACHMENT,
                    attachment.parentId!!,
                    fileName,
                    this,
                    errorResponseHandler
            )
            request.tag = "SERVICE-REQUEST-TAG"
            requestQueue.add(request)
        } else {
            bulkDeleteAttachments()
        }
    }

    /**
     * Renames the local image from its old name to the name the server returned, then replaces the
     * local record. It stores a copy that carries the server's id, path and parent id and is
     * marked synced, and then deletes the old record by its old id. The copy is made before the
     * deletion because it is built from that old record.
     */
    private fun handleSyncAttachment(response: Any, position: Int) {
        val attachment: Attachment = response as Attachment
        ImageHelper.renameFile(
                applicationContext,
                attachmentList!![position].filenamePath!!,
                attachment.filenamePath!!
        )
        val sync: Attachment = dbTransaction
                .copyRealmObject(attachmentList!![position]) as Attachment
        sync.id = attachment.id
        sync.filenamePath = attachment.filenamePath
        sync.parentId = attachment.parentId
        sync.isSync = true
        dbTransaction.add(sync)
        dbTransaction.deleteRealmObject(
                Attachment::class.java,
                attachmentList!![position].id!!,
                DatabaseConstants.KEY_ID
        )

    }

    /**
     * Snapshots attachments marked deleted and restarts the shared cursor at 0; with an empty
     * list, requestDeleteAttachment goes straight to the stateroom download.
     */
    private fun bulkDeleteAttachments() {
        deletedAttachmentList!!.clear()
        deletedAttachmentList!!.addAll(dbTransaction
                .getDeletedObjects(Attachment::class.java) as Collection<Attachment>)
        attachmentPosition = 0
        requestDeleteAttachment(attachmentPosition)
    }

    /**
     * Sends one deletion per call, using the server id at the given index; once the index passes
     * the end, the download half of the chain begins.
     */
    private fun requestDeleteAttachment(position: Int) {
        if (position + 1 <= deletedAttachmentList!!.size) {
            errorResponseHandler.requestCode =
                    APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS
            val request = ShipShapeAPI.deleteAttachment(
                    APIRequestCode.CODE_BULK_SYNC_DELETE_ATTACHMENTS,
                    deletedAttachmentList!![position].id!!,
                    this,
                    errorResponseHandler
            )
            request.tag = "SERVICE-REQUEST-TAG"
            requestQueue.add(request)
        } else {
            // Ship code falls back to an empty string when selectedShip is null.
            requestGetStateRoomList(selectedShip?.shipcode ?: "")
        }
    }

    private fun requestGetStateRoomList(shipCode: String) {
        errorResponseHandler.requestCode = APIRequestCode.CODE_GET_STATE_ROOM_LIST
        val request = ShipShapeAPI.getStateroomList(
                APIRequestCode.CODE_GET_STATE_ROOM_LIST,
                shipCode,
                this,
                errorResponseHandler
        )
        request.tag = "SERVICE-REQUEST-TAG"
        requestQueue.add(request)

    }

    private fun requestGetStateRoomListGroupingValues(shipCode: String, section: String) {
        errorResponseHandler.requestCode =
                APIRequestCode.CODE_GET_STATE_ROOM_GROUP_LIST_VALUES
        val request = ShipShapeAPI.getStateRoomGroupingListValues(
                APIRequestCode.CODE_GET_STATE_ROOM_GROUP_LIST_VALUES,
                shipCode,
                section,
                this,
                errorResponseHandler
        )
        request.tag = "SERVICE-REQUEST-TAG"
        requestQueue.add(request)
    }

    private fun requestGetAttachments() {
        errorResponseHandler.requestCode =
                APIRequestCode.CODE_GET_ATTACHMENTS
        val request = ShipShapeAPI.getAttachments(
                APIRequestCode.CODE_GET_ATTACHMENTS,
                "",
                this,
                errorResponseHandler
        )
        request.tag = "SERVICE-REQUEST-TAG"
        requestQueue.add(request)
    }

    private fun requestGetComments() {
        errorResponseHandler.requestCode =
                APIRequestCode.CODE_GET_COMMENTS
        val request = ShipShapeAPI.getComments(
                APIRequestCode.CODE_GET_COMMENTS,
                "",
                this,
                errorResponseHandler
        )
        request.tag = "SERVICE-REQUEST-TAG"
        requestQueue.add(request)
    }


    /**
     * Returns null, so clients cannot bind; the service only runs when started and ends through
     * stopSelf.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
