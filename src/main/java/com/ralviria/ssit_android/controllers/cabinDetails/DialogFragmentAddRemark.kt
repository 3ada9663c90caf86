/*
 * Lets the user edit the remark for one stateroom and attach photos from the camera or the
 * gallery, keeping every change in memory until Save. initData loads the stateroom named by the
 * "key-id" argument, a copy of its comment matched by listid, and its attachments that are not
 * flagged deleted. initViews then wires the buttons, the toolbar, the horizontal snapping
 * attachment list and the text field. New images go to the front of attachmentList, and Save
 * writes every listed attachment plus a comment through dbTransaction. Tapping an attachment opens
 * a zoomed view, or at position -1 asks to delete it.
 */
package com.ralviria.ssit_android.controllers.cabinDetails

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText

import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.bases.BaseDialogFragment
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.CommonConstants
import com.ralviria.ssit_android.constants.DatabaseConstants
import com.ralviria.ssit_android.controllers.commonViews.DialogFragmentZoomImage
import com.ralviria.ssit_android.customviews.CustomRecyclerViewIndicator
import com.ralviria.ssit_android.customviews.CustomTextViewBold
import com.ralviria.ssit_android.dao.SyncDBTransaction
import com.ralviria.ssit_android.helpers.DateHelper
import com.ralviria.ssit_android.helpers.ImageHelper
import com.ralviria.ssit_android.interfaces.RecyclerViewClickListener
import com.ralviria.ssit_android.models.Attachment
import com.ralviria.ssit_android.models.Stateroom
import com.ralviria.ssit_android.models.StateroomComment

import io.realm.RealmObject

import java.io.File
import java.io.IOException

class DialogFragmentAddRemark: BaseDialogFragment(), RecyclerViewClickListener<Any> {
    /**
     * Camera target URI; it is written to and read from the saved instance state so it is still
     * set if the fragment is recreated before onActivityResult arrives.
     */
    private var outputFileUri: Uri? = null
    /**
     * Added to the current millis in addNewAttachment so images added within the same millisecond
     * still get different ids; at 1000 ms the first gets "-1000" and the second "-1001".
     */
    private var currentAttachment = 0
    private var applicationClass: ApplicationClass? = null
    private lateinit var dbTransaction: SyncDBTransaction<RealmObject>
    private lateinit var attachmentList: MutableList<Attachment>
    private lateinit var adapterAttachment: AdapterAttachment
    private lateinit var selectedStateRoom: Stateroom
    /**
     * Null when the stateroom has no stored comment; only its id and text are read, and the id is
     * reused on save so the comment keeps its identity.
     */
    private var selectedComment: StateroomComment? = null
    /**
     * Set on the delete click and again in the confirmation's Yes handler;
     * handleDeleteAttachmentOffline reads it, so it must be set before that runs.
     */
    private lateinit var toBeDeletedFile: Attachment

    override fun initMain() {
        setLayoutId(R.layout.dialog_fragment_add_remarks)
    }

    /**
     * The arguments must carry "key-id"; without them selectedStateRoom stays uninitialized and
     * the later toolbar setup cannot read it.
     */
    override fun initData(arguments: Bundle?) {
        applicationClass = ApplicationClass.instance
        dbTransaction = SyncDBTransaction(activity!!)
        attachmentList = mutableListOf()
        if(arguments != null) {
            val dataId = arguments.getString("key-id")
            val realmObject = dbTransaction.getDynamicRealmObject(Stateroom::class.java, DatabaseConstants.KEY_ID, dataId)
            // The non-null cast means a stateroom with this id must exist.
            selectedStateRoom = realmObject as Stateroom
            // The same id is matched against listid because handleSaveCommentOffline stores the
            // stateroom id there.
            selectedComment = dbTransaction.getDynamicRealmObject(StateroomComment::class.java, "listid", dataId) as StateroomComment?
            if(selectedComment != null)
                selectedComment = dbTransaction.copyRealmObject(selectedComment!!) as StateroomComment
            // Attachments flagged isDeleted are left out, so they are neither shown nor re-saved
            // on Save.
            attachmentList.addAll(
                    (dbTransaction.getDynamicRealmListObject(Attachment::class.java, "parentId", selectedStateRoom.id!!)
                            as Collection<Attachment>).filterNot { it.isDeleted })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(savedInstanceState != null) {
            outputFileUri = savedInstanceState.getParcelable("outputFileUri")
            Log.i("outputFileUri", outputFileUri?.path + "test instance")

        }
    }

    /**
     * With ADJUST_RESIZE the window shrinks when the keyboard opens, keeping the input field
     * visible.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("outputFileUri", this.outputFileUri)
    }

    /**
     * initData must have run first, because the toolbar title reads selectedStateRoom.
     * adapterAttachment must exist before any image result calls notifyDataSetChanged.
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        setViewToAnimate(view.findViewById(R.id.rlParent))
        setAnimationEnter(R.anim.anim_slide_in_right)
        setAnimationExit(R.anim.anim_slide_out_right)
        initListeners()
        initRecyclerView()
        setViews()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnAddPhoto -> {
                takeImageIntent()
            }
            R.id.btnAddGallery -> {
                openGalleryIntent()
            }
            // Attachments are written before the comment, and the dialog is hidden only after both
            // writes.
            R.id.btnSave -> {
                handleUploadAttachmentOffline()
                handleSaveCommentOffline()
                hideParent()
            }
        }
    }

    /**
     * The adapter reports position -1 for a delete request; any other position opens the zoom
     * view.
     */
    override fun onRecyclerItemClick(position: Int, item: Any) {
        handleSelectedUploadedFile(position, item)
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun isCustomDialog(): Boolean {
        return true
    }

    /**
     * With no stored comment the field starts empty.
     */
    private fun setViews(){
        (view!!.findViewById(R.id.tvFieldLabel) as CustomTextViewBold).setText(R.string.cabin_details_comments)
        (view!!.findViewById(R.id.etInputField) as EditText).setText(selectedComment?.comments ?: "")
    }

    private fun initListeners() {
        view!!.findViewById<Button>(R.id.btnSave).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btnAddPhoto).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btnAddGallery).setOnClickListener(this)
        initToolbarListener()
    }

