/*
 * Launches MainActivity under Robolectric with a config naming the pilot and club. It checks what
 * the start leaves behind: the six tab titles in order, the storage test file and the user record
 * at the club server.
 */
package com.lorvoria.aspot2

import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = TestClub.reset("client:Start Pilot", "club:StartClub")

    @Test
    fun startOpensSixTabsChecksStorageAndRegistersTheUser() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestClub.idle()
        val adapter = activity.findViewById<ViewPager>(R.id.pager).adapter!!
        assertEquals(listOf("CTL", "FLY", "PRM", "CLB", "UTL", "GYR"),
            (0 until adapter.count).map { adapter.getPageTitle(it).toString() })

        assertTrue(TestClub.file("test_file.txt").readText().startsWith("test file at :"))
        // The user is stored under GVars.USRID with the configured name and club, and registration
        // also sets userGranted.
        val user = TestClub.server.users[GVars.USRID]!!
        assertEquals("Start Pilot", user["CLI_NAME"])
        assertEquals("StartClub", user["CLUB"])
        assertTrue(GVars.userGranted)
    }
}
