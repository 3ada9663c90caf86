/*
 * A Volley request that returns its params map from getParams, which Volley's default body encodes
 * as a URL-encoded form. The reply bytes are parsed into one JSONObject, and deliverResponse
 * passes that object to the listener. Parse failures go to errorListener through the base Request.
 */
package com.ralviria.ssit_android.helpers

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset

/**
 * Sends the params as a form and hands the JSON answer to the listener.
 */
open class VolleyPostRequestHelper(method: Int, url: String, private val params: Map<String, String>,
                                   private val listener: Response.Listener<JSONObject>,
                                   errorListener: Response.ErrorListener?)
    : Request<JSONObject>(method, url, errorListener) {

    override fun getParams(): Map<String, String> {
        return params
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            // The charset comes from the response headers and falls back to utf-8 when they name
            // none.
            val json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8")))
            Response.success(JSONObject(json), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: JSONException) {
            // A body that is not a JSON object becomes a ParseError, which is delivered to the
            // error listener instead of the listener.
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        listener.onResponse(response)
    }
}
