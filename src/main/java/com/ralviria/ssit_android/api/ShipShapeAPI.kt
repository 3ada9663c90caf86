/*
 * Builds Volley requests for a backend's section, status, stateroom, comment and attachment calls,
 * but does not send them. Each method gathers the access token held by ApplicationClass and any
 * call-specific form fields. It then formats an endpoint URL from APIConstants.DOMAIN and attaches
 * a listener that turns the JSON reply into typed objects for the VolleyResponseHandler. The
 * caller must add the returned request to a queue. Replies come back through onSuccess or
 * onFailed, tagged with the caller's requestCode so one handler can tell several calls apart,
 * while network errors go to the errorListener.
 */
package com.ralviria.ssit_android.api

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralviria.ssit_android.business.ApplicationClass
import com.ralviria.ssit_android.constants.APIConstants
import com.ralviria.ssit_android.helpers.VolleyMultiPartRequestHelper
import com.ralviria.ssit_android.helpers.VolleyPostRequestHelper
import com.ralviria.ssit_android.interfaces.VolleyResponseHandler
import com.ralviria.ssit_android.models.APIResponse
import com.ralviria.ssit_android.models.Attachment
import com.ralviria.ssit_android.models.SectionColumn
import com.ralviria.ssit_android.models.StateroomComment
import com.ralviria.ssit_android.utilities.GSONUtility
import com.ralviria.ssit_android.utilities.SocketTimeOut
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * Holds no state of its own; the access token is read when each request is built, not when it is
 * later sent.
 */
object ShipShapeAPI {

    /**
     * Requests the section list; ShipShapeAPIGetSectionsRequestListener parses the reply and
     * receives the same handler and requestCode.
     */
    fun getSections(
        requestCode: Int, responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        val params = HashMap<String, String>()
        // The two !! operators mean ApplicationClass.instance and its accessToken must both be set
        // before any method here is called, otherwise building the request throws
        // NullPointerException.
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = ApplicationClass.instance!!.accessToken!!
        params["tag"] = "2"
        // Produces DOMAIN/new_building/CTrain/CTrainSsIT/getSections; the next five methods reuse
        // this controller path and change only the last segment.
        val url = String.format(
            "%s/%s/%s",
            APIConstants.DOMAIN, "new_building/CTrain/CTrainSsIT", "getSections"
        )
        // The token and tag travel as POST form fields built from params, not in the URL.
        val request = VolleyPostRequestHelper(
            Request.Method.POST, url, params,
            ShipShapeAPIGetSectionsRequestListener(responseHandler, requestCode),
            errorListener
        )
        // Replaces Volley's default timeout and retry behaviour with the shared SocketTimeOut
        // policy, used by every call here except the upload.
        request.retryPolicy = SocketTimeOut.retryPolicy
        return request
    }

