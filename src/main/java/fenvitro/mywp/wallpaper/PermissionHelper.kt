/*
 * Checks whether the external-storage write permission is granted, and opens this app's details
 * screen in system Settings so the user can grant it there.
 */
package fenvitro.mywp.wallpaper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

object PermissionHelper {
    fun hasPermission(activity: Activity): Boolean {
        val state = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return state == PackageManager.PERMISSION_GRANTED
    }

    fun openSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: scheme URI selects this app's own details page.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }
}
