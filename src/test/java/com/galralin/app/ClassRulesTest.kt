/*
 * Checks the app's rules and formats against fixed inputs. The inputs cover week and time-frame
 * names, id lists, ages and the default term. They also cover number formats and the texts
 * entities compute after Gson parsing. One UI test shows how the filter popups treat All. The
 * non-UI tests call RuntimeEnvironment.getApplication first so the application exists before
 * CommonUtils and the entity getters use it.
 */
package com.galralin.app

import com.galralin.app.entity.AbsentEntity
import com.galralin.app.entity.AssessmentEntity
import com.galralin.app.entity.MainClassEntity
import com.galralin.app.entity.SysStudentVo
import com.galralin.app.entity.TermsEntity
import com.galralin.app.entity.WeekEntity
import com.galralin.app.tools.CommonUtils
import com.galralin.app.vm.AppVM
import com.galralin.app.tools.Extension.to2decimal
import com.galralin.app.tools.Extension.to2decimalAmount
import com.galralin.app.tools.Extension.toAMorPM
import com.galralin.app.tools.Extension.toIds
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

class ClassRulesTest : AppTest() {
    /**
     * Gson fills only the fields present in the JSON, which the bare cases below rely on.
     */
    private inline fun <reified T> entity(json: String): T = Gson().fromJson(json, T::class.java)

    @Test
    fun weekIdListAndAgeRules() {
        RuntimeEnvironment.getApplication()
        // Week id 1 is Sunday and 9 is All.
        assertEquals("Sunday", CommonUtils.getWeekName(1))
        assertEquals("All", CommonUtils.getWeekName(9))
        // An empty selection reads as All.
        assertEquals(listOf("All"), CommonUtils.getMultiWeeksName(emptyList()))
        assertEquals(listOf("Monday", "Saturday"), CommonUtils.getMultiWeeksName(listOf(2, 7)))
        // Ids are split on commas and a non-number such as x is dropped, so "2,x,9" gives Monday
        // then All.
        assertEquals("Monday,All", CommonUtils.getMultiIdsToWeekName("2,x,9"))
        assertEquals("", CommonUtils.getMultiIdsToWeekName(""))
        // Empty and non-numeric parts are dropped, but duplicates and order are kept.
        assertEquals(listOf(1, 3, 3), CommonUtils.weekIdsToList("1,,x,3,3"))
        // Time frame 2 is PM; an unknown one gives an empty name.
        assertEquals(listOf("PM", ""), listOf(2, -1).map { CommonUtils.getTimeFrameName(it) })
        // With nothing saved, the current week number is 1.
        assertEquals(1, CommonUtils.getCurrentWeekNum())
        CommonUtils.saveCurrentWeekNum(5)
        assertEquals(5, CommonUtils.getCurrentWeekNum())
        val today = LocalDate.now()
        assertEquals(10, CommonUtils.getAge(today.minusYears(10).toString()))
        // Age counts whole years: a birthday ten years ago minus one day is still age 9.
        assertEquals(9, CommonUtils.getAge(today.minusYears(10).plusDays(1).toString()))
        assertEquals(0, CommonUtils.getAge(null))
        // A null birthday, or one written with slashes, gives 0.
        assertEquals(0, CommonUtils.getAge("12/05/2010"))

        CommonUtils.saveCurrentTermId("2")
        AppVM.termList.value = null
        assertEquals("", CommonUtils.getDefaultTermId()) // a saved term counts only once the terms are loaded
        AppVM.termList.value = listOf(TermsEntity("1", "T3", null, null, null, null, 0), TermsEntity("2", "T4", null, null, null, null, 1))
        // With terms loaded, the saved id 2 is found and named T4; the unknown id 9 gives an empty
        // name.
        assertEquals(listOf("2", "T4", "T4", ""), listOf(CommonUtils.getDefaultTermId(), CommonUtils.getDefaultTermName(), CommonUtils.getTermName("2"), CommonUtils.getTermName("9")))
        // Reset so the shared AppVM.termList does not carry over into other tests.
        AppVM.termList.value = null
    }

