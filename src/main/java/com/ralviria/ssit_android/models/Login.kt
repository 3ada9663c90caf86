/*
 * Gson model of a login reply carrying the access token, the refresh token and the user.
 */
package com.ralviria.ssit_android.models

import com.google.gson.annotations.SerializedName

class Login {
    @SerializedName("access_token")
    var accessToken: String?=null
    @SerializedName("refresh_token")
    var refreshToken: String?=null
    @SerializedName("user")
    var user: User?=null
}
