/*
 * Exercises each tab of MainActivity through its views under Robolectric with native graphics.
 * Every test resets GVars and config.txt and launches the activity. It switches the ViewPager to a
 * tab, then clicks, types or sets GVars before reading texts, colours, bitmaps or started intents.
 * tab and click run the main looper afterwards, so posted UI work is done before the asserts.
 * tearDown closes the activity so page timers stop between tests.
 */
package com.lorvoria.aspot2

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.PowerManager
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lorvoria.aspot2.ui.ClubFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreensTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestClub.reset("client:Screen Pilot", "club:ScreenClub")
        activity = TestClub.launch()
    }

    @After
    fun tearDown() = TestClub.close()

    /**
     * Changing currentItem makes the chosen page visible, which is what starts the refresh of FLY
     * and GYR.
     */
    private fun tab(n: Int) {
        activity.findViewById<ViewPager>(R.id.pager).currentItem = n
        TestClub.idle()
    }
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) { activity.findViewById<View>(id).performClick(); TestClub.idle() }
    private fun type(id: Int, s: String) = activity.findViewById<TextView>(id).setText(s)
    /**
     * Works only for views whose background is a ColorDrawable; any other background throws
     * ClassCastException.
     */
    private fun background(id: Int) = (activity.findViewById<View>(id).background as ColorDrawable).color
    private fun nextActivity() = shadowOf(activity.application).nextStartedActivity
    /** Lets a page's refresh timer tick on its own thread, then runs what it posted. */
    private fun waitTicks(ms: Long) { Thread.sleep(ms); TestClub.idle() }

    @Test
    fun statusButtonsShowTheLogTheFlightsAndTheStatus() {
        // Start runs first so the logs have content. v1 both fills the status view and opens the
        // app's system details page.
        click(R.id.button_start2)
        click(R.id.v1)
        assertTrue(text(R.id.status).startsWith("Time= "))
        assertTrue(text(R.id.status).contains("urlUSER: ${TestClub.clubURL}collect_user.php"))
        val info = nextActivity()
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", info.action)
        assertEquals("package:com.lorvoria.aspot2", info.dataString)
        click(R.id.v2)
        assertTrue(text(R.id.status).startsWith("START App : "))
        TestClub.file("Status.txt").writeText("status file")
        // v3 shows the same status as v1, then a ---- line and the raw content of Status.txt.
        click(R.id.v3)
        assertTrue(text(R.id.status).startsWith("Time= "))
        assertTrue(text(R.id.status).endsWith("\n----\nstatus file"))
    }

    @Test
    fun flyShowsLiveValuesAndItsButtonsSteerIt() {
        // The page shows 10 m/s as 36.0 (10 × 3.6) and 1000 m as 3281 feet (1000 × 3.28084,
        // rounded). A heading of 359.7 shows as 359°, so the heading is cut rather than rounded.
        GVars.speed_N = 10f; GVars.alti_N = 1000.0; GVars.cap_N = 359.7f
        GVars.lat_N = 46.52; GVars.lon_N = 6.63
        tab(1)                                            // the page shown starts its refresh
        waitTicks(1200)
        assertEquals("36.0", text(R.id.tv11m))
        assertEquals("1000", text(R.id.tv12m))
        assertEquals("3281[feet]", text(R.id.tv12b))
        assertEquals("359°", text(R.id.tv21m))
        assertEquals("46.520000", text(R.id.tv22m))
        assertEquals("N/A", text(R.id.tv41m))
        assertEquals("FL : ---", text(R.id.tv41b))

        // homeStart toggles the refresh: stopped, it reads Start_refresh on magenta; running, it
        // reads Stop_refresh on green. img1g does one refresh while stopped, and img1d starts the
        // refresh again.
        click(R.id.homeStart)
        assertEquals("Start_refresh", text(R.id.homeStart))
        assertEquals(Color.parseColor("#FF44FF"), background(R.id.homeStart))
        GVars.CLI_PRESSURE = 1000f
        waitTicks(1200)
        assertEquals("N/A", text(R.id.tv41m))             // stopped: nothing changes
        click(R.id.img1g)                                 // one refresh
        assertEquals("1000HPa", text(R.id.tv41m))
        assertEquals("FL : 3.64", text(R.id.tv41b))
        click(R.id.img1d)
        assertEquals("Stop_refresh", text(R.id.homeStart))
        assertEquals(Color.parseColor("#00BB00"), background(R.id.homeStart))

        click(R.id.homeStart)                             // stopped, so the sizes stay shown
        click(R.id.plus)
        assertEquals("41.0", text(R.id.tv11m))
        click(R.id.img21g)
        click(R.id.moins)
        assertEquals("39.0", text(R.id.tv11m))
    }

    @Test
    fun settingsShowTheFileAndSaveClampsAndRegistersAgain() {
        tab(2)
        assertEquals("Screen Pilot", text(R.id.name))
        assertEquals(TestClub.clubURL, text(R.id.clubURL))
        // Red 255 and blue 128 with green 0 give #FF0080, since 128 is 0x80. The colour is shown
        // both as text and as the swatch background.
        activity.findViewById<SeekBar>(R.id.seekRed).progress = 255
        activity.findViewById<SeekBar>(R.id.seekBlue).progress = 128
        assertEquals("#FF0080", text(R.id.couleurSpots))
        assertEquals(Color.parseColor("#FF0080"), background(R.id.textView7color))

        type(R.id.name, "X")
        type(R.id.club, "A Club With A Long Name")
        type(R.id.ticks_ms, "900000")
        type(R.id.speedmin, "0.5")
        type(R.id.distmin, "9")
        type(R.id.gps_tim_refresh_rate, "")
        type(R.id.gps_dist_refresh_rate, "x")
        // Saving clamps each field. A one-letter name becomes No name and the club is cut to 17
        // characters. Ticks of 900000 drop to 600000, speed 0.5 rises to 1.1 and distance 9 falls
        // to 2.005. The empty and unreadable GPS rates fall back to 5000 and 0.0.
        click(R.id.button222)
        assertEquals("No name", GVars.CLIENT)
        assertEquals("A Club With A Lon", GVars.club)
        assertEquals("600000", text(R.id.ticks_ms))
        assertEquals("1.1", text(R.id.speedmin))
        assertEquals("2.005", text(R.id.distmin))
        val saved = TestClub.file("config.txt").readText()
        assertTrue(saved.contains("client:No name\n") && saved.contains("couleurSpots:#FF0080\n"))
        assertTrue(saved.contains("gps_tim_refresh_rate:5000\n") && saved.contains("gps_dist_refresh_rate:0.0\n"))
        // The save also refreshes the status text, writes ReadMe.txt and sends the user record
        // again, now with the cut club name.
        assertTrue(text(R.id.statusDuMachin).startsWith("#Configuration du "))
        assertTrue(TestClub.file("ReadMe.txt").exists())
        assertEquals("A Club With A Lon", TestClub.server.users[GVars.USRID]!!["CLUB"])

        type(R.id.couleurSpots, "nocolour")
        // An unreadable colour falls back to #AAAABF in both GVars and the field.
        click(R.id.refresg)
        assertEquals("#AAAABF", GVars.couleurSpots)
        assertEquals("#AAAABF", text(R.id.couleurSpots))
    }

    @Test
    fun clubListsItsFlyingMembersWithDistanceAndHeading() {
        // The member is registered and given one point through the same HTTP call the app uses, so
        // the CLB page finds it on the server.
        GVars.sndHttp(TestClub.clubURL + "collect_user.php", "USRID=m1&CLI_NAME=Member+One&CLUB=ScreenClub&COLOR=%23FF0000", "0")
        GVars.sndHttp(TestClub.clubURL + "collect_data2.php",
            "CLI_ID=Member+One&USRID=m1&CLI_CLUB=ScreenClub&CLI_X=46.1&CLI_Y=6.0&CLI_ALT=1500.4&CLI_HEAD=270&CLI_SPEED=12.5", "0")
        // The pilot sits 0.1 degree of latitude south of the member, about 11.1 km, so the member
        // lies due north at a heading of 0.
        GVars.lat_N = 46.0; GVars.lon_N = 6.0
        tab(3)
        assertEquals("1 machines en vol sur 12heures", text(R.id.resultat))
        val list = activity.findViewById<ListView>(R.id.lstv).adapter
        assertEquals(1, list.count)                       // no leftover placeholder rows
        val row = list.getView(0, null, null)
        assertEquals("Member One", row.findViewById<TextView>(R.id.tv1).text)
        assertEquals("TO: 11.1 [Km] CAP :0.000°", row.findViewById<TextView>(R.id.tv2).text)
        assertEquals("Alt: 1500[m] cap: 270° spd: 12.5[m/s]", row.findViewById<TextView>(R.id.tv3).text)

        // clubmap1 loads the club map with the club name and hour count into the page's WebView.
        // clubmap4 opens the club page through an ACTION_VIEW intent.
        click(R.id.clubmap1)
        val map = shadowOf(activity.findViewById<WebView>(R.id.webv)).lastLoadedUrl
        assertTrue(map.startsWith(TestClub.clubURL + "get_club1hOnMAP.php?CLUB=ScreenClub&HOURS=12&Time="))
        click(R.id.clubmap4)
        val web = nextActivity()
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals(TestClub.clubURL + "EntryClub3.php", web.dataString)
    }

    @Test
    fun clubHoursFallBackAndAnEmptyClubIsMarked() {
        tab(3)
        assertEquals("0 machines en vol sur 12heures", text(R.id.resultat))
        // With no member flying, the hours field gets the #fa11aa background.
        assertEquals(Color.parseColor("#fa11aa"), background(R.id.heures))
        // An hour count of 700 falls back to 12, and unreadable text falls back to 25.
        type(R.id.heures, "700")
        click(R.id.clubmap5)
        assertEquals("12", text(R.id.heures))
        type(R.id.heures, "abc")
        click(R.id.clubmap5)
        assertEquals("25", text(R.id.heures))

        val club = activity.supportFragmentManager.fragments.filterIsInstance<ClubFragment>().single()
        // depiottereponse is called on the fragment itself and reports one entry for this reply.
        // build_ligne2(0) then shows how that entry's cap of 400 and non-numeric altitude are
        // displayed.
        assertEquals(1, club.depiottereponse("ID=a/CAP=400/ALT=high/X=1/§§ID=b/§"))
        assertEquals("a\n\r400\n\rhigh\n\rempty\n\r", GVars.pos_club)   // X=1 is no field
        assertEquals("Alt:   14[m] cap: 360° spd: 0.0[m/s]", club.build_ligne2(0))
    }

    @Test
    fun utilitiesCountProblemsAndClearTheLogs() {
        tab(4)
        click(R.id.utbtTaille)
        val report = activity.findViewById<TextView>(R.id.editTextTextMultiLine)
        // Until the app is set to ignore battery optimisation, the report counts one problem in
        // red. With it set, the count is 0 in green.
        assertTrue(report.text.startsWith("\n\nproblème(s) : 1\n"))         // battery optimisation on
        assertTrue(report.text.contains("TakeOFF_Langings.txt :0 lines/ 0KB :"))
        assertEquals(Color.parseColor("#EE1133"), report.currentTextColor)
        shadowOf(activity.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(activity.packageName, true)
        click(R.id.utbtTaille)
        assertTrue(report.text.startsWith("\n\nproblème(s) : 0\n"))
        assertEquals(Color.parseColor("#11FF33"), report.currentTextColor)

        for (f in listOf("dataOnWEB.txt", "debug_CC.txt", "data_REJECT.txt", "data_RESENT.txt", "TakeOFF_Langings.txt")) {
            TestClub.file(f).writeText("some lines\n")
        }
        // cleardata empties the four data and debug logs each time but keeps a small takeoff log.
        // A 600 KB takeoff log is emptied too.
        click(R.id.cleardata)
        for (f in listOf("dataOnWEB.txt", "debug_CC.txt", "data_REJECT.txt", "data_RESENT.txt")) {
            assertEquals("", TestClub.file(f).readText())
        }
        assertEquals("some lines\n", TestClub.file("TakeOFF_Langings.txt").readText())
        TestClub.file("TakeOFF_Langings.txt").writeText("x".repeat(600 * 1024))
        click(R.id.cleardata)
        assertEquals("", TestClub.file("TakeOFF_Langings.txt").readText())

        click(R.id.appinfo)
        assertEquals("package:com.lorvoria.aspot2", nextActivity().dataString)
    }

    @Test
    fun horizonDrawsTheAnglesOnlyWhenTheSensorsRun() {
        tab(5)
        waitTicks(400)
        // Before any orientation reading the page shows this message and no bitmap.
        assertEquals("No gyro or service dont run", text(R.id.editTextTextPersonName))
        assertFalse(activity.findViewById<android.widget.ImageView>(R.id.myimg).drawable is BitmapDrawable)

        GVars.CLI_ORI_X = 100f; GVars.CLI_ORI_Y = 0f; GVars.CLI_ORI_Z = 0f
        waitTicks(400)
        assertTrue(text(R.id.editTextTextPersonName).startsWith("wrk : = "))
        val frame = (activity.findViewById<android.widget.ImageView>(R.id.myimg).drawable as BitmapDrawable).bitmap
        // With orientation 100, 0, 0 the frame is level: pixel (180, 70) is sky blue and pixel
        // (180, 300) is ground brown.
        assertEquals(activity.getColor(R.color.ccblue), frame.getPixel(180, 70))     // sky above
        assertEquals(activity.getColor(R.color.ccbrown), frame.getPixel(180, 300))   // ground below

        GVars.CLI_ORI_Y = 5f; GVars.CLI_ORI_Z = -3f
        // bt1reset takes the current pitch and roll as the new zero. Pitch 5 goes to the edpitch
        // field and roll -3 into correction_roll.
        click(R.id.bt1reset)
        assertEquals("5.0", text(R.id.edpitch))
        assertEquals(-3f, GVars.correction_roll)
        GVars.cap_N = 90f; GVars.cap_N_previous = 80f
        click(R.id.reset_compas)
        // With heading 90 and previous heading 80, reset_compas sets correction_compas to 15.
        assertEquals(15f, GVars.correction_compas)

        // startStopGyro stops the page, and the button then reads Start on magenta.
        click(R.id.startStopGyro)
        assertEquals("Start", text(R.id.startStopGyro))
        assertEquals(Color.parseColor("#FF44FF"), background(R.id.startStopGyro))
    }
}
