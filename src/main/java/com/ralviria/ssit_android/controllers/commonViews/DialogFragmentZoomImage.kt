/*
 * Shows an image file full screen in a zoomable view with a close button. The file path arrives in
 * the arguments bundle under the key "png", and initData stores it. initViews finds the views and
 * wires the close button. setViews is called from onViewCreated and loads the picture only when
 * the path names an existing regular file.
 */
package com.ralviria.ssit_android.controllers.commonViews

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.bases.BaseDialogFragment
import com.ralviria.ssit_android.customviews.CustomZoomImageView
import com.ralviria.ssit_android.helpers.ImageHelper

import java.io.File

class DialogFragmentZoomImage : BaseDialogFragment() {

    // Views
    private var ivPreview: CustomZoomImageView? = null
    private var btnClose: Button? = null

    // Extras
    private var bgPath: String? = null

    companion object {
        fun createInstance(bundle: Bundle?): DialogFragmentZoomImage {
            val dialog = DialogFragmentZoomImage()
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun initMain() {
        setLayoutId(R.layout.dialog_fragment_zoom)
    }

    override fun initData(bundle: Bundle?) {
        // A null arguments bundle throws here; a missing key leaves bgPath null, and setViews then
        // throws on it.
        bgPath = bundle!!.getString("png")
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        setViewToAnimate(view.findViewById(R.id.rlParent))
        setAnimationEnter(R.anim.anim_slide_in_right)
        setAnimationExit(R.anim.anim_slide_out_right)

        ivPreview = view.findViewById<View>(R.id.ivPreview) as CustomZoomImageView
        btnClose = view.findViewById<View>(R.id.btnClose) as Button

        // Close dismisses the dialog directly instead of going through the exit animation helpers.
        btnClose!!.setOnClickListener { dismiss() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loading waits until here so that ivPreview, assigned in initViews, already exists.
        setViews()
    }

    override fun handleCommonAPI(requestCode: Int) {

    }

    override fun handleRefreshToken() {

    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun isCustomDialog(): Boolean {
        return true
    }

    private fun setViews() {
        val file = File(bgPath!!)
        // A missing path or a directory fails this check and leaves the preview empty.
        if (file.isFile) {
            // ImageHelper.rotateImage decodes the file into the bitmap that the zoom view shows.
            val bitmap = ImageHelper.rotateImage(bgPath!!)
            ivPreview!!.setImageBitmap(bitmap)
        }
    }
}
