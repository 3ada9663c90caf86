/*
 * Closes the dialog when any of its buttons is pressed, whichever one it is.
 */
package com.ralviria.ssit_android.controllers.cabinList

import android.content.DialogInterface

object LogoutDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
