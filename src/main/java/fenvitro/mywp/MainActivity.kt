/*
 * Shows the bundled wallpaper drawable as the whole screen and saves it through WallpaperSaver on
 * each tap.
 */
package fenvitro.mywp

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import fenvitro.mywp.wallpaper.WallpaperSaver

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val wallpaper = ImageView(this)
        wallpaper.setImageResource(R.drawable.wallpaper)
        // A new saver is made per tap, and its Boolean result is discarded.
        wallpaper.setOnClickListener { WallpaperSaver().saveWallpaper(wallpaper.drawable, this) }
        setContentView(wallpaper)
    }
}
