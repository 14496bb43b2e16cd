/*
 * Covers the maths and rules of staff hour entry. It checks the add-hours screen's duration and
 * running total, the HourEntity flags that say whether an AM or PM slot is filled, and the
 * FileDownloadUtils guard against starting the same export twice. The watcher test calls
 * amTopHourWatcher and amDownHourWatcher directly on an entity, with no screen. The download test
 * collects callbacks to show which downloads reported back.
 */
package com.galralin.app

import android.text.SpannableStringBuilder
import com.galralin.app.entity.HourEntity
import com.galralin.app.tools.FileDownloadUtils
import com.galralin.app.ui.activity.amDownHourWatcher
import com.galralin.app.ui.activity.amTopHourWatcher
import com.lxj.androidktx.util.DirManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File

class HourRulesTest : AppTest() {
    @Test
    fun addStaffHoursTimeAndTotalMaths() {
        signIn().run("open AddStaffHoursActivity")
        phone.run("tap tv_right")
        // Submitting with no rows is refused before any field is checked.
        assertEquals("请添加工时", ShadowToast.getTextOfLatestToast())
        phone.run("tap tv_add")
        // The end is set to 23:59 first so that a 09:50 start passes the start-before-end check,
        // and then the real end is picked.
        phone.run("tap tv_end"); phone.run("time 23:59")
        phone.run("tap tv_begin"); phone.run("time 09:50")
        phone.run("tap tv_end"); phone.run("time 11:10")
        // 11:10 minus 09:50: 10 minutes minus 50 borrows an hour, giving 20 minutes and 11-1-9 = 1
        // hour, so 01:20.
        assertEquals("01:20", phone.text("tv_hour"))   // minutes borrow an hour
        assertEquals("total:1:20", phone.text("tv_total"))
        phone.run("tap tv_end"); phone.run("time 09:49") // before the start: rejected and cleared
        assertEquals("请选择正确的时间", ShadowToast.getTextOfLatestToast())
        // A rejected end time is cleared, not kept.
        assertEquals("", phone.text("tv_end"))
        phone.run("tap tv_end"); phone.run("time 11:10")
        phone.run("tap tv_add")                          // new row goes first
        phone.run("tap tv_end"); phone.run("time 23:59")
        phone.run("tap tv_begin"); phone.run("time 10:20")
        phone.run("tap tv_end"); phone.run("time 11:00")
        assertEquals("00:40", phone.text("tv_hour"))
        // 1:20 plus 0:40 is 120 minutes, and a total with no minutes left over is shown as the
        // bare hour count.
        assertEquals("total:2", phone.text("tv_total"))  // 20 + 40 minutes carry into a whole hour
        phone.run("tap tv_right")
        // With valid rows, the next check is the missing date.
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hourEntityFilledSlotRules() {
        // Until a flag is set directly, it depends on whether the slot has both an hour and a
        // campus.
        val t = HourEntity("Monday", 2)
        assertFalse(t.isHaveAmTop)
        t.amTopHour = "3"
        assertFalse(t.isHaveAmTop)                       // an hour without a campus is missing
        t.amTopCampusId = "1"
        assertTrue(t.isHaveAmTop)
        t.isHaveAmTop = false                            // once set, the flag wins over the data
        assertFalse(t.isHaveAmTop)
        t.pmDownCampusId = "2"
        assertFalse(t.isHavePmDown)                      // a campus without an hour is missing

        val row = HourEntity("Tuesday", 3)
        // A value sent straight to a watcher updates the row's flags just as typing in the field
        // would.
        amTopHourWatcher(row).afterTextChanged(SpannableStringBuilder("00:00"))
        assertFalse(row.isHaveAmTop)
        amDownHourWatcher(row).afterTextChanged(SpannableStringBuilder("2"))
        assertTrue(row.isHaveAmDown)
        assertFalse(row.isHaveAmTop)                     // "00:00" is the deleted value
        amTopHourWatcher(row).afterTextChanged(SpannableStringBuilder("1"))
        assertTrue(row.isHaveAmTop && row.isHaveAmDown)
        // "0" counts as empty, like "00:00".
        amDownHourWatcher(row).afterTextChanged(SpannableStringBuilder("0"))
        assertFalse(row.isHaveAmDown)
    }

    @Test
    fun secondDownloadOfTheSameExportIsRefused() {
        signIn()
        val done = mutableListOf<Int>()
        // An empty link is refused at once with a toast, and its callback (0) is not in the final
        // list.
        FileDownloadUtils.downloadFile("", "2", 3, "1") { done += 0 }
        assertEquals("Invalid download link", ShadowToast.getTextOfLatestToast())
        FileDownloadUtils.downloadFile("week3", "2", 3, "1") { done += 1 }
        // Lets the first download finish, which frees its slot.
        phone.settle()
        FileDownloadUtils.downloadFile("week3", "2", 3, "1") { done += 2 } // finished: allowed again
        assertEquals("Download started", ShadowToast.getTextOfLatestToast())
        // The same link, term, week and employee while a download is still running is refused. Its
        // callback still runs, because 3 shows up in the final list.
        FileDownloadUtils.downloadFile("week3", "2", 3, "1") { done += 3 }
        assertEquals("Already downloading", ShadowToast.getTextOfLatestToast())
        // A different employee id counts as a different export, so it starts even while the others
        // run.
        FileDownloadUtils.downloadFile("week3b", "2", 3, "99") { done += 4 } // another employee: another export
        assertEquals("Download started", ShadowToast.getTextOfLatestToast())
        phone.settle()
        // Removing the download folder makes the next save fail.
        File(DirManager.downloadDir).deleteRecursively() // the file cannot be written
        FileDownloadUtils.downloadFile("week3", "2", 3, "1") { done += 5 }
        phone.settle()
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast())
        DirManager.downloadDir
        // After the failure, the same export can start again.
        FileDownloadUtils.downloadFile("week3", "2", 3, "1") { done += 6 } // the failed export is not left marked
        assertEquals("Download started", ShadowToast.getTextOfLatestToast())
        phone.settle()
        // Every callback except the empty-link one ran exactly once, including the refused one and
        // the failed one.
        assertEquals(listOf(1, 2, 3, 4, 5, 6), done.sorted())
    }
}
