/*
 * Checks the settings handling of GVars under Robolectric, with config.txt rewritten before each
 * test. The tests cover a w_Config and r_Config round trip, how dispatch_parse clamps or falls
 * back for each key, the post URLs built from clubURL and the length limit of the debug log.
 */
package com.lorvoria.aspot2

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GVarsTest {

    @Before
    fun setUp() = TestClub.reset()

    @Test
    fun settingsWrittenByWConfigComeBackThroughRConfig() {
        GVars.r_Config()
        GVars.CLIENT = "Pilot A"; GVars.club = "Club B"; GVars.phone = "+41 1"
        GVars.gps_tim_refresh_rate = 7000L; GVars.tx_refresh = 45000L; GVars.speedmin = 9.5
        GVars.distmin = 0.4; GVars.couleurSpots = "#123456"; GVars.resend_live = true
        GVars.w_Config()

        // restore puts every GVars field back to its first value, so the values checked next can
        // only come from the file w_Config wrote.
        TestClub.restore()
        assertEquals("ok", GVars.r_Config())
        assertEquals("Pilot A", GVars.CLIENT)
        assertEquals("Club B", GVars.club)
        assertEquals("+41 1", GVars.phone)
        assertEquals(7000L, GVars.gps_tim_refresh_rate)
        assertEquals(45000L, GVars.tx_refresh)
        assertEquals(9.5, GVars.speedmin, 0.0)
        assertEquals(0.4, GVars.distmin, 0.0)
        assertEquals("#123456", GVars.couleurSpots)
        assertEquals(true, GVars.resend_live)
    }

    @Test
    fun dispatchParseClampsAndFallsBack() {
        // A period of 200 is raised to the 1000 ms floor and an unreadable one gives 5000.
        // tx_refresh falls back to 60000 and has a 10000 floor.
        GVars.dispatch_parse("gps_tim_refresh_rate:200")
        assertEquals(1000L, GVars.gps_tim_refresh_rate)
        GVars.dispatch_parse("gps_tim_refresh_rate:x")
        assertEquals(5000L, GVars.gps_tim_refresh_rate)
        GVars.dispatch_parse("tx_refresh:abc")
        assertEquals(60000L, GVars.tx_refresh)
        GVars.dispatch_parse("tx_refresh:5000")
        assertEquals(10000L, GVars.tx_refresh)
        // Unreadable speed and dist give their defaults, a negative GPS distance becomes 0, and
        // debug_CC:yes leaves debug_CC false.
        GVars.dispatch_parse("speed:fast")
        assertEquals(21.3, GVars.speedmin, 0.0)
        GVars.dispatch_parse("dist:far")
        assertEquals(.123456, GVars.distmin, 0.0)
        GVars.dispatch_parse("gps_dist_refresh_rate:-3")
        assertEquals(0f, GVars.gps_dist_refresh_rate)
        GVars.dispatch_parse("debug_CC:yes")
        assertFalse(GVars.debug_CC)
        // fewer than three characters before ':' is not a setting
        GVars.dispatch_parse("ab:x")
        // Neither line changes any setting, so phone keeps its default.
        GVars.dispatch_parse("phone")
        assertEquals("+41 79 111 222 33", GVars.phone)
    }

    @Test
    fun clubUrlFromTheConfigFileRebuildsThePostUrls() {
        GVars.r_Config()
        // Each post URL is clubURL followed by the script name.
        assertEquals(TestClub.clubURL + "collect_data2.php", GVars.url)
        assertEquals(TestClub.clubURL + "collect_user.php", GVars.urlUSER)
    }

    @Test
    fun debugLogIsKeptTo200Lines() {
        TestClub.config("client:Saved Pilot")
        GVars.r_Config()
        GVars.CLIENT = "Typed Pilot"                      // changed, not saved yet
        // After 401 appends the file holds 200 lines. The next one starts it over with only its
        // own line, so the log is cleared rather than trimmed line by line.
        repeat(401) { GVars.writeDebugCC("line $it") }
        assertEquals(200, TestClub.file("debug_CC.txt").readLines().size)
        assertEquals("Typed Pilot", GVars.CLIENT)         // appending does not reload config.txt
        GVars.writeDebugCC("line 401")
        assertEquals(listOf("line 401"), TestClub.file("debug_CC.txt").readLines().map { it.takeLast(8) })
    }
}
