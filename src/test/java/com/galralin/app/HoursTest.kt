/*
 * Exercises the hours tab and its screens. It covers weekly hours per campus submitted and read
 * back from history, the summary list's copy and resubmit buttons, adding and editing a work
 * record, resubmitting a past week, row recycling on a small screen, and the report PDF download.
 * Screens are reached by tapping from signIn() or with "open Activity Key=value", which passes
 * extras such as TermId and WeekNum. fillRow sets the end time before the start time, as the add
 * screen needs.
 */
package com.galralin.app

import android.app.DatePickerDialog
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class HoursTest : AppTest() {
    @Test
    fun weeklyHoursWithCampusAreSubmitted() {
        signIn().run("tap tv_tab_title 2")
        // Gives the first top-AM row the second campus in the list, which reads back as Riverside
        // Aquatic.
        phone.run("tap stv_campus_top_am 1"); phone.run("tap tv_content 2"); phone.run("tap stv_confirm")
        // Adding, deleting and adding again leaves a second row that is empty and must not be
        // sent.
        phone.run("tap stv_add_am 1"); phone.run("tap stv_delete_am 1"); phone.run("tap stv_add_am 1") // second row emptied
        phone.run("type et_hours_top_am 3")
        phone.run("tap tv_submit")
        // The history for term 2, week 4 shows what was just submitted.
        phone.run("open StaffHistoryHoursActivity TermId='2' WeekNum=4")
        assertEquals("Riverside Aquatic", phone.text("stv_campus_top_am", 1))
        assertEquals("3", phone.text("et_hours_top_am", 1))
        assertEquals("", phone.text("et_hours_top_am", 2))
        assertEquals(0, phone.count("et_hours_down_am")) // the emptied second row was not sent
    }

    @Test
    fun summaryListCopiesApprovedAndResubmitsOthers() {
        signIn().run("tap tv_tab_title 2")
        // The third summary row offers Copy Hours and the first offers Resubmit, so the button
        // depends on each row's status.
        assertEquals("Copy Hours", phone.text("tv_status_button", 3))
        phone.run("tap tv_status_button 3")
        assertEquals("4 hours", ClipboardUtils.getText().toString())
        assertEquals("Resubmit", phone.text("tv_status_button", 1))
        phone.run("tap tv_status_button 1")
        assertEquals("AddStaffHoursActivity", phone.top.javaClass.simpleName)
        // Resubmit opens the add screen with the record's rows already filled, here two rows
        // starting 08:00 and 10:30.
        assertEquals(listOf("08:00", "10:30"), listOf(phone.text("tv_begin", 1), phone.text("tv_begin", 2)))
    }

    /**
     * Fills one work-record row: the date, the times 09:50-11:10 set end-first, the second work
     * type and the third campus.
     */
    private fun fillRow() {
        phone.run("tap tv_date"); phone.run("date 2026-12-14")
        phone.run("tap tv_end"); phone.run("time 23:59")
        phone.run("tap tv_begin"); phone.run("time 09:50")
        phone.run("tap tv_end"); phone.run("time 11:10")
        phone.run("tap tv_type"); phone.run("tap tv_content 2"); phone.run("tap tv_confirm")
        phone.run("tap tv_campus"); phone.run("tap tv_content 3"); phone.run("tap stv_confirm")
    }

    /** Opens the row's date picker, answers the month it shows (0-based), and closes it on the same date. */
    private fun pickerMonth(): Int {
        phone.run("tap tv_date")
        // DatePicker months count from 0, so December reads as 11.
        val month = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker.month
        phone.run("date 2026-12-14")
        return month
    }

    @Test
    fun workRecordIsAddedThenEdited() {
        signIn().run("open AddStaffHoursActivity")
        phone.run("tap tv_add")
        fillRow()
        assertEquals(11, pickerMonth()) // the picker reopens on the chosen December
        assertEquals("01:20", phone.text("tv_hour"))
        phone.run("tap tv_right")
        assertEquals("MainActivity", phone.top.javaClass.simpleName)
        phone.run("tap tv_tab_title 2")
        // Four records after saving. The same count after the edit below shows that editing
        // replaces the record instead of adding one.
        assertEquals(4, phone.count("tv_title_time"))
        phone.run("tap tv_status_button 1")
        assertEquals(listOf("2026-12-14", "09:50", "11:10", "Teaching", "Bayview Leisure Centre"),
            listOf("tv_date", "tv_begin", "tv_end", "tv_type", "tv_campus").map { phone.text(it) })
        assertEquals(11, pickerMonth())
        phone.run("tap tv_end"); phone.run("time 12:00")
        phone.run("tap tv_right")
        assertEquals(4, phone.count("tv_title_time"))
        phone.run("tap tv_status_button 1")
        assertEquals("12:00", phone.text("tv_end"))
        // 12:00 minus 09:50 is 2 hours 10 minutes.
        assertEquals("02:10", phone.text("tv_hour"))
    }

    @Test
    fun pastWeekIsResubmitted() {
        signIn().run("open StaffHistoryHoursActivity TermId='2' WeekNum=9")
        // Week 9 has no saved hours, so submitting is refused with the incomplete-hours toast.
        phone.run("tap tv_submit") // no history: nothing to send
        assertEquals("请填写完整的工时后，再进行上报", ShadowToast.getTextOfLatestToast())
        phone.run("back")
        phone.run("open StaffHistoryHoursActivity TermId='2' WeekNum=3")
        assertEquals("3", phone.text("et_hours_top_am", 1))
        phone.run("type et_hours_top_am 5")
        phone.run("tap tv_submit")
        assertEquals("MainActivity", phone.top.javaClass.simpleName)
        phone.run("open StaffHistoryHoursActivity TermId='2' WeekNum=3")
        // The five top-AM fields read back with the new 5 first and the other saved values
        // unchanged.
        assertEquals(listOf("5", "", "2", "", ""), texts("et_hours_top_am"))
        assertEquals("Northside Pool", phone.text("stv_campus_top_am", 1))
    }

    @Test
    @Config(qualifiers = "w375dp-h480dp")
    fun pastWeekRowsKeepTheirHoursWhenScrolledOnASmallPhone() {
        signIn().run("open StaffHistoryHoursActivity TermId='2' WeekNum=3")
        val seen = mutableSetOf<Pair<String, String>>()
        // Pairs each visible day label with its top-AM hours, so a recycled row showing another
        // day's value shows up as a wrong pair.
        fun look() = seen.addAll(texts("tv_date_week_type").zip(texts("et_hours_top_am")))
        look()
        repeat(3) { phone.run("scroll recyclerView"); look() } // rows are recycled for other days
        repeat(3) { phone.run("scroll recyclerView up"); look() }
        val days = setOf("Monday" to "3", "Tuesday" to "", "Wednesday" to "2", "Thursday" to "", "Friday" to "",
            "Saturday" to "2", "Sunday" to "")
        // Every pair seen must be in the day table, and both Monday and Sunday must be seen, which
        // shows the scroll reached both ends.
        assertTrue(seen.toString(), days.containsAll(seen) && seen.containsAll(listOf("Monday" to "3", "Sunday" to "")))
    }

    @Test
    fun hourReportDownloadsItsPdf() {
        signIn().run("open HourReportActivity TermId='2' WeekNum=3")
        val name = phone.text("tv_content")
        phone.run("tap tv_content")
        phone.run("wait 1000")
        val saved = ShadowToast.getTextOfLatestToast().toString()
        // The toast gives the saved path, which must end in download/ plus the report name and
        // .pdf.
        assertTrue(saved, saved.startsWith("File saved to ") && saved.endsWith("/download/$name.pdf"))
        // A PDF file starts with the bytes "%PDF".
        assertEquals("%PDF", File(saved.removePrefix("File saved to ")).readText().take(4))
        val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map { it.view?.findViewById<TextView>(android.R.id.message)?.text.toString() }
        // Receiving a PDF body must not raise the network-failure toast.
        assertTrue(shown.toString(), shown.none { it.startsWith("Network connection failed") }) // the PDF is no failure
    }
}
