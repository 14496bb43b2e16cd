/*
 * Drives the assessment tab end to end against the server started for each test. The tests cover
 * filtering and searching the list, submitting an assessment, and reading a finished result.
 * openTab signs in, opens the third tab and returns the names shown. row taps a list entry by its
 * name's position. assess ticks skill boxes by index, submits, checks the result screen and goes
 * back.
 */
package com.galralin.app

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test

class AssessmentTest : AppTest() {
    /** Texts shown inside the list with that id. */
    private fun rowTexts(list: String): List<String> {
        val rv = phone.find(list)
        // The parent chain of each TextView is walked to see whether the list is an ancestor. Only
        // texts inside that list are kept, in the order phone.views returns them.
        return phone.views().filter { v -> v is TextView && generateSequence(v.parent) { it.parent }.any { it === rv } }.map { (it as TextView).text.toString() }
    }

    private fun openTab(): List<String> {
        signIn()
        phone.run("tap tv_tab_title 3")
        phone.run("wait 1000")
        return texts("tv_name")
    }

    /**
     * indexOf is 0-based and the tap index is 1-based, hence the + 1; an unknown name gives 0.
     */
    private fun row(name: String) = phone.run("tap tv_name ${texts("tv_name").indexOf(name) + 1}")

    @Test
    fun theListFollowsItsFiltersAndSearchPopup() {
        assertEquals(listOf("Mia Chen", "Noah Smith", "Olivia Nguyen"), openTab().take(3))
        assertEquals("Northside Pool", phone.text("stv_campus"))
        phone.run("tap stv_campus"); phone.run("tap tv_content 2"); phone.run("tap stv_confirm") // Riverside Aquatic
        phone.run("tap stv_time"); phone.run("tap tv_content 2"); phone.run("tap stv_confirm") // AM
        phone.run("wait 500")
        assertEquals(listOf("Isla Wilson", "Grace Lee", "Mia Chen"), texts("tv_name"))

        phone.run("tap iv_filter")
        phone.run("type et_student_name gra")
        phone.run("tap tv_next")
        phone.run("wait 500")
        assertEquals(listOf("Grace Lee"), texts("tv_name"))

        phone.run("tap iv_filter")
        phone.run("type et_student_name")
        listOf(1, 2, 5, 9, 13).forEach { phone.run("tap tv_text $it") } // not assessed then assessed; Northside; Monday, Friday
        phone.run("tap tv_next")
        phone.run("wait 500")
        // The search popup's choices are copied back into the three filter buttons, with the day
        // names joined by a comma and no space.
        assertEquals(listOf("Northside Pool", "Monday,Friday", "AM"), listOf("stv_campus", "stv_days", "stv_time").map { phone.text(it) })
        assertEquals(listOf("Olivia Nguyen"), texts("tv_name"))
        assertEquals(listOf("Assessed", "Achieved", "Details"), listOf("stv_finish", "tv_achieved", "tv_status_button").map { phone.text(it) })
        phone.run("tap iv_filter"); phone.run("tap tv_text 1"); phone.run("tap iv_close") // closing applies nothing
        phone.run("wait 500")
        assertEquals(listOf("Olivia Nguyen"), texts("tv_name"))
    }

    private fun assess(name: String, vararg ticks: Int): String {
        row(name)
        assertEquals("Assessment Report", phone.text("tv_middle_title"))
        ticks.forEach { phone.run("tap iv_skill $it") }
        phone.run("tap tv_submit")
        phone.run("wait 1000")
        // Submitting leaves the report for the result activity; back then returns to the list,
        // which shows the new status.
        assertEquals("ApprovalResultActivity", phone.top.javaClass.simpleName)
        return phone.text("tv_result").also { phone.run("back"); phone.run("wait 1000") }
    }

    @Test
    fun assessingAStudentEndsOnTheResult() {
        openTab()
        assertEquals("Not Assessed", phone.text("stv_finish", 1))
        assertEquals("Current level achieved", assess("Mia Chen", 1, 2, 3))
        // After going back, the first row's three status texts reflect the assessment just
        // submitted.
        assertEquals(listOf("Assessed", "Achieved", "Details"), listOf("stv_finish", "tv_achieved", "tv_status_button").map { phone.text(it, 1) })
        assertEquals("Current level not yet completed", assess("Noah Smith", 2))
        // With only the second skill ticked, the level counts as not achieved, and the second row
        // shows this.
        assertEquals("Not Achieved", phone.text("tv_achieved", 2))
    }

    @Test
    fun anAssessmentResultShowsAchievedAndMissedRequirements() {
        openTab()
        row("Lucas Patel")
        assertEquals(listOf("Assessment Result", "Assessed"), listOf("tv_middle_title", "tv_status").map { phone.text(it) })
        assertEquals(listOf("Freestyle 15 m with breathing", "Tread water 30 seconds"), rowTexts("recyclerView_achieved"))
        assertEquals(listOf("Backstroke 10 m"), rowTexts("recyclerView_not_achieved"))
        // A student who is already assessed gets no bottom submit bar.
        assertEquals(View.GONE, phone.top.findViewById<View>(R.id.fl_bottom).visibility)
    }
}
