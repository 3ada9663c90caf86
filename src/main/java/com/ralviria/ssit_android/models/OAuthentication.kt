/*
 * Plain holder for credentials, tokens, client id and secret, and the grant type.
 */
package com.ralviria.ssit_android.models

class OAuthentication {
    var email: String?=null
    var password: String?=null
    var refreshToken: String?=null
    var accessToken: String?=null
    var clientId: String?=null
    var clientSecret: String?=null
    var grantType: String?=null
}
