/*
 * Returns the current epoch time in milliseconds as a decimal string.
 */
package com.ralviria.ssit_android.helpers

import java.util.Calendar

object DateHelper {

    fun getMillisDate():String{
        val cal = Calendar.getInstance()

        val millis = System.currentTimeMillis().toString()

        return millis
    }
}
