/*
 * Saves a drawable's bitmap as a JPEG in the public Pictures folder and tells the user the outcome
 * through dialogs. saveWallpaper is the entry point: it first asks PermissionHelper whether
 * permission is granted. If not, it shows a dialog whose button calls
 * PermissionHelper.openSettings. Otherwise it writes the file through saveBitmap and shows a
 * success or error dialog. The nested classes are the dialogs' button listeners.
 */
package fenvitro.mywp.wallpaper

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import android.provider.MediaStore
import fenvitro.mywp.R
import java.io.File
import java.io.FileOutputStream
import java.util.Date

class WallpaperSaver {
    private fun showPermissionDialog(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(activity.resources.getString(R.string.permission_info_title))
        builder.setMessage(activity.resources.getString(R.string.permission_info_text))
        builder.setPositiveButton(android.R.string.yes, OpenSettingsListener(activity))
        builder.show()
    }

    private fun showResultDialog(activity: Activity, title: String, message: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(android.R.string.yes, DismissListener.instance)
        builder.show()
    }

    // Writes the bitmap as a JPEG to the public Pictures folder and registers it in the media store.
    private fun saveBitmap(drawable: Drawable?, context: Context): Boolean {
        return try {
            // A null or non-bitmap drawable makes this cast throw, and the catch below turns that
            // into false.
            val bitmap = (drawable as BitmapDrawable).bitmap
            // The millisecond count is joined to the suffix with no separator, so saves made in
            // different milliseconds get distinct names.
            val fileName = Date().time.toString() + "my_wallpaper.jpg"
            val pictures = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            )
            val path = File(pictures.absolutePath, fileName).path
            // use closes the stream even when compress throws; quality 100 is the highest JPEG
            // setting.
            FileOutputStream(path).use { fOut ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
            }
            val values = ContentValues()
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
            // The DATA column points the media entry at the file just written.
            values.put(MediaStore.Images.ImageColumns.DATA, path)
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun saveWallpaper(drawable: Drawable, activity: Activity): Boolean {
        // Without permission nothing is written, and the method falls through to return false.
        if (!PermissionHelper.hasPermission(activity)) {
            showPermissionDialog(activity)
        } else {
            val saveOK = saveBitmap(drawable, activity)
            val title: String
            val text: String
            if (saveOK) {
                title = activity.resources.getString(R.string.complete_success_title)
                text = activity.resources.getString(R.string.complete_success_text)
            } else {
                title = activity.resources.getString(R.string.complete_error_title)
                text = activity.resources.getString(R.string.complete_error_text)
            }
            showResultDialog(activity, title, text)
            // The result dialog is shown for both outcomes; only the returned flag tells the
            // caller which one happened.
            return saveOK
        }
        return false
    }

    /**
     * The private constructor leaves the companion's instance as the only one, shared by every
     * result dialog.
     */
    private class DismissListener private constructor() : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
        }

        companion object {
            val instance = DismissListener()
        }
    }

    private class OpenSettingsListener(private val activity: Activity) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            PermissionHelper.openSettings(activity)
            dialogInterface.dismiss()
        }
    }
}
