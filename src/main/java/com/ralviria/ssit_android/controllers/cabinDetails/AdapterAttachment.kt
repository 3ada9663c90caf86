/*
 * Shows a list of attachments as images in a RecyclerView and routes taps on each row to a click
 * listener. On bind, each row resolves the attachment's path and shows a local file directly, or
 * else requests the image from the server with the access token, hands the downloaded bitmap to
 * ImageHelper and shows it. Delete-icon taps are reported to the listener with the row's
 * attachment, and other taps go to the base holder. The shared ApplicationClass instance supplies
 * the image loader, files folder and token, so it must be set before the adapter is built.
 */
package com.ralviria.ssit_android.controllers.cabinDetails

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.android.volley.VolleyError
import com.android.volley.toolbox.ImageLoader
import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.bases.BaseViewHolder
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.helpers.ImageHelper
import com.ralviria.ssit_android.interfaces.RecyclerViewClickListener
import com.ralviria.ssit_android.models.Attachment

import java.io.File

class AdapterAttachment constructor(val context: Context, private val attachmentList: List<Attachment>, private val listener: RecyclerViewClickListener<Any>)
    : RecyclerView.Adapter<AdapterAttachment.AttachmentViewHolder>() {

    /**
     * The !! throws at construction if the application instance is not yet set.
     */
    private val imageLoader: ImageLoader = ApplicationClass.instance!!.getImageLoader()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_attachment_item, parent, false)
        return AttachmentViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        holder.setViews(attachmentList[position])
    }

    override fun getItemCount(): Int {
        return attachmentList.size
    }

    /**
     * Inner so it can read the adapter's attachment list and context and call notifyItemChanged.
     */
    inner class AttachmentViewHolder constructor(itemView: View, listener: RecyclerViewClickListener<Any>): BaseViewHolder<Any>(itemView, listener) {

        val ivUploadFile: ImageView = itemView.findViewById(R.id.nivAttachment) as ImageView
        private val ivDelete: ImageView = itemView.findViewById(R.id.ivDeletedAttachments) as ImageView
        private val applicationClass: ApplicationClass = ApplicationClass.instance!!

        init {
            ivUploadFile.setOnClickListener(this)
            itemView.setOnClickListener(this)
            ivDelete.setOnClickListener(this)
        }

        /**
         * Reads adapterPosition at click time, so it returns the attachment the row shows now, not
         * the one it was first bound to.
         */
        override fun getObject(): Any {
            return attachmentList[adapterPosition]
        }

        override fun setViews(`object`: Any) {
            val attachment: Attachment = `object` as Attachment
            // A bare file name is resolved inside the app's attachment folder
            val filenamePath = if(!attachment.filenamePath!!.contains("/")) {
                // For example, "a.jpg" becomes "<files dir>/<attachment folder>/a.jpg".
                String.format("%s/%s/%s", applicationClass.getFilesDir().toString(), context.getString(R.string.attachment_path), attachment.filenamePath!!)
            }
            else {
                attachment.filenamePath!!
            }

            if(File(filenamePath).isFile) {
                ivUploadFile.setImageBitmap(ImageHelper.rotateImage(filenamePath))
            }
            else {
                // The URL has the form "<download URL>/<id>?<token param>=<token>".
                imageLoader.get(String.format("%s/%s?%s=%s", APIConstants.DOWNLOAD_IMAGE_URL,
                        attachment.id, APIConstants.LOGIN_PARAM_ACCESS_TOKEN, applicationClass.accessToken),
                        object: ImageLoader.ImageListener {
                    override fun onResponse(response: ImageLoader.ImageContainer, isImmediate: Boolean) {
                        // Volley's ImageLoader can call onResponse at once with a null bitmap
                        // while the request is still running, so only a real bitmap is used.
                        if(response.bitmap != null) {
                            ImageHelper.handleDownloadImage(context, response.bitmap, attachment.filenamePath!!, false)
                            ivUploadFile.setImageBitmap(response.bitmap)

                            // Rebinds this row, which runs setViews again.
                            notifyItemChanged(adapterPosition)
                        }
                    }

                    override fun onErrorResponse(error: VolleyError) {
                        //DO NOTHING
                    }
                })
            }
        }

        override fun onClick(view: View) {
            when(view.id) {
                // Delete taps pass -1 as the position together with the attachment.
                R.id.ivDeletedAttachments -> listener.onRecyclerItemClick(-1, getObject())
                else -> super.onClick(view)
            }
        }
    }
}
