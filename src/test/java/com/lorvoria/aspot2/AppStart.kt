package com.lorvoria.aspot2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric, its host here (not part of the test run, see README): the club
 * server stand-in on localhost, clubURL pointed at it, MainActivity launched on a phone-sized screen,
 * tracking started with one GPS fix, and a PNG of each tab.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {

    @Test
    fun start() {
        TestClub.reset()
        println("club server stand-in at ${TestClub.clubURL}")
        val activity = TestClub.launch()
        TestClub.startTracking(activity)
        TestClub.fix(46.52, 6.63, speed = 8f, bearing = 270f, alt = 1350.0)
        activity.findViewById<Button>(R.id.v1).performClick()
        val pager = activity.findViewById<ViewPager>(R.id.pager)
        val dir = File("target/screens").apply { mkdirs() }
        for (i in 0 until pager.adapter!!.count) {
            pager.setCurrentItem(i, false)
            TestClub.idle()
            Thread.sleep(1100)                            // FLY and GYR refresh on their timers
            TestClub.idle()
            val root = activity.window.decorView
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(shot))
            val png = File(dir, "tab$i-${pager.adapter!!.getPageTitle(i)}.png")
            png.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen ${png.absolutePath}")
        }
    }
}