    @Test
    fun extensionFormats() {
        // toAMorPM takes the hour and the minute text: 14 becomes 02 PM, 12 stays 12 PM and 0
        // stays 00 AM, each with a trailing space.
        assertEquals(listOf("02:05 PM ", "12:30 PM ", "00:00 AM "), listOf(14 to "05", 12 to "30", 0 to "00").map { (h, m) -> h.toAMorPM(m) })
        // The output always has two decimals, and 1234.567 rounds up to 1234.57.
        assertEquals(listOf("3.00", "0.50", "1234.57"), listOf(3, 0.5, 1234.567).map { it.to2decimalAmount() })
        // Pads to at least two digits without cutting longer numbers.
        assertEquals(listOf("07", "123"), listOf(7, 123).map { it.to2decimal() })
        // Joined with commas and no spaces; empty and null lists both give an empty string.
        assertEquals(listOf("1,2,3", "5", "", ""), listOf(listOf(1, 2, 3), listOf(5), emptyList(), null).map { it.toIds() })
    }

    @Test
    fun entitiesComputedTexts() {
        RuntimeEnvironment.getApplication()
        val c = entity<MainClassEntity>("""{"weekDay":2,"beginTime":"09:00","endTime":"09:45","timeFrame":1,"classDate":"2026-12-14","classSubType":1,"classType":1,
            "studentAverageAge":"8","levelNameBegin":"Starfish","levelNameEnd":"Seahorse","laneName":"Lane 1","coverList":[{"coverImg":"a.png"},{"coverImg":"b.png"}]}""")
        // weekDay 2 gives Mon and timeFrame 1 adds AM after the time range. classSubType 1 and
        // classType 1 map to Group Lesson and Term Program, and cover is the first cover image.
        assertEquals(listOf("Mon·09:00-09:45 AM·2026-12-14", "Group Lesson", "Term Program", "a.png"), listOf(c.info, c.classSubTypeText, c.termType, c.cover))
        assertEquals("Avg. age 8 · Level Starfish-Seahorse ·Lane Lane 1", c.studentInfo)
        val bare = entity<MainClassEntity>("""{"classSubType":2,"classType":2}""")
        // With only the types set, the absent fields print as the text null and cover falls back
        // to empty. Type 2 gives Private Lesson and Holiday Program.
        assertEquals(listOf("·null-null ·null", "Private Lesson", "Holiday Program", ""), listOf(bare.info, bare.classSubTypeText, bare.termType, bare.cover))
        assertEquals("Level null-null  ", bare.studentInfo)
        // With no lists present, checkCover is empty and the student count is 0.
        assertEquals(listOf("", 0), listOf(bare.checkCover, bare.getStudentNumber()))
        val week = entity<WeekEntity>("""{"type":3,"week":"x","weekNum":3}""")
        // The name comes from weekNum, not from the week text.
        assertEquals("Week 3", week.name)
        // type 3 does not count as selected.
        assertFalse(week.isSelectedFlag())

        val born = LocalDate.now().minusYears(7).toString()
        val s = entity<SysStudentVo>("""{"firstName":"Mia","surname":"Chen","birthday":"$born","levelName":"Starfish","level":{"levelName":"Dolphin"},"medicalHistory":"  ",
            "sysStudentRemarkList":[{"remarkContent":"a"},{"remarkContent":"b"}],"remarkList":[]}""")
        // info uses the nested level's name, while newInfo uses the top-level levelName. A blank
        // medical history reads as None, remarks are comma-joined for comment, and an empty
        // remarkList gives No comments.
        assertEquals(listOf("Mia Chen", "Age 7 · Level Dolphin", "Age 7 · Level Starfish", "Medical history: None", "Comments: a,b", "Comments: No comments"),
            listOf(s.name, s.info, s.newInfo, s.medical, s.comment, s.newComment))

        val a = entity<AssessmentEntity>("""{"firstName":"Ava","sex":2,"level":{"levelValue":"3"},"approvalTime":"2026-12-01 10:20:00","approvalStatus":2}""")
        // A missing surname prints as null. sex 2 is Female, the level value follows Level without
        // a space, and time keeps only the date part.
        assertEquals(listOf("Ava null", "Female·Level3", "2026-12-01"), listOf(a.name, a.info, a.time))
        // Status 2 is approved and achieved. Status 1 is neither, and status 3 is approved but not
        // achieved.
        assertTrue(a.isApproval && a.isAchieved)
        val pending = entity<AssessmentEntity>("""{"approvalStatus":1,"level":{}}""")
        assertFalse(pending.isApproval || pending.isAchieved)
        // Without an approvalTime, time is empty.
        assertEquals("", pending.time)
        val rejected = entity<AssessmentEntity>("""{"approvalStatus":3,"level":{}}""")
        assertTrue(rejected.isApproval && !rejected.isAchieved)

        // Builds an entity with only a status and an optional refusal reason (a null reason
        // becomes JSON null) and returns its statusContent.
        val absent = { status: Int?, reason: String? -> entity<AbsentEntity>("""{"orderId":1,"approvalStatus":$status,"refusalSeason":${reason?.let { "\"$it\"" }}}""").statusContent }
        val lesson = entity<AbsentEntity>("""{"orderId":1,"weekDay":4,"beginTime":"10:00","endTime":"10:45","timeFrame":1,"laneName":"Lane 1",
            "studentLowestLevelName":"A","studentHighestLevelName":"B","campusName":"X","sysStudentVoList":[{},{}]}""")
        // weekDay 4 is Wed. The campus and term names come from the arguments, not from the
        // entity's campusName.
        assertEquals("Wed · 10:00-10:45 AM ·  Riverside, Term 4", lesson.getDialogInfo("Riverside", "Term 4"))
        // The two empty students count as 2, and without a classSubType the text is Private
        // Lesson.
        assertEquals(listOf("Level A-B·Lane Lane 1", "Private Lesson", "2"), listOf(lesson.studentInfo, lesson.classSubTypeText, "${lesson.studentNumber}"))
        // A rejection without a reason shows the text null; a missing status gives an empty
        // string.
        assertEquals(listOf("In Review", "Approved", "Rejected: Busy", "Rejected: null", ""), listOf(absent(1, null), absent(2, null), absent(3, "Busy"), absent(3, null), absent(null, null)))
    }

