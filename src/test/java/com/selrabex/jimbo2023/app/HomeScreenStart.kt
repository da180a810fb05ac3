/*
 * Runs the home screen under Robolectric with native graphics, as the OS would on a device, then
 * prints the texts it shows and saves a PNG of the window. start() runs the startup initializers
 * and builds MainActivity through resume. It then pumps the main looper until the locations from
 * the settings server are stored or ten seconds pass. printTexts walks the view tree that the
 * activity leaves behind.
 */
package com.selrabex.jimbo2023.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.selrabex.jimbo2023.app.ui.home.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import prefs.AppPreferences
import java.io.File

/**
 * The start (README): plays the host's part, as Android would, and opens the home screen; the
 * settings stand-in must be served on localhost:8000 (start.sh does it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenStart {

    @Test
    fun start() {
        // Runs the androidx.startup initializers declared in the manifest, as the provider would
        // at app start, before the activity is built.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 10_000
        // The fetch results arrive through the main looper, so each pass idles the looper and then
        // sleeps 20 ms. On timeout the loop ends quietly, and the run continues with LOCATIONS
        // still null.
        while (AppPreferences.ConfigKeys.LOCATIONS.getString() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val root = activity.window.decorView
        println("Home screen:")
        printTexts(root)
        println("Servers from the settings server: " + AppPreferences.ConfigKeys.LOCATIONS.getString())
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if either
        // side is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/home.png")
        // The path has a parent directory, so parentFile is non-null. mkdirs creates
        // target/screens under the working directory when it is missing.
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to " + file.path)
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees print
        // nothing.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        // Depth-first in child order. Buttons extend TextView, so their labels print too.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
