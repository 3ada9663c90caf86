/*
 * Receives request outcomes; requestCode identifies the request, and onFailed gets error text or a
 * redirect URL.
 */
package com.ralviria.ssit_android.interfaces

interface VolleyResponseHandler {
    fun onSuccess(requestCode: Int, `object`: Any)
    fun onFailed(requestCode: Int, message: String)
}
