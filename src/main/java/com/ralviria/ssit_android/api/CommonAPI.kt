/*
 * Builds the Volley POST request that fetches the list of ships for the logged-in user. It sends
 * the stored access token and a fixed tag, then parses a successful reply into Ship objects for
 * the handler. The request is returned unsent, and the caller decides when to run it.
 */
package com.ralviria.ssit_android.api

import com.android.volley.Request
import com.android.volley.Response
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.helpers.VolleyPostRequestHelper
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.APIResponse
import com.ralviria.ssit_android.models.Ship
import com.ralviria.ssit_android.utilities.GSONUtility
import com.ralviria.ssit_android.utilities.SocketTimeOut

object CommonAPI {
    fun getShips(
        requestCode: Int,
        responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {

        val applicationClass = ApplicationClass.instance

        val url = String.format(
            "%s/%s/%s", APIConstants.DOMAIN,
            "new_building/CTrain/CTrainSsIT", "getShips"
        )

        val params = HashMap<String, String>()
        // This throws if the application instance or its access token is null.
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = applicationClass!!.accessToken!!
        // The same fixed tag value is sent by the bulk requests.
        params["tag"] = "2"

        val request = VolleyPostRequestHelper(
            Request.Method.POST, url, params,
            Response.Listener { response ->
                val apiResponse = GSONUtility.createGsonBuilder()
                    .create().fromJson(response.toString(), APIResponse::class.java)
                // The reply is first read as a generic APIResponse, and its success flag decides
                // which handler method runs.
                if (apiResponse.isSuccess) {
                    // The data field is serialized back to JSON and parsed again, so the TypeToken
                    // can yield a list of Ship.
                    val lstData = GSONUtility.createGsonBuilder().create()
                        .fromJson<ArrayList<Ship>>(
                            Gson().toJson(apiResponse.data),
                            object : TypeToken<ArrayList<Ship>>() {

                            }.type
                        )
                    responseHandler.onSuccess(requestCode, lstData)
                } else {
                    // The server message is non-null asserted here, while the bulk calls fall back
                    // to an empty string.
                    responseHandler.onFailed(requestCode, apiResponse.message!!)
                }
            }, errorListener
        )

        // Uses the standard retry policy, not the extended one.
        request.retryPolicy = SocketTimeOut.retryPolicy
        return request
    }
}
