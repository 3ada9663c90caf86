/*
 * Forwards each connectivity broadcast to one registered listener as a connected-or-not flag.
 * isConnected answers that question at any time through the app's ConnectivityManager.
 */
package com.ralviria.ssit_android.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.ralviria.ssit_android.business.ApplicationClass

class ConnectivityReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The state is read at the moment the broadcast arrives rather than from the intent; with
        // no listener set, the broadcast is dropped.
        connectivityReceiverListener?.onNetworkConnectionChanged(isConnected())
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        /**
         * A single static listener: each call to the setter replaces the previous one.
         */
        private var connectivityReceiverListener: ConnectivityReceiverListener? = null

        fun setConnectivityReceiverListener(listener: ConnectivityReceiverListener) {
            connectivityReceiverListener = listener
        }

        fun isConnected(): Boolean {
            // ApplicationClass.instance must already be set, or the !! throws.
            val connectivityManager = ApplicationClass.instance!!
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            // False when there is no active network or it is not connected.
            return activeNetwork != null && activeNetwork.isConnected
        }
    }
}
