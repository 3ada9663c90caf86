/*
 * Builds Volley POST requests for login and token refresh against the auth endpoint and returns
 * them without adding them to any queue, so the caller must enqueue them. Both put values from
 * OAuthentication into a parameter map and route replies to listener classes. Those listeners
 * report to the given VolleyResponseHandler, tagged with the caller's request code.
 */
package com.ralviria.ssit_android.api

import com.android.volley.Request
import com.android.volley.Response
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.helpers.VolleyPostRequestHelper
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.OAuthentication
import com.ralviria.ssit_android.utilities.SocketTimeOut

object UserAPI {
    fun login(requestCode: Int, oAuth: OAuthentication, responseHandler: VolleyResponseHandler): Request<*> {
        val url = String.format("%s/%s/%s", APIConstants.DOMAIN, APIConstants.LOGIN_API_AUTH, APIConstants.LOGIN_API_LOGIN)
        val params: HashMap<String, String> = java.util.HashMap()
        // Each !! throws NullPointerException if email, password or client secret is null, before
        // any request exists.
        params[APIConstants.LOGIN_PARAM_EMAIL] = oAuth.email!!
        params[APIConstants.LOGIN_PARAM_PASSWORD] = oAuth.password!!
        params[APIConstants.LOGIN_PARAM_CLIENT_SECRET] = oAuth.clientSecret!!
        // Failures go to UserAPILoginErrorListener, which turns status codes into user messages.
        val volleyPostRequestHelper = VolleyPostRequestHelper(Request.Method.POST, url, params, UserAPILoginRequestListener(responseHandler, requestCode), UserAPILoginErrorListener(responseHandler, requestCode))
        volleyPostRequestHelper.setRetryPolicy(SocketTimeOut.retryPolicy)
        return volleyPostRequestHelper
    }

    /**
     * Unlike login, the caller supplies the error listener, so handling of refresh failures is
     * left to them.
     */
    fun refreshToken(requestCode: Int, oAuth: OAuthentication, responseHandler: VolleyResponseHandler, errorListener: Response.ErrorListener): Request<*> {
        val url = String.format("%s/%s/%s", APIConstants.DOMAIN, APIConstants.LOGIN_API_AUTH, APIConstants.LOGIN_API_REFRESH_TOKEN)
        val params: HashMap<String, String> = java.util.HashMap()
        // Sends the current access token instead of credentials, and a null token throws here.
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = oAuth.accessToken!!
        params[APIConstants.LOGIN_PARAM_CLIENT_SECRET] = oAuth.clientSecret!!
        val volleyPostRequestHelper = VolleyPostRequestHelper(Request.Method.POST, url, params, UserAPIRefreshTokenRequestListener(responseHandler, requestCode), errorListener)
        volleyPostRequestHelper.setRetryPolicy(SocketTimeOut.retryPolicy)
        return volleyPostRequestHelper
    }
}
