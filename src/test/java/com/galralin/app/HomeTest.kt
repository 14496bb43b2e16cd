/*
 * Drives the home tab of a signed-in app. It checks today's class list against the day, campus,
 * time and term-week filters and the unread badge, then opens a class detail and runs the scan
 * flow. Every test starts with signIn() and then sends text commands to phone. Filters add up, so
 * each filter step narrows what the earlier ones left.
 */
package com.galralin.app

import android.widget.EditText
import com.galralin.app.vm.AppVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

class HomeTest : AppTest() {
    @Test
    fun todaysClassesFollowTheFourFiltersAndTheBadgeCountsUnread() {
        signIn()
        val today = LocalDate.now().dayOfWeek
        // The day filter starts on today, so the header shows the full English weekday and each
        // row's info starts with the short name, such as "Thu".
        assertEquals(today.getDisplayName(TextStyle.FULL, Locale.ENGLISH), phone.text("stv_days"))
        assertTrue(texts("tv_info").all { it.startsWith(today.getDisplayName(TextStyle.SHORT, Locale.ENGLISH)) })
        // The unread badge shows 3 for this account.
        assertEquals("3", phone.text("tv_message"))

        filter("stv_days", 1) // all days
        filter("stv_campus", 3) // Riverside Aquatic
        filter("stv_time", 3) // PM
        assertEquals(listOf("All", "Riverside Aquatic", "PM"), listOf("stv_days", "stv_campus", "stv_time").map { phone.text(it) })
        assertEquals(setOf("Private Lesson", "Squad - Shark"), texts("tv_product_name").toSet())
        assertEquals(setOf("Riverside Aquatic"), texts("tv_campus_name").toSet())
        assertEquals("Term 4 2026", phone.text("tv_term_name"))

        // Picking two days at once joins them with a comma in the header, and the list keeps only
        // classes on those days.
        filter("stv_days", 5, 6) // Wednesday and Thursday
        assertEquals("Wednesday,Thursday", phone.text("stv_days"))
        assertEquals(listOf("Squad - Shark"), texts("tv_product_name"))

        // The term-week popup takes two picks, the term and then a week in it, and the header
        // shows only the term name.
        filter("stv_term_week", 1, 4) // Term 3, its week 2
        assertEquals("Term 3 2026", phone.text("stv_term_week"))
        // Closing the popup removes its observer on AppVM.weekList, so later week lists no longer
        // reach it.
        assertFalse(AppVM.weekList.hasObservers()) // the dismissed popup stopped following the weeks
        assertEquals(listOf("Learn to Swim - Seahorse"), texts("tv_product_name"))
        // The row info gives the short day, then the start-end range with an AM or PM suffix.
        assertTrue(phone.text("tv_info").startsWith("Thu·16:00-16:45 PM·"))
    }

    @Test
    fun aClassOpensItsDetailWithItsStudents() {
        signIn()
        filter("stv_days", 1)
        filter("stv_days", 3) // Monday
        filter("stv_campus", 2) // Northside Pool
        // Tap indexes count from 1, so the class's list position gets 1 added.
        phone.run("tap tv_product_name ${texts("tv_product_name").indexOf("Learn to Swim - Starfish") + 1}")
        assertEquals("ClassDetailActivity", phone.top.javaClass.simpleName)
        assertEquals(listOf("Learn to Swim - Starfish", "Northside Pool", "3 students"), listOf("tv_all", "tv_campus", "tv_student_num").map { phone.text(it) })
        assertEquals("Mia Chen", phone.text("tv_name"))
        assertEquals("Comments: Confident with bubbles", phone.text("tv_comments"))
        // The second tv_history on the detail screen holds the medical note.
        assertEquals("Medical history: Asthma (inhaler in bag)", phone.text("tv_history", 2))
    }

    /**
     * Types the code into the scan dialog, found by its tag, confirms it, and waits 500 ms for the
     * app to react.
     */
    private fun scan(code: String) {
        phone.run("tap iv_scan")
        (phone.views().first { it.tag == "scan_input" } as EditText).setText(code)
        phone.views().first { it.tag == "scan_ok" }.performClick()
        phone.run("wait 500")
    }

    @Test
    fun scanningAStudentsCodeOpensCheckIn() {
        signIn()
        // A ticket: code is refused with a toast, and the app stays on the main screen.
        scan("ticket:1")
        assertEquals("MainActivity", phone.top.javaClass.simpleName)
        assertEquals("code is invalid", ShadowToast.getTextOfLatestToast())

        scan("swim:1")
        assertEquals("CheckInActivity", phone.top.javaClass.simpleName)
        assertEquals(setOf("Learn to Swim - Starfish", "Learn to Swim - Seahorse"), texts("tv_info").toSet())
        phone.run("tap tv_check_in 1")
        assertEquals("Check in successfully", ShadowToast.getTextOfLatestToast())
        // Checking in one class leaves a single check-in button, the one for the other class.
        assertEquals(1, phone.count("tv_check_in"))
    }
}
