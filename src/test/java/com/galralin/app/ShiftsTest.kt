/*
 * Checks the shifts screens: the week list opens the daily roll for the chosen week, and a comment
 * typed on a student in that roll is added to the student's comments.
 */
package com.galralin.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ShiftsTest : AppTest() {
    @Test
    fun myShiftsWeekDetailOpensTheDailyRoll() {
        signIn().run("tap tv_shifts")
        assertEquals("MyShiftActivity", phone.top.javaClass.simpleName)
        assertEquals("Week 2", phone.text("tv_week_name", 2))
        // The second week's days are saved to compare with the roll's header.
        val days = phone.text("tv_week_day", 2)
        phone.run("tap tv_detail 2")
        assertEquals("TodayShiftActivity", phone.top.javaClass.simpleName)
        assertEquals("Week: 2", phone.text("tv_week"))
        assertEquals("Days: $days", phone.text("tv_week_days"))
        assertTrue(phone.count("tv_history") > 0)
    }

    @Test
    fun dailyRollCommentIsAddedToTheStudent() {
        // Opens the roll directly, with the week list passed as a comma-separated string.
        signIn().run("open TodayShiftActivity TermId='2' CampusId='1' WeekNum=1 WeekList='2,6'")
        assertEquals("Mia Chen", phone.text("tv_title", 2))
        phone.run("tap tv_title 2")
        phone.run("type et_comment Floats on her back")
        phone.run("tap tv_confirm")
        // After confirming, the same student is still in the second row and the new comment is
        // part of its comments.
        assertEquals("Mia Chen", phone.text("tv_title", 2))
        assertTrue(phone.text("tv_comments"), phone.text("tv_comments").contains("Floats on her back"))
    }
}
