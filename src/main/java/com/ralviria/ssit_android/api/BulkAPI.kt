/*
 * Builds Volley POST requests that send many inspection records to the server in one call, either
 * status changes or comments. Each method flattens its list into indexed form fields next to the
 * access token and a fixed tag, then wraps a listener that parses the reply into a typed list for
 * the handler. The request is only built and returned, with an extended retry policy; nothing here
 * adds it to a queue.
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
import com.ralviria.ssit_android.models.InspectionData
import com.ralviria.ssit_android.models.StateroomComment
import com.ralviria.ssit_android.models.StateroomInspection
import com.ralviria.ssit_android.utilities.GSONUtility
import com.ralviria.ssit_android.utilities.SocketTimeOut

object BulkAPI {

    /**
     * Returns an unsent request; the parsed reply reaches responseHandler.onSuccess as a list of
     * StateroomInspection, while network errors go straight to errorListener.
     */
    fun bulkUpdateStatus(
        requestCode: Int,
        items: List<InspectionData>,
        responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        // With the path and action joined by slashes, the URL becomes
        // DOMAIN/new_building/CTrain/CTrainSsIT/updateStatusMultiple.
        val url = String.format(
            "%s/%s/%s", APIConstants.DOMAIN,
            "new_building/CTrain/CTrainSsIT", "updateStatusMultiple"
        )

        val applicationClass = ApplicationClass.instance

        val params = HashMap<String, String>()
        // Both the application instance and its access token are non-null asserted, so a missing
        // login throws here before any request exists.
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = applicationClass!!.accessToken!!
        params["tag"] = "2"
        // Each item gets keys built from its list index, so two items give data[0][status] through
        // data[1][columnid], eight fields in all; an empty list sends only the token and tag.
        for (i in items.indices) {
            val inspection = items[i]
            // Null fields are sent as empty strings rather than left out, so every index always
            // carries all four keys.
            params[java.lang.String.format("data[%s][status]", i)] = inspection.statusTxt ?: ""
            params[java.lang.String.format("data[%s][listid]", i)] = inspection.listid ?: ""
            params[java.lang.String.format("data[%s][sectionid]", i)] = inspection.sectionId ?: ""
            params[java.lang.String.format("data[%s][columnid]", i)] = inspection.colId ?: ""
        }

        val request = VolleyPostRequestHelper(
            Request.Method.POST, url, params,
            Response.Listener { response ->
                val apiResponse = GSONUtility.createGsonBuilder()
                    .create().fromJson(response.toString(), APIResponse::class.java)
                // A parsed reply that is not a success goes to onFailed, with an empty string when
                // the server gives no message.
                if (apiResponse.isSuccess) {
                    // The untyped data field is turned back into JSON and parsed again, because
                    // only the TypeToken can give the element type the list needs.
                    val lstData = GSONUtility.createGsonBuilder().create()
                        .fromJson<ArrayList<StateroomInspection>>(
                            Gson().toJson(apiResponse.data),
                            object : TypeToken<ArrayList<StateroomInspection>>() {

                            }.type
                        )
                    responseHandler.onSuccess(requestCode, lstData)
                } else {
                    responseHandler.onFailed(requestCode, apiResponse.message ?: "")
                }
            },
            errorListener
        )

        // Uses the extended retry policy, unlike the single ship lookup.
        request.retryPolicy = SocketTimeOut.retryPolicyExtended
        return request
    }

    /**
     * Follows the same flow as bulkUpdateStatus but posts to addCommentMultiple and returns
     * StateroomComment items on success.
     */
    fun bulkUpdateCommentsMultiple(
        requestCode: Int,
        items: List<InspectionData>,
        responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        val url = String.format(
            "%s/%s/%s", APIConstants.DOMAIN,
            "new_building/CTrain/CTrainSsIT", "addCommentMultiple"
        )

        val applicationClass = ApplicationClass.instance

        val params = HashMap<String, String>()
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = applicationClass!!.accessToken!!
        params["tag"] = "2"
        // Each index carries comments, listid and columnid; unlike the status update, no sectionid
        // is sent.
        for (i in items.indices) {
            val inspection = items[i]
            params[java.lang.String.format("data[%s][comments]", i)] = inspection.comments ?: ""
            params[java.lang.String.format("data[%s][listid]", i)] = inspection.listid ?: ""
            params[java.lang.String.format("data[%s][columnid]", i)] = inspection.colId ?: ""
        }

        val request = VolleyPostRequestHelper(
            Request.Method.POST, url, params,
            Response.Listener { response ->
                val apiResponse = GSONUtility.createGsonBuilder()
                    .create().fromJson(response.toString(), APIResponse::class.java)
                if (apiResponse.isSuccess) {
                    val lstData = GSONUtility.createGsonBuilder().create()
                        .fromJson<ArrayList<StateroomComment>>(
                            Gson().toJson(apiResponse.data),
                            object : TypeToken<ArrayList<StateroomComment>>() {

                            }.type
                        )
                    responseHandler.onSuccess(requestCode, lstData)
                } else {
                    responseHandler.onFailed(requestCode, apiResponse.message ?: "")
                }
            },
            errorListener
        )

        request.retryPolicy = SocketTimeOut.retryPolicyExtended
        return request
    }
}
