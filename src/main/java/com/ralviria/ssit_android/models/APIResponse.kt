/*
 * Generic Gson wrapper for a server reply: a message, a success flag and a payload of type T.
 */
package com.ralviria.ssit_android.models

import com.google.gson.annotations.SerializedName

class APIResponse<T> {
    @SerializedName("message")
    var message: String? = null
    @SerializedName("success")
    var isSuccess: Boolean = false
    @SerializedName("data")
    var data: T? = null
}
