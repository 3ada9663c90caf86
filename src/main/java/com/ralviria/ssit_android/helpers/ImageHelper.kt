/*
 * Saves bitmaps as PNG files in the app's attachment folder under internal storage, turns camera
 * photos upright using their EXIF data, and builds camera intents and file URIs for capture. The
 * path-based handleDownloadImage loads its image through rotateImage, which calls
 * decodeSampledBitmapFromFileWithBounds to get a downscaled copy before rotating it.
 * getImageMainDirectory names new capture files by the current millisecond via DateHelper.
 * renameFile works inside the folder that getAttachmentPath returns, which is the same folder the
 * save functions write to.
 */
package com.ralviria.ssit_android.helpers

import android.content.ComponentName
import android.content.Context
import android.content.CursorLoader
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.ralviria.ssit_android.R
import com.ralviria.ssit_android.business.ApplicationClass
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageHelper {

    /**
     * Writes a bitmap passed as Any to the attachment folder; the cast sits outside the try block,
     * so a non-Bitmap argument throws to the caller. With isFromLocal, "abc" is saved as
     * "abc.png". Errors during writing are printed, not thrown.
     */
    fun handleDownloadImage(context: Context, `object`: Any, fileName:String, isFromLocal:Boolean = false) {
        var out: FileOutputStream? = null
        var theFileName = fileName
        val bitmap : Bitmap = `object` as Bitmap

        // Ensures a MyDir folder exists on external storage, the folder getImageMainDirectory uses
        // for camera output; the image itself is not written there.
        val mainDir = File(Environment.getExternalStorageDirectory().toString() + File.separator + "MyDir" + File.separator)

        if (!mainDir.isDirectory) {
            mainDir.mkdirs()
        }

        val filePath = String.format("%s/%s/", ApplicationClass.instance!!.filesDir.toString(), context.getString(R.string.attachment_path))

        if(isFromLocal){
            theFileName =  String.format("%s.%s",fileName, "png")
        }
        try {
            val imageFile = File(filePath, theFileName)

            // if dir doesnt exist then create it
            val f = File(filePath)
            if (!f.isDirectory) {
                f.mkdirs()
            }

            out = FileOutputStream(imageFile)
            // PNG is lossless, so the quality value of 70 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, out)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (out != null) {
                    out.flush()
                    out.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Works like the Any overload but loads the image from bgPath through rotateImage; errors from
     * rotateImage occur before the try block and reach the caller.
     */
    fun handleDownloadImage(context: Context, fileName:String, bgPath: String, isFromLocal:Boolean = false) {
        var out: FileOutputStream? = null
        var theFileName = fileName
        val bitmap = rotateImage(bgPath)

        val mainDir = File(Environment.getExternalStorageDirectory().toString() + File.separator + "MyDir" + File.separator)

        if (!mainDir.isDirectory) {
            mainDir.mkdirs()
        }

        val filePath = String.format("%s/%s/", ApplicationClass.instance!!.filesDir.toString(), context.getString(R.string.attachment_path))

        if(isFromLocal){
            theFileName =  String.format("%s.%s",fileName, "png")
        }
        try {
            val imageFile = File(filePath, theFileName)

            // if dir doesnt exist then create it
            val f = File(filePath)
            if (!f.isDirectory) {
                f.mkdirs()
            }

            out = FileOutputStream(imageFile)
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, out)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                if (out != null) {
                    out.flush()
                    out.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Decodes the file at reduced size and rotates it to match its EXIF orientation tag; throws
     * NullPointerException when the EXIF data cannot be read.
     */
    fun rotateImage(bgPath: String): Bitmap {
        val bmOptions = BitmapFactory.Options()
        // Starts as a bounds-only decode so the helper can read the original size before it picks
        // a sample size.
        bmOptions.inJustDecodeBounds = true
        val bitmap = decodeSampledBitmapFromFileWithBounds(bgPath, 500, 600, bmOptions)

        var ei: ExifInterface? = null

        try {
            ei = ExifInterface(bgPath)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (ei == null)
            throw NullPointerException()


        // A missing tag counts as 1, normal orientation; that value and any mirrored orientation
        // give 0 degrees.
        val orientation = ei.getAttribute(ExifInterface.TAG_ORIENTATION)?.toInt() ?: 1

        val rotationAngle = when(orientation){
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

        val matrix = Matrix()
        // Rotates about the bitmap centre; for 90 or 270 degrees the returned bitmap has width and
        // height swapped.
        matrix.setRotate(rotationAngle.toFloat(), bitmap.width.toFloat() / 2, bitmap.height.toFloat() / 2)
        // After the full decode, outWidth and outHeight hold the sampled bitmap's size, so the
        // whole decoded bitmap is the source region.
        return Bitmap.createBitmap(bitmap, 0, 0, bmOptions.outWidth, bmOptions.outHeight, matrix, true)
    }

    fun getAttachmentPath(context: Context) : String {
        return String.format("%s/%s",ApplicationClass.instance!!.filesDir.toString(), context.getString(R.string.attachment_path))
    }

    fun getDownloadAttachmentPath(context: Context) : String {
        // Points to a dot-prefixed folder under public Downloads; unlike getAttachmentPath, this
        // path ends with a slash.
        return String.format("%s/.%s/",Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), context.getString(R.string.attachment_path))
    }

    /**
     * A null intent counts as a camera result; any other intent counts only if its action is
     * ACTION_IMAGE_CAPTURE, so a gallery pick returns false.
     */
    fun isCamera(data: Intent?): Boolean {
        return when {
            data == null -> true
            else -> {
                val action = data.action
                action != null && action == MediaStore.ACTION_IMAGE_CAPTURE
            }
        }
    }

    /**
     * Builds one explicit capture intent for each activity that handles ACTION_IMAGE_CAPTURE, each
     * told to write to outputFileUri; with no camera app installed the list is empty.
     */
    fun getCameraIntent(context:Context, outputFileUri:Uri):MutableList<Intent>{
        val allIntents = mutableListOf<Intent>()
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val packageManager = context.packageManager
        val listCam = packageManager.queryIntentActivities(captureIntent, 0)
        for (res in listCam) {
            val packageName = res.activityInfo.packageName
            val intent = Intent(captureIntent)
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(packageName)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri)
            allIntents.add(intent)
        }

        return allIntents
    }

    /**
     * Names a file under MyDir by the current milliseconds, with no extension, without creating
     * it. Returns a FileProvider content URI above API 21 and a plain file URI otherwise. The
     * authority string must match a provider declared by the app.
     */
    fun getImageMainDirectory(context:Context): Uri {
        val mainDir = File(Environment.getExternalStorageDirectory().toString() + File.separator + "MyDir" + File.separator)
        if (!mainDir.isDirectory) {
            mainDir.mkdirs()
        }

        val cameraImage = DateHelper.getMillisDate()
        val item = File(mainDir, cameraImage)

        return if (Build.VERSION.SDK_INT > 21) {
            FileProvider.getUriForFile(context, "com.ralviria.ssit_android.fileprovider", item)
        } else {
            Uri.fromFile(item)
        }

    }

    /**
     * Applies the same API-level rule and authority to an arbitrary file.
     */
    fun getFileDirectoryDirectory(context: Context, myFile: File): Uri {
        return if (Build.VERSION.SDK_INT > 21) {
            FileProvider.getUriForFile(context, "com.ralviria.ssit_android.fileprovider", myFile)
        } else {
            Uri.fromFile(myFile)
        }
    }

    /**
     * Acts only when the attachment folder exists; the result of renameTo is ignored, so a missing
     * source file leaves no trace.
     */
    fun renameFile(context: Context, oldFileName: String, newFileName:String){
        val filePath = File(getAttachmentPath(context))
        if (filePath.exists()) {
            val from = File(filePath, oldFileName)
            val to = File(filePath,newFileName)
            from.renameTo(to)
        }
    }

    /**
     * Reads the size through bounds, which must arrive with inJustDecodeBounds set, then picks a
     * sample size and decodes again with RGB_565 pixels. Example: a 4000x3000 file with 500x600
     * requested gives round(3000/600) = 5; then 4000/5 = 800 > 500, so the width ratio
     * round(4000/500) = 8 replaces it.
     */
    fun decodeSampledBitmapFromFileWithBounds(path: String, reqWidth: Int, reqHeight: Int, bounds: BitmapFactory.Options): Bitmap {

        // Decode once with the caller's options to read the dimensions
        BitmapFactory.decodeFile(path, bounds)


        val originalHeight = bounds.outHeight
        val originalWidth = bounds.outWidth

        bounds.inPreferredConfig = Bitmap.Config.RGB_565

        var inSampleSize = 1

        if (originalHeight > reqHeight) {
            // Ratio of the original height to the requested height
            val heightRatio = Math.round(originalHeight.toFloat() / reqHeight.toFloat())
            inSampleSize = heightRatio
        }
        // Images that are still too wide after height sampling
        // are sampled by the width ratio instead.
        if (originalWidth / inSampleSize > reqWidth) {
            // Ratio of the original width to the requested width
            val widthRatio = Math.round(originalWidth.toFloat() / reqWidth.toFloat())
            inSampleSize = widthRatio
        }

        bounds.inSampleSize = inSampleSize

        // Decode bitmap with inSampleSize set
        bounds.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, bounds)
    }

    /**
     * Calls loadInBackground directly, so the query runs on the calling thread. The function
     * returns the DATA column of the first row; an empty cursor makes getString throw.
     */
    fun getRealPathFromURI(contentUri: Uri, mContext:Context): String {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val loader = CursorLoader(mContext, contentUri, proj, null, null, null)
        val cursor = loader.loadInBackground()
        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        val result = cursor.getString(column_index)
        cursor.close()
        return result
    }
}
