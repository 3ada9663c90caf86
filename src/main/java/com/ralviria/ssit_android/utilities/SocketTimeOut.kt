/*
 * Each access builds a new Volley retry policy: 10 s or 120 s timeout, one retry, multiplier 1.0
 * so the timeout does not grow.
 */
package com.ralviria.ssit_android.utilities

import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy

object SocketTimeOut {

    val retryPolicy: RetryPolicy
        get() = DefaultRetryPolicy(10000, 1, 1.0f)

    val retryPolicyExtended: RetryPolicy
        get() = DefaultRetryPolicy(120000, 1, 1.0f)

}
