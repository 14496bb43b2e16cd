/*
 * Tests the student list and the message list. Students load 10 per page. Scrolling to the end
 * pulls in the next page, and scrolling back to the top reloads page 1. Campus, day and time
 * filters narrow the list, and the comment popup refuses empty text. The message test deletes a
 * row through the swipe menu's click listener, reached by reflection, then confirms the dialog.
 */
package com.galralin.app

import androidx.recyclerview.widget.RecyclerView
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuLayout
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test

class StudentsTest : AppTest() {
    @Test
    fun myStudentsAreFilteredPagedAndTakeAComment() {
        signIn()
        phone.run("tap tv_student")
        assertEquals("Northside Pool", phone.text("stv_campus"))
        assertEquals("Mia Chen", phone.text("tv_name"))
        val list = (phone.find("recyclerView") as RecyclerView).adapter!!
        assertEquals(10, list.itemCount) // a page
        phone.run("scroll recyclerView") // to the end, where it pulls up the next page
        // 13 is the first page of 10 plus the 3 students left.
        assertEquals(13, list.itemCount) // and the rest
        phone.run("scroll recyclerView up")
        phone.run("scroll recyclerView up") // back at the top, it pulls down: page 1 again
        assertEquals(10, list.itemCount)
        filter("stv_campus", 2) // Riverside Aquatic
        filter("stv_days", 5) // Wednesday
        filter("stv_time", 2) // AM
        assertEquals(listOf("Riverside Aquatic", "Wednesday", "AM"), listOf("stv_campus", "stv_days", "stv_time").map { phone.text(it) })
        val names = listOf("Mia Chen", "Isla Wilson", "Grace Lee")
        assertEquals(names, texts("tv_name"))
        phone.run("scroll recyclerView")
        // A filtered list of three loads nothing more when scrolled to the end.
        assertEquals(names, texts("tv_name"))

        phone.run("tap tv_name 1")
        phone.run("tap tv_confirm") // empty: refused, the popup stays
        phone.run("type et_comment Kicks well")
        phone.run("tap tv_confirm")
        phone.run("wait 1000")
        // The new comment is appended to the existing one after a comma.
        assertEquals("Comments: Confident with bubbles,Kicks well", phone.text("tv_comments", 1))
    }

    @Test
    fun aDeletedMessageLeavesTheList() {
        signIn()
        phone.run("tap iv_message")
        assertEquals("Pool maintenance", phone.text("tv_title"))
        val row = phone.views().first { it is SwipeMenuLayout }
        // The Controller class is not public, so it is loaded by name.
        val ctrl = Class.forName("com.yanzhenjie.recyclerview.Controller")
        // Builds a menu bridge for the first swipe row through its constructor.
        val bridge = SwipeMenuBridge::class.java.getConstructor(ctrl, Int::class.java, Int::class.java).newInstance(row, -1, 0)
        val f = SwipeRecyclerView::class.java.getDeclaredField("mOnItemMenuClickListener").apply { isAccessible = true }
        (f.get(phone.find("recyclerView")) as OnItemMenuClickListener).onItemClick(bridge, 0)
        phone.run("screen")
        // Confirms the delete dialog, found by its tag.
        phone.views().first { it.tag == "confirm" }.performClick()
        phone.run("wait 1000")
        assertEquals("Assessment week", phone.text("tv_title"))
        phone.run("back")
        phone.run("tap iv_message")
        // Reopening the list still leaves out the deleted message.
        assertEquals("Assessment week", phone.text("tv_title"))
    }
}
