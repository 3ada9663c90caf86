/*
 * Builds a multipart/form-data POST body by hand. Each form param becomes its own part, followed
 * by the image file as one more part. A boundary that the content type announces separates the
 * parts. Parsing the answer and delivering it to the listener are inherited from
 * VolleyPostRequestHelper.
 */
package com.ralviria.ssit_android.helpers

import com.android.volley.Request
import com.android.volley.Response
import com.ralviria.ssit_android.constants.APIConstants
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Posts the params and the file at imagePath, as my_file, in one multipart form, and hands the
 * JSON answer to the listener.
 */
class VolleyMultiPartRequestHelper(url: String, private val imagePath: String, responseClass: Class<*>,
                                   params: Map<String, String>,
                                   listener: Response.Listener<JSONObject>,
                                   errorListener: Response.ErrorListener?)
    : VolleyPostRequestHelper(Request.Method.POST, url, params, listener, errorListener) {

    /**
     * The boundary is fixed for each request from the clock, so getBodyContentType and getBody
     * announce and use the same value.
     */
    private val boundary = "ssit-" + System.currentTimeMillis()

    override fun getBodyContentType(): String {
        return "multipart/form-data; boundary=$boundary"
    }

    override fun getBody(): ByteArray {
        val body = ByteArrayOutputStream()
        for ((name, value) in getParams()) {
            body.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"\r\n\r\n$value\r\n".toByteArray())
        }
        // The file part always declares image/png and is named by the file's own name.
        val file = File(imagePath)
        body.write(("--$boundary\r\nContent-Disposition: form-data; name=\"${APIConstants.PARAM_MY_FILE}\"; " +
                "filename=\"${file.name}\"\r\nContent-Type: image/png\r\n\r\n").toByteArray())
        // The whole file is read into memory before it is written into the body.
        body.write(file.readBytes())
        // The closing boundary ends with two extra dashes, which marks the end of the multipart
        // body.
        body.write("\r\n--$boundary--\r\n".toByteArray())
        return body.toByteArray()
    }
}
