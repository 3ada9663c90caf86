/*
 * Turns a failed login request into a message passed to onFailed with the original request code. A
 * missing network response and any status other than 401, such as 500, both give the
 * connection-problem message. Only a 401 gives the wrong-username-or-password message.
 */
package com.ralviria.ssit_android.api

import com.android.volley.Response
import com.android.volley.VolleyError
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler

internal class UserAPILoginErrorListener(val responseHandler: VolleyResponseHandler, val requestCode: Int) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        if (error.networkResponse == null) {
            responseHandler.onFailed(requestCode, APIConstants.ERROR_CONNECTION_PROBLEM)
            return
        }

        if (error.networkResponse.statusCode == 401)
            responseHandler.onFailed(requestCode, APIConstants.ERR_WRONG_USERNAME_PASSWORD)
        else responseHandler.onFailed(requestCode, APIConstants.ERROR_CONNECTION_PROBLEM)
    }

}
