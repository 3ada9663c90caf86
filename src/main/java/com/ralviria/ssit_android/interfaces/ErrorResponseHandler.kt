/*
 * Turns a Volley request failure into one onFailed call on the given VolleyResponseHandler. The
 * call is tagged with requestCode so that a single handler can tell several requests apart.
 */
package com.ralviria.ssit_android.interfaces

import com.android.volley.Response
import com.android.volley.VolleyError
import com.ralviria.ssit_android.constants.APIConstants

class ErrorResponseHandler(responseHandler: VolleyResponseHandler) : Response.ErrorListener {
    var requestCode: Int = 0
    private var responseHandler: VolleyResponseHandler? = responseHandler

    /**
     * Sets requestCode; the primary constructor leaves it at 0.
     */
    constructor(requestCode: Int, responseHandler: VolleyResponseHandler) : this(responseHandler) {
        this.requestCode = requestCode
    }

    override fun onErrorResponse(error: VolleyError) {
        // With no network response the request never got an HTTP answer, so it is reported as a
        // connection problem.
        if (error.networkResponse == null) {
            this.responseHandler!!.onFailed(requestCode, APIConstants.ERR_CONNECTION_PROBLEM)
        } else {
            val status = error.networkResponse.statusCode
            when (status) {
                401 ->                 //UnAuthorized
                    this.responseHandler!!.onFailed(requestCode, APIConstants.ERR_SESSION_EXPIRED)

                400 ->                 //Bad Request => Expire Token
                    this.responseHandler!!.onFailed(requestCode, APIConstants.ERR_EXPIRED_TOKEN)

                403 ->                 //Forbidden
                    this.responseHandler!!.onFailed(requestCode, APIConstants.ERR_FORBIDDEN)

                //Redirect: pass the target location on
                301, 302, 303 -> {
                    // For a redirect the caller receives the Location header value itself in place
                    // of an error constant. For example, a 302 with Location x calls
                    // onFailed(requestCode, x).
                    val redirectURL = error.networkResponse.headers!!["Location"]
                    this.responseHandler!!.onFailed(requestCode, redirectURL!!)
                }
                else -> this.responseHandler!!.onFailed(requestCode, APIConstants.ERR_CONNECTION_PROBLEM)
            }
        }
    }
}
