package com.ralviria.ssit_android.helpers

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat

object PermissionHelper {

    /**
     * Returns true only if every listed permission is granted; below API 23 or with a null context
     * it returns true without checking, and an empty array also yields true.
     */
    fun hasPermissions(context: Context?, permissions: Array<String>): Boolean = when {
        Build.VERSION.SDK_INT >= 23 && context != null -> {
            permissions.any {
                ActivityCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
            }.not()
        }
        else -> true
    }
}
