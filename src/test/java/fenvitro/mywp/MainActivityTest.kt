/*
 * Robolectric tests that drive MainActivity and WallpaperSaver together: they grant or withhold
 * the storage permission, tap the content view, then check the latest alert dialog's title, the
 * files in the public Pictures directory and the media-store insert. Each test gets a fresh
 * activity from the field initializers, so the permission starts ungranted.
 */
package fenvitro.mywp

import android.Manifest
import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore.Images.ImageColumns
import android.provider.Settings
import fenvitro.mywp.wallpaper.WallpaperSaver
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    // Pictures exists on a device.
    private val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
    /**
     * Runs the full lifecycle, so onCreate has set the ImageView as the content view before a test
     * clicks it.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun grant() = shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Compares resolved strings, because the shadow exposes the dialog's title text rather than a
     * resource id.
     */
    private fun assertShown(title: Int) =
        assertEquals(activity.getString(title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

    @Test
    fun tapSavesWallpaperToPictures() {
        grant()
        shadowOf(activity).contentView.performClick()
        assertShown(R.string.complete_success_title)
        val file = pictures.listFiles()!!.single()
        assertTrue(file.name.matches(Regex("\\d+my_wallpaper\\.jpg")))
        // Reads the saved JPEG back with the JVM's ImageIO and checks that the decoded width is 64
        // pixels.
        val jpeg = ImageIO.getImageReadersByFormatName("JPEG").next()
        jpeg.input = ImageIO.createImageInputStream(file)
        assertEquals(64, jpeg.read(0).width)
        val values = shadowOf(activity.contentResolver).insertStatements.single().contentValues
        assertEquals("image/jpeg", values.getAsString(ImageColumns.MIME_TYPE))
        assertEquals(file.path, values.getAsString(ImageColumns.DATA))
    }

    @Test
    fun drawableWithoutBitmapIsNotSaved() {
        grant()
        // A ColorDrawable carries no bitmap, so the saver returns false and shows the error
        // dialog.
        assertFalse(WallpaperSaver().saveWallpaper(ColorDrawable(), activity))
        assertShown(R.string.complete_error_title)
        assertEquals(0, pictures.list()!!.size)
    }

    @Test
    fun withoutPermissionYesOpensAppSettings() {
        shadowOf(activity).contentView.performClick()
        assertShown(R.string.permission_info_title)
        assertEquals(0, pictures.list()!!.size)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Drains the main looper so the positive button's queued handler runs before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:fenvitro.mywp", intent.dataString)
    }
}