    /**
     * Works like getSections, but parses the reply inline into SectionColumn objects instead of
     * through a separate listener class.
     */
    fun getSectionColumns(
        requestCode: Int, section: String, responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        val params = HashMap<String, String>()
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = ApplicationClass.instance!!.accessToken!!
        params["tag"] = "2"
        // An empty section leaves the field out entirely rather than sending an empty value: ""
        // sends only the token and tag, while "A" also adds section=A.
        if (!section.isEmpty()) {
            params["section"] = section
        }

        val url = String.format(
            "%s/%s/%s",
            APIConstants.DOMAIN, "new_building/CTrain/CTrainSsIT", "getSectionColumns"
        )
        val request = VolleyPostRequestHelper(
            Request.Method.POST, url, params,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    // The reply is first parsed as the generic APIResponse envelope to read its
                    // success flag, message and untyped data.
                    val apiResponse = GSONUtility.createGsonBuilder().create().fromJson(
                        response.toString(), APIResponse::class.java
                    )
                    // The success flag picks the branch; on failure only the server message is
                    // forwarded and data is not parsed.
                    if (apiResponse.isSuccess) {
                        // The untyped data is serialized back to JSON with a plain Gson and then
                        // reparsed through a TypeToken, because the envelope carries no element
                        // type; for example, data holding two objects becomes a two-element
                        // ArrayList of SectionColumn.
                        val sections = GSONUtility.createGsonBuilder().create()
                            .fromJson<List<SectionColumn>>(
                                Gson().toJson(apiResponse.data),
                                object : TypeToken<ArrayList<SectionColumn>>() {
                                }.type
                            )
                        // The list is handed over as the result for this requestCode, and the
                        // handler has to cast it back to the expected type.
                        responseHandler.onSuccess(requestCode, sections)
                    } else {
                        responseHandler.onFailed(requestCode, apiResponse.message!!)
                    }
                }
            }, errorListener
        )
        request.retryPolicy = SocketTimeOut.retryPolicy
        return request
    }

    /**
     * Requests the status list; ShipShapeAPIGetStatusRequestListener does the parsing.
     */
    fun getStatus(
        requestCode: Int, responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        val params = HashMap<String, String>()
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = ApplicationClass.instance!!.accessToken!!
        params["tag"] = "2"
        val url = String.format(
            "%s/%s/%s", APIConstants.DOMAIN,
            "new_building/CTrain/CTrainSsIT", "getStatus"
        )
        val request = VolleyPostRequestHelper(
            Request.Method.POST, url, params,
            ShipShapeAPIGetStatusRequestListener(responseHandler, requestCode),
            errorListener
        )
        request.retryPolicy = SocketTimeOut.retryPolicy
        return request
    }


    /**
     * Requests the stateroom lists for one ship from the getStateRoomLists endpoint.
     */
    fun getStateroomList(
        requestCode: Int, shipCode: String, responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        val params = HashMap<String, String>()
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = ApplicationClass.instance!!.accessToken!!
        params["tag"] = "2"
        // The ship code is always sent, even when empty, unlike the optional section and listid
        // fields elsewhere.
        params["shipcode"] = shipCode
        val url = String.format(
            "%s/%s/%s", APIConstants.DOMAIN,
            "new_building/CTrain/CTrainSsIT", "getStateRoomLists"
        )
        val request = VolleyPostRequestHelper(
            Request.Method.POST, url, params,
            ShipShapeAPIGetStateroomListRequestListener(responseHandler, requestCode),
            errorListener
        )
        request.retryPolicy = SocketTimeOut.retryPolicy
        return request
    }

    /**
     * Combines a required shipcode with an optional section filter against the getValues endpoint.
     */
    fun getStateRoomGroupingListValues(
        requestCode: Int, shipCode: String, section: String,
        responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        val params = HashMap<String, String>()
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = ApplicationClass.instance!!.accessToken!!
        params["shipcode"] = shipCode
        params["tag"] = "2"
        if (!section.isEmpty()) {
            params["section"] = section
        }

        val url = String.format(
            "%s/%s/%s", APIConstants.DOMAIN,
            "new_building/CTrain/CTrainSsIT", "getValues"
        )
        val request = VolleyPostRequestHelper(
            Request.Method.POST, url, params,
            ShipShapeAPIGetStateRoomGroupingListValuesRequestListener(responseHandler, requestCode),
            errorListener
        )
        request.retryPolicy = SocketTimeOut.retryPolicy
        return request
    }

    /**
     * Follows the same inline envelope-then-TypeToken parse as getSectionColumns, yielding
     * StateroomComment objects.
     */
    fun getComments(
        requestCode: Int, listId: String, responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        val params = HashMap<String, String>()
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = ApplicationClass.instance!!.accessToken!!
        params["tag"] = "2"
        // Follows the same rule as the section check: an empty listId is left out, and any
        // non-empty one is sent as listid.
        if (listId.length > 0) {
            params["listid"] = listId
        }

        val url = String.format(
            "%s/%s/%s", APIConstants.DOMAIN,
            "new_building/CTrain/CTrainSsIT", "getComments"
        )
        val request = VolleyPostRequestHelper(
            Request.Method.POST, url, params,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    val apiResponse = GSONUtility.createGsonBuilder().create().fromJson(
                        response.toString(), APIResponse::class.java
                    )
                    if (apiResponse.isSuccess) {
                        val sections = GSONUtility.createGsonBuilder().create()
                            .fromJson<List<StateroomComment>>(
                                Gson().toJson(apiResponse.data),
                                object : TypeToken<ArrayList<StateroomComment>>() {
                                }.type
                            )
                        responseHandler.onSuccess(requestCode, sections)
                    } else {
                        responseHandler.onFailed(requestCode, apiResponse.message!!)
                    }
                }
            }, errorListener
        )
        request.retryPolicy = SocketTimeOut.retryPolicy
        return request
    }

    /**
     * Unlike the other calls, this one sends no body, and every parameter, including the access
     * token, goes in the query string.
     */
    fun getAttachments(
        requestCode: Int, id: String, responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        // Yields DOMAIN/Upload/<get-attachment endpoint>?<module key>=<module value>&<parent id
        // key>=<id>&<token key>=<token>, with the values inserted as given.
        val url = String.format(
            "%s/%s/%s?%s=%s&%s=%s&%s=%s",
            APIConstants.DOMAIN, "Upload",
            APIConstants.ATTACHMET_API_GET_ATTACHMENT,
            APIConstants.ATTACHMENT_PARAM_MODULE, APIConstants.ATTACHMENT_PARAM_MODULE_VALUE,
            APIConstants.ATTACHMENT_PARAM_PARENT_ID, id,
            APIConstants.LOGIN_PARAM_ACCESS_TOKEN,
            ApplicationClass.instance!!.accessToken!!
        )
        // Passing a null JSON body makes Volley's JsonObjectRequest use GET instead of POST.
        val request = JsonObjectRequest(
            url, null, object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    val apiResponse = GSONUtility.createGsonBuilder().create().fromJson(
                        response.toString(), APIResponse::class.java
                    )
                    // The success path repeats the reparse pattern, producing a list of
                    // Attachment.
                    if (apiResponse.isSuccess) {
                        val sections = GSONUtility.createGsonBuilder().create()
                            .fromJson<List<Attachment>>(
                                Gson().toJson(apiResponse.data),
                                object : TypeToken<ArrayList<Attachment>>() {
                                }.type
                            )
                        responseHandler.onSuccess(requestCode, sections)
                    } else {
                        responseHandler.onFailed(requestCode, apiResponse.message!!)
                    }
                }
            }, errorListener
        )
        request.retryPolicy = SocketTimeOut.retryPolicy
        return request
    }

    /**
     * Uploads the file at imagePath as multipart data, together with the token, parent id, a fixed
     * type of "attachments" and the module fields.
     */
    fun uploadAttachments(
        requestCode: Int, parentId: String, imagePath: String,
        responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        // Produces DOMAIN/Upload/Module/attachments, a fixed path with no per-call segment.
        val url = String.format(
            "%s/%s/%s/%s", APIConstants.DOMAIN,
            "Upload",
            "Module", "attachments"
        )

        val params = HashMap<String, String>()
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = ApplicationClass.instance!!.accessToken!!
        params[APIConstants.ATTACHMENT_PARAM_PARENT_ID] = parentId
        params["type"] = "attachments"
        params[APIConstants.ATTACHMENT_PARAM_MODULE] = APIConstants.ATTACHMENT_PARAM_MODULE_VALUE

        // Unlike the form posts, this helper takes the file path and the APIResponse reply class
        // along with the form fields.
        val request = VolleyMultiPartRequestHelper(
            url, imagePath,
            APIResponse::class.java, params,
            ShipShapeAPIUploadAttachmentsRequestListener(responseHandler, requestCode),
            errorListener
        )
        // Uses the extended policy, the only call here that does; every other method uses
        // retryPolicy.
        request.retryPolicy = SocketTimeOut.retryPolicyExtended
        return request
    }

    /**
     * Deletes one attachment by its id, scoped by the same module value used for upload and
     * listing.
     */
    fun deleteAttachment(
        requestCode: Int, id: String, responseHandler: VolleyResponseHandler,
        errorListener: Response.ErrorListener
    ): Request<*> {
        val params = HashMap<String, String>()
        params[APIConstants.LOGIN_PARAM_ACCESS_TOKEN] = ApplicationClass.instance!!.accessToken!!
        params[APIConstants.ATTACHMENT_PARAM_ID] = id
        params[APIConstants.ATTACHMENT_PARAM_MODULE] = APIConstants.ATTACHMENT_PARAM_MODULE_VALUE

        val url = String.format(
            "%s/%s/%s", APIConstants.DOMAIN,
            APIConstants.API_UPLOAD, APIConstants.ATTACHMENT_API_DELETE_ATTACHMENT
        )
        val request = VolleyPostRequestHelper(
            Request.Method.POST, url, params,
            object : Response.Listener<JSONObject> {
                override fun onResponse(response: JSONObject?) {
                    val apiResponse = GSONUtility.createGsonBuilder().create().fromJson(
                        response.toString(), APIResponse::class.java
                    )
                    if (apiResponse.isSuccess) {
                        // On success no payload is parsed; instead the handler gets back the same
                        // id it asked to delete, so it can tell which attachment was removed.
                        responseHandler.onSuccess(requestCode, id)
                    } else {
                        responseHandler.onFailed(requestCode, apiResponse.message!!)
                    }
                }
            }, errorListener
        )
        request.retryPolicy = SocketTimeOut.retryPolicy
        // The request is returned unsent, like every other request built here.
        return request
    }
}
