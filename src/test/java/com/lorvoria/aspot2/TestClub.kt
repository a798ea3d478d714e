package com.lorvoria.aspot2

import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.widget.Button
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import stubs.ClubServer
import java.io.File
import java.lang.reflect.Modifier
import java.time.Duration

/**
 * Test helper: the club server stand-in (one per sandbox, on a free port), GVars put back to its
 * first values before each test, and the settings file the app reads at its start.
 */
object TestClub {
    const val REFUSED = "Refused Pilot"

    val server: ClubServer by lazy {
        ClubServer(0, System.getProperty("javax.net.ssl.trustStore"), "changeit", setOf(REFUSED))
    }
    val clubURL get() = "https://localhost:${server.port()}/"

    private val fields = GVars::class.java.declaredFields.filter {
        Modifier.isStatic(it.modifiers) && it.name != "INSTANCE"
    }.onEach { it.isAccessible = true }
    private val defaults = fields.associateWith { it.get(null) }

    /** Resets GVars and writes config.txt with [lines] after the stand-in's clubURL. */
    fun reset(vararg lines: String) {
        restore()
        config(*lines)
    }

    fun restore() = defaults.forEach { (f, v) -> f.set(null, v); (v as? ArrayList<*>)?.clear() }

    fun config(vararg lines: String) {
        val dir = File(Environment.getExternalStorageDirectory(), "aSpot2").apply { mkdirs() }
        File(dir, "config.txt").writeText((listOf("clubURL:$clubURL", "gps_tim_refresh_rate:1000") + lines).joinToString("\n"))
    }

    fun file(name: String) = File(Environment.getExternalStorageDirectory(), "aSpot2/$name")

    /** Points stored at the stand-in for the current user. */
    fun myPoints() = synchronized(server) { server.points.filter { it["USRID"] == GVars.USRID } }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Moves the clock on by [ms], then runs what is due on the main thread and the service's. */
    fun idleFor(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        idleWorker()
    }

    private fun idleWorker() = ShadowLooper.getAllLoopers()
        .filter { it != Looper.getMainLooper() && it.thread.isAlive }.forEach { shadowOf(it).idle() }

    private val app get() = RuntimeEnvironment.getApplication()
    val sensors get() = app.getSystemService(SensorManager::class.java)
    val gps get() = app.getSystemService(LocationManager::class.java)

    private var launched: ActivityController<MainActivity>? = null

    /** MainActivity started as Android would, on a device with GPS and the four sensors. */
    fun launch(): MainActivity {
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        for (type in intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PRESSURE,
                Sensor.TYPE_ORIENTATION, Sensor.TYPE_AMBIENT_TEMPERATURE)) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type))
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { launched = it }
            .get().also { idle() }
    }

    /**
     * Closes the launched MainActivity as Android would, so its pages stop their refresh timers
     * before the next test; a tick left running could draw while Robolectric sets up that test.
     */
    fun close() { launched?.pause()?.stop()?.destroy(); launched = null }

    /** Presses CTL's Start and runs the service from the intent it started. */
    fun startTracking(activity: MainActivity): ForegroundService {
        activity.findViewById<Button>(R.id.button_start2).performClick()
        val intent = shadowOf(activity.application).nextStartedService
        return Robolectric.buildService(ForegroundService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * A GPS fix as the device delivers it, one second (the shortest GPS period) after the last;
     * returns the milliseconds the main thread spent on it.
     */
    fun fix(lat: Double, lon: Double, speed: Float = 0f, bearing: Float = 0f, alt: Double = 800.0): Long {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        shadowOf(gps).simulateLocation(Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = lat; it.longitude = lon; it.speed = speed; it.bearing = bearing
            it.altitude = alt; it.time = System.currentTimeMillis()
            it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        val t0 = System.currentTimeMillis()
        idle()
        return (System.currentTimeMillis() - t0).also { idleWorker() }
    }
}
