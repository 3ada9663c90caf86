/*
 * Turns a Volley JSON answer into a list of Section and passes it, or the server's message, to the
 * handler along with the caller's request code. The body is first read as an APIResponse; on
 * success its data is written back out as JSON and read again through the Section list type token.
 */
package com.ralviria.ssit_android.api

import com.android.volley.Response
import com.google.gson.Gson
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.APIResponse
import com.ralviria.ssit_android.models.Section
import com.ralviria.ssit_android.utilities.GSONUtility
import org.json.JSONObject

internal class ShipShapeAPIGetSectionsRequestListener(val responseHandler: VolleyResponseHandler, val requestCode: Int) : Response.Listener<JSONObject> {
    override fun onResponse(jsonObject: JSONObject?) {
        val apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse::class.java)
        if (apiResponse.isSuccess) {
            val list = GSONUtility.createGsonBuilder().create().fromJson<List<Section>>(Gson().toJson(apiResponse.data), ShipShapeAPIGetSectionsListType().type)
            responseHandler.onSuccess(requestCode, list)
        } else {
            // A failed answer must carry a message: the !! throws when it is null, and onFailed is
            // not called.
            responseHandler.onFailed(requestCode, apiResponse.message!!);
        }
    }

}
