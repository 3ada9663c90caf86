/*
 * Dialog button handler whose only action is to dismiss the dialog it belongs to.
 */
package com.ralviria.ssit_android.controllers.cabinDetails

import android.content.DialogInterface

object DeleteConfirmationDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
