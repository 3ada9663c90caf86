/*
 * Unwraps a Volley JSON answer into an APIResponse and reports either its data, read as a list of
 * Stateroom, or its message to the handler under the stored request code.
 */
package com.ralviria.ssit_android.api

import com.android.volley.Response
import com.google.gson.Gson
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.APIResponse
import com.ralviria.ssit_android.models.Stateroom
import com.ralviria.ssit_android.utilities.GSONUtility
import org.json.JSONObject

internal class ShipShapeAPIGetStateroomListRequestListener(val responseHandler: VolleyResponseHandler, val requestCode: Int) : Response.Listener<JSONObject> {
    override fun onResponse(jsonObject: JSONObject?) {
        // Each answer gets a fresh Gson from GSONUtility's builder, so settings made in that
        // builder apply here too.
        val apiResponse = GSONUtility.createGsonBuilder().create().fromJson(jsonObject.toString(), APIResponse::class.java)
        if (apiResponse.isSuccess) {
            val list = GSONUtility.createGsonBuilder().create().fromJson<List<Stateroom>>(Gson().toJson(apiResponse.data), ShipShapeAPIGetStateroomListListType().type)
            responseHandler.onSuccess(requestCode, list)
        } else {
            responseHandler.onFailed(requestCode, apiResponse.message!!);
        }
    }

}