    @Test
    fun filterPopupsKeepAllApartFromSingleChoices() {
        signIn()
        val checked = { phone.count("iv_select") }
        phone.run("tap stv_days")
        assertEquals(1, checked()) // today
        phone.run("tap tv_content 1") // all
        phone.run("tap tv_content 3"); phone.run("tap tv_content 4") // Monday, Tuesday: all unticks, days add up
        assertEquals(2, checked())
        phone.run("tap tv_content 3") // Monday again: off
        assertEquals(1, checked())
        // Tapping All again leaves only All ticked, clearing the single days.
        phone.run("tap tv_content 1")
        assertEquals(1, checked())
        // Ticking a day unticks All, and unticking it again leaves nothing ticked.
        phone.run("tap tv_content 4"); phone.run("tap tv_content 4")
        assertEquals(0, checked())
        phone.run("tap stv_confirm")
        // Confirming with nothing ticked shows All.
        assertEquals("All", phone.text("stv_days"))

        phone.run("tap stv_time")
        assertEquals(1, checked()) // all
        // Time is single choice: the second tap moves the tick from AM to PM.
        phone.run("tap tv_content 2"); phone.run("tap tv_content 3")
        assertEquals(1, checked())
        phone.run("tap stv_confirm")
        assertEquals("PM", phone.text("stv_time"))
        phone.run("tap stv_time"); phone.run("tap tv_content 1"); phone.run("tap stv_confirm")
        // Choosing All for time leaves the button text empty.
        assertEquals("", phone.text("stv_time"))

        phone.run("tap stv_campus")
        assertEquals(1, checked()) // all
        // Campus is single choice as well, so only the last campus tapped stays ticked and is
        // shown.
        phone.run("tap tv_content 2"); phone.run("tap tv_content 4")
        assertEquals(1, checked())
        phone.run("tap stv_confirm")
        assertEquals("Bayview Leisure Centre", phone.text("stv_campus"))
    }
}