    private fun initToolbarListener(){
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_back_dark)
        view!!.findViewById<Toolbar>(R.id.toolbar).title = selectedStateRoom.stateroom
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { hideParent() }
    }

    /**
     * The adapter is given the same attachmentList instance, so the in-place list changes here
     * become visible after notifyDataSetChanged; PagerSnapHelper snaps to one item at a time.
     */
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        adapterAttachment = AdapterAttachment(activity!!.applicationContext, attachmentList, this)
        view!!.findViewById<RecyclerView>(R.id.rvAttachments).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.rvAttachments).adapter = adapterAttachment
        view!!.findViewById<RecyclerView>(R.id.rvAttachments).addItemDecoration(CustomRecyclerViewIndicator())
        view!!.findViewById<RecyclerView>(R.id.rvAttachments).setHasFixedSize(true)
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(view!!.findViewById(R.id.rvAttachments))
    }

    private fun openGalleryIntent() {
        startActivityForResult(Intent.createChooser(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"),
                CommonConstants.GALLERY_TARGET_REQUEST_CODE)
    }

    /**
     * The camera writes the full image to outputFileUri, and the read permission flag lets it open
     * that URI.
     */
    private fun takeImageIntent() {
        outputFileUri = ImageHelper.getImageMainDirectory(activity!!)
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
        startActivityForResult(takePictureIntent, CommonConstants.CAMERA_TARGET_REQUEST_CODE)
    } //for take picture using camera


    /**
     * Only RESULT_OK is handled; a cancelled camera or gallery returns nothing and the list stays
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CommonConstants.CAMERA_TARGET_REQUEST_CODE) {
                if (ImageHelper.isCamera(data)) {
                    Log.i("outputFileUri", outputFileUri!!.getEncodedPath())
                    // a FileProvider URI's path is not the file's: the camera wrote to MyDir in external storage
                    val imgPath = File(File(Environment.getExternalStorageDirectory(), "MyDir"), outputFileUri!!.lastPathSegment!!).path
                    // For a last path segment "IMG_1.jpg" this yields "<external
                    // storage>/MyDir/IMG_1.jpg".
                    addNewAttachment(imgPath!!)
                    adapterAttachment.notifyDataSetChanged()
                }
            } else if (requestCode == CommonConstants.GALLERY_TARGET_REQUEST_CODE) {
                handleGallerySelection(data)
            }
        }
    }

    /**
     * The leading "-" in the id marks an attachment created here; showDeleteConfirmation relies on
     * it to delete such items directly. The full path (containing "/") marks an image not yet
     * stored, which Save and the zoom view both check. Inserting at index 0 shows the newest image
     * first.
     */
    private fun addNewAttachment(path: String) {
        val timeStamp = (System.currentTimeMillis() + currentAttachment).toString()
        currentAttachment++
        val attachment = Attachment()
        attachment.isSync = false
        attachment.id = String.format("-%s", timeStamp)
        attachment.filenamePath = path
        attachment.parentId = selectedStateRoom.id
        attachmentList.add(0, attachment)
    }

    private fun handleGallerySelection(data: Intent?) {
        if (data != null) {
            val contentURI = data.data
            try {
                // The bitmap is not kept; if decoding throws IOException, the catch skips adding
                // the attachment.
                MediaStore.Images.Media.getBitmap(activity!!.contentResolver, contentURI)
                addNewAttachment(ImageHelper.getRealPathFromURI(contentURI, activity!!))
                adapterAttachment.notifyDataSetChanged()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * A filenamePath containing "/" is a raw path. It is passed to ImageHelper.handleDownloadImage
     * with the attachment id, and then replaced by "<id>.png", e.g. id "-1001" becomes
     * "-1001.png". Names without "/" are saved unchanged, and every listed attachment, including
     * loaded ones, is added again.
     */
    private fun handleUploadAttachmentOffline() {
        var imgName:String
        for (attachment in attachmentList) {
            imgName = attachment.filenamePath!!
            if (imgName.contains("/")) {
                ImageHelper.handleDownloadImage(activity!!, attachment.id!!, imgName, true)
                imgName = String.format("%s.%s", attachment.id, "png")
                attachment.filenamePath = imgName
                attachment.parentId = selectedStateRoom.id
            }
            dbTransaction.add(attachment)
        }
    }

    /**
     * A new object is built on every save, reusing the stored comment's id when there is one and
     * otherwise "-<millis>". Empty text is saved too, and colId is always "0".
     */
    private fun handleSaveCommentOffline() {
        val comment = StateroomComment()
        comment.comments = (view!!.findViewById(R.id.etInputField) as EditText).text.toString()
        comment.listid = selectedStateRoom.id
        comment.isSync = false
        comment.colId = "0"
        comment.id = selectedComment?.id ?: String.format("-%s", DateHelper.getMillisDate())
        dbTransaction.add(comment)
    }

    /**
     * A bare name is resolved under filesDir and the attachment_path folder, e.g. "-1001.png"
     * becomes "<filesDir>/<attachment_path>/-1001.png". A name containing "/" is used as-is.
     */
    private fun handleSelectedUploadedFile(position: Int, item: Any?) {
        if (position == -1) {
            toBeDeletedFile = item as Attachment
            showDeleteConfirmation(toBeDeletedFile)
        } else {
            val attachment = item as Attachment
            var bgPath: String
            if (!attachment.filenamePath!!.contains("/")) {
                bgPath = String.format("%s/%s/%s", applicationClass!!.filesDir.toString(),
                        getString(R.string.attachment_path), attachment.filenamePath!!)
            } else
                bgPath = attachment.filenamePath!!
            showZoom(bgPath)
        }
    }

    /**
     * Ids containing "-" are removed from the list and deleted by KEY_ID; every other id goes
     * through deleteUploadFileOffline instead. Cancel only dismisses the dialog.
     */
    private fun showDeleteConfirmation(attachment: Attachment) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle("Delete Attachment")
        builder.setMessage("Are you sure you want to delete attachment?")
        builder.setPositiveButton("Yes"){ dialog, which ->
            toBeDeletedFile = attachment
            if (toBeDeletedFile.id!!.contains("-")) {
                attachmentList.remove(toBeDeletedFile)
                adapterAttachment.notifyDataSetChanged()
                dbTransaction.deleteRealmObject(Attachment::class.java, toBeDeletedFile.id!!, DatabaseConstants.KEY_ID)
            } else
                handleDeleteAttachmentOffline()
        }
        builder.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
        val dialog1: AlertDialog = builder.create()
        dialog1.show()
    }

    /**
     * The zoom dialog receives the path under the "png" key.
     */
    private fun showZoom(bgPath: String) {
        val bundle = Bundle()
        bundle.putString("png", bgPath)
        val dialogFragmentZoomImage = DialogFragmentZoomImage
                .createInstance(bundle)
        dialogFragmentZoomImage.show(fragmentManager, "create dialog")
    }

    /**
     * The database call comes before the list and adapter update.
     */
    private fun handleDeleteAttachmentOffline() {
        dbTransaction.deleteUploadFileOffline(Attachment::class.java, toBeDeletedFile.id!!)
        attachmentList.remove(toBeDeletedFile)
        adapterAttachment.notifyDataSetChanged()
    }

    /**
     * Left empty, so nothing happens for this dialog.
     */
    override fun handleCommonAPI(requestCode: Int) {

    }

    /**
     * Left empty, so a token refresh does nothing here.
     */
    override fun handleRefreshToken() {

    }

    companion object {
        /**
         * The bundle should carry "key-id" with the stateroom id, which initData reads.
         */
        fun createInstance(arguments: Bundle?): DialogFragmentAddRemark {
            val dialogFragmentTextBox = DialogFragmentAddRemark()
            dialogFragmentTextBox.arguments = arguments
            return dialogFragmentTextBox
        }
    }
}
