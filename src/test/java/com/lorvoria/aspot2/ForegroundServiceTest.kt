/*
 * Drives ForegroundService through TestClub under Robolectric. Each test resets GVars, writes a
 * config with speed 5.0 and dist 0.15, launches MainActivity and starts tracking. It then feeds
 * GPS fixes, sensor events or clock time and checks what reached the club server, the log files,
 * the toasts and GVars. The cases are start and stop, a refused user, the fields of a post, which
 * fixes are sent, takeoff and landing, the heartbeat, the sensors and the resend queue.
 */
package com.lorvoria.aspot2

import android.app.Notification
import android.hardware.Sensor
import android.location.LocationManager
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {

    @Before
    fun setUp() = TestClub.reset("client:Svc Pilot", "club:SvcClub", "speed:5.0", "dist:0.15")

    private fun takeoffLog() = TestClub.file("TakeOFF_Langings.txt").readText()

    @Test
    fun startRunsTheServiceInTheForegroundAndStopReleasesIt() {
        val activity = TestClub.launch()
        val service = TestClub.startTracking(activity)
        service.onStartCommand(null, 0, 2)                // a second start keeps a single heartbeat
        assertTrue(takeoffLog().startsWith("START App : "))
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Service pour : Svc Pilot/SvcClub", notification.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(shadowOf(TestClub.sensors).hasListener(service))
        assertEquals(listOf(service), shadowOf(TestClub.gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER))
        TestClub.idleFor(12220)
        assertEquals(1L, GVars.tN)

        activity.findViewById<Button>(R.id.buttonstop2).performClick()
        assertTrue(takeoffLog().contains("STOP App : "))
        // Robolectric only records the stop request for ForegroundService and does not destroy the
        // service, so onDestroy is called by hand next.
        assertEquals(ForegroundService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        service.onDestroy()                               // as Android does once it is stopped
        // onDestroy must drop both the sensor and the GPS listener. The long idle below shows the
        // heartbeat timer is gone too, since tN stays at 1.
        assertFalse(shadowOf(TestClub.sensors).hasListener(service))
        assertTrue(shadowOf(TestClub.gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
        TestClub.idleFor(300000)                          // and no beat follows
        assertEquals(1L, GVars.tN)
    }

    @Test
    fun aRefusedUserIsToldAndNothingStarts() {
        // REFUSED is in the set the club server refuses, so registration at launch leaves
        // userGranted false.
        TestClub.config("client:" + TestClub.REFUSED)
        val activity = TestClub.launch()
        assertFalse(GVars.userGranted)
        activity.findViewById<Button>(R.id.button_start2).performClick()
        assertEquals("user disabled", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity.application).nextStartedService)
        assertFalse(TestClub.file("TakeOFF_Langings.txt").exists())
    }

    @Test
    fun aGpsFixIsPostedToTheClubServer() {
        TestClub.startTracking(TestClub.launch())
        // the post waits for its reply on the service's own thread, not on the main one
        assertTrue(TestClub.fix(46.52, 6.63, speed = 1.5f, bearing = 45f, alt = 1234.0) < 2000)
        // Each posted field is the fix's value as text, with the bearing sent as CLI_HEAD. CLI_ID
        // and CLI_CLUB come from the client and club settings.
        val line = TestClub.myPoints().single()
        assertEquals("Svc Pilot", line["CLI_ID"])
        assertEquals("SvcClub", line["CLI_CLUB"])
        assertEquals("46.52", line["CLI_X"])
        assertEquals("6.63", line["CLI_Y"])
        assertEquals("1234.0", line["CLI_ALT"])
        assertEquals("45.0", line["CLI_HEAD"])
        assertEquals("1.5", line["CLI_SPEED"])
        assertEquals(1, GVars.snd_success)
        assertTrue(GVars.last_writeOK_TIME > 0)
    }

    @Test
    fun postCriteriaDecideWhichFixesAreSent() {
        TestClub.startTracking(TestClub.launch())
        TestClub.fix(46.52, 6.63, bearing = 90f)          // far from the last post: distance
        TestClub.fix(46.5201, 6.63, bearing = 100f)       // 11 m, 10 degrees, slow: nothing
        // With dist:0.15 the second fix, 0.0001 degree of latitude or about 11 m away, triggers no
        // rule. criteres_str keeps the rules that fired for the last post, here only (L).
        assertEquals(1, TestClub.myPoints().size)
        assertEquals("(L)", GVars.criteres_str)
        TestClub.fix(46.5202, 6.63, bearing = 120f)       // heading changed by 20
        assertEquals(2, TestClub.myPoints().size)
        assertEquals("(L)C", GVars.criteres_str)
        // Setting the counter by hand makes the next fix hit the periodic post, which sends even
        // though position and heading are unchanged.
        GVars.DoThe_Stuff_COUNTER = 4                     // the fifth call of each sixty posts
        TestClub.fix(46.5202, 6.63, bearing = 120f)
        assertEquals(3, TestClub.myPoints().size)
        GVars.DoTheStuff_BUSY = true                      // a call while one runs is dropped
        TestClub.fix(47.0, 7.0, speed = 30f)
        assertEquals(3, TestClub.myPoints().size)
        assertEquals(1, GVars.DoTheStuff_BUSY_CTR)
    }

    @Test
    fun takeOffAndLandingAreLoggedWhenTheSpeedCrossesSpeedmin() {
        // speedmin is 5.0 from setUp, so 2 m/s counts as on the ground, 12 m/s as above it and 4
        // m/s as below again.
        TestClub.startTracking(TestClub.launch())
        TestClub.fix(46.52, 6.63, speed = 2f)
        TestClub.fix(46.52, 6.63, speed = 12f)
        assertEquals("TakeOFF", ShadowToast.getTextOfLatestToast())
        TestClub.fix(46.52, 6.63, speed = 4f)
        assertEquals("Landing", ShadowToast.getTextOfLatestToast())
        // The log is written newest first, each event going above the START line written when
        // tracking began.
        val lines = takeoffLog().lines()
        assertTrue(lines[0].startsWith("Landing: "))
        assertTrue(lines[1].startsWith("TakeOFF: "))
        assertTrue(lines[2].startsWith("START App : "))
        // Each crossing also posts at once, with the event name and the criteria letters in
        // CLI_TXT. drop(1) skips the post of the first fix.
        assertEquals(listOf("TakeOFF (L)Vtl", "Landing (L)tl"), TestClub.myPoints().drop(1).map { it["CLI_TXT"] })
    }

    @Test
    fun heartbeatRereadsTheSettingsAndWatchesTheGps() {
        TestClub.startTracking(TestClub.launch())
        // The new settings reach GVars only when the heartbeat rereads config.txt, and its
        // tx_refresh of 20000 ms sets the period of the next beat.
        TestClub.config("client:Renamed Pilot", "club:SvcClub", "tx_refresh:20000")
        TestClub.idleFor(12220)
        assertEquals(1L, GVars.tN)
        assertEquals("Renamed Pilot", GVars.CLIENT)
        assertTrue(TestClub.file("Status.txt").readText().startsWith("warning GPS"))   // no fix yet

        TestClub.fix(46.52, 6.63)
        // Moving the last fix time back 201 s makes the next beat see a position unchanged for
        // over 200 s. That gives the toast and a (T) mark in Status.txt.
        GVars.last_location_TIME -= 201000                // the same place for over 200 s
        TestClub.idleFor(20000)
        assertEquals(2L, GVars.tN)
        assertEquals("is GPS sleeping ?", ShadowToast.getTextOfLatestToast())
        assertTrue(TestClub.file("Status.txt").readText().contains("(T)"))
    }

    @Test
    fun sensorsAreReadAndAGSpikePostsAtOnce() {
        val service = TestClub.startTracking(TestClub.launch())
        // send builds a SensorEvent for the default sensor of that type and hands it to every
        // listener registered for it.
        fun send(type: Int, vararg v: Float, ns: Long = 0L) = TestClub.sensors.getDefaultSensor(type).let {
            shadowOf(TestClub.sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(it).setValues(v).setTimestamp(ns).build(), it)
        }
        send(Sensor.TYPE_PRESSURE, 950f)
        send(Sensor.TYPE_AMBIENT_TEMPERATURE, 21.5f)
        send(Sensor.TYPE_ORIENTATION, 100f, 5f, -3f)
        send(Sensor.TYPE_ACCELEROMETER, 0f, 3f, 4f)
        assertEquals(950f, GVars.CLI_PRESSURE)
        assertEquals(21.5f, GVars.CLI_TEMPERATURE)
        assertEquals(listOf(100f, 5f, -3f), listOf(GVars.CLI_ORI_X, GVars.CLI_ORI_Y, GVars.CLI_ORI_Z))
        // The magnitude of (0, 3, 4) is 5, stored as CLI_ACCEL_M, while CLI_ACCEL_M_max stays
        // 9.81.
        assertEquals(5f, GVars.CLI_ACCEL_M)
        assertEquals(9.81f, GVars.CLI_ACCEL_M_max)

        TestClub.fix(46.52, 6.63)
        // A reading of (0, 15, 20) has magnitude 25 and is posted at once with the G criterion.
        // The post carries the last pressure and temperature.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 15f, 20f, ns = 2000000000L)
        val spike = TestClub.myPoints().last()
        assertEquals("(G)G", spike["CLI_TXT"]!!.trim())
        assertEquals("25.0", spike["CLI_ACCEL_M"])
        assertEquals("950.0", spike["CLI_PRESSURE"])
        assertEquals("21.5", spike["CLI_TEMPERATURE"])
        assertEquals(9.81f, GVars.CLI_ACCEL_M_max)
        assertTrue(shadowOf(TestClub.sensors).hasListener(service, TestClub.sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)))
    }

    @Test
    fun rejectedLinesAreQueuedAndResentNewestFirst() {
        // config rewrites the whole file, so resend_live:true is repeated in each config below.
        TestClub.config("resend_live:true")
        TestClub.startTracking(TestClub.launch())
        // Port 1 has nothing listening, so each post fails. r_Config makes the new URL take effect
        // before the next fix.
        TestClub.config("clubURL:https://localhost:1/", "resend_live:true")   // the network is down
        GVars.r_Config()
        TestClub.fix(46.1, 6.1)
        TestClub.fix(46.2, 6.2)                           // its resend fails too
        val reject = TestClub.file("data_REJECT.txt")
        assertEquals(2, reject.readLines().size)
        // Each failed line goes both to data_REJECT.txt and to toresendList1, and snd_success
        // stays 0.
        assertEquals(2, GVars.toresendList1.size)
        assertEquals(0, GVars.snd_success)

        TestClub.config("resend_live:true")                                  // and up again
        GVars.r_Config()
        TestClub.fix(46.3, 6.3)
        // Back online, the newest rejected line, 46.2, is sent before the new fix 46.3. It is
        // copied to data_RESENT.txt and removed from data_REJECT.txt, which keeps 46.1.
        assertEquals(listOf("46.2", "46.3"), TestClub.myPoints().map { it["CLI_X"] })
        assertTrue(TestClub.file("data_RESENT.txt").readText().contains("CLI_X=46.2&"))
        assertEquals(1, reject.readLines().size)
        assertTrue(reject.readText().contains("CLI_X=46.1&"))
        TestClub.fix(46.3, 6.3)                           // nothing new to post, the last one is resent
        assertEquals(listOf("46.2", "46.3", "46.1"), TestClub.myPoints().map { it["CLI_X"] })
        assertEquals("", reject.readText())
        // Three lines reached the server, but only the 46.3 post counts in snd_success.
        assertEquals(1, GVars.snd_success)
    }
}
