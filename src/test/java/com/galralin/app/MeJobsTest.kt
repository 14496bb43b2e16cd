/*
 * Checks the Me tab's job screens: taking over a cover shift, filing an absence request and
 * reading the KPI scores. Each test signs in and opens the fourth tab first.
 */
package com.galralin.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.time.LocalDate

class MeJobsTest : AppTest() {
    @Test
    fun takingOverAClassRemovesItFromShiftCover() {
        signIn().run("tap tv_tab_title 4")
        phone.run("tap sl_cover_shift")
        assertEquals("Learn to Swim - Seahorse", phone.text("tv_class_name"))
        phone.run("tap tv_class_name")
        phone.run("tap tv_confirm")
        assertEquals(0, phone.count("tv_class_name"))
        phone.run("back")
        // Reopening the list shows it reloads without the taken class, so the class is not just
        // hidden on screen.
        phone.run("tap sl_cover_shift")
        assertEquals(0, phone.count("tv_class_name"))
    }

    @Test
    fun absenceRequestIsListedAndCounted() {
        signIn().run("tap tv_tab_title 4")
        phone.run("tap sl_absent")
        // Reads the first number in the month-days text.
        fun days() = Regex("\\d+").find(phone.text("tv_month_days"))!!.value.toInt()
        val before = days()
        val today = LocalDate.now().toString()
        // Start and end are each picked as a date and then a time: today 21:00 to today 22:30.
        phone.run("tap tv_stat_time"); phone.run("date $today"); phone.run("time 21:00")
        phone.run("tap tv_end_time"); phone.run("date $today"); phone.run("time 22:30")
        phone.run("tap tv_reason"); phone.run("type et_content Dentist"); phone.run("tap tv_confirm")
        // The chosen time is shown with seconds added.
        assertEquals("$today 22:30:00", phone.text("tv_end_time"))
        phone.run("tap tv_submit")
        phone.run("tap tv_confirm")
        assertEquals("Reason: Dentist", phone.text("tv_absent_request"))
        assertEquals("Start: $today 21:00:00", phone.text("tv_absent_start"))
        // After submitting, the form is reset and the reason is cleared.
        assertEquals("", phone.text("tv_reason"))
        // The request adds one day to this month's count.
        assertEquals(before + 1, days())
    }

    @Test
    fun kpiShowsTheCurrentTermScores() {
        signIn().run("tap tv_tab_title 4")
        phone.run("tap sl_kpi")
        val kpi = phone.text("tv_kpi")
        assertTrue(kpi, kpi.startsWith("Total score: 87\n") && kpi.contains("Duty faults (deducted): 2"))
    }
}
