package com.lorvoria.aspot2

import android.os.Environment
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubs.ClubServer
import java.io.File
import java.lang.reflect.Modifier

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
        File(dir, "config.txt").writeText((listOf("clubURL:$clubURL") + lines).joinToString("\n"))
    }

    fun file(name: String) = File(Environment.getExternalStorageDirectory(), "aSpot2/$name")

    /** Points stored at the stand-in for the current user. */
    fun myPoints() = synchronized(server) { server.points.filter { it["USRID"] == GVars.USRID } }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
