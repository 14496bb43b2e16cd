/*
 * Checks where the app lands at start, signed out and signed in. It also checks that a token the
 * server rejects signs the user out, that each of the four tabs shows only its own page, and that
 * switching language restarts the main screen in the other language.
 */
package com.galralin.app

import com.galralin.app.vm.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun splashRoutesToSignInWhenSignedOut() {
        assertEquals("LoginActivity", startApp().top.javaClass.simpleName)
    }

    @Test
    fun signInOpensTheMainTabs() {
        assertEquals("MainActivity", signIn().top.javaClass.simpleName)
    }

    @Test
    fun splashRoutesToTheMainTabsWhenSignedIn() {
        signIn()
        assertEquals("MainActivity", startApp().top.javaClass.simpleName)
    }

    @Test
    fun aTokenTheServerRejectsSignsTheUserOut() {
        signIn()
        // Swaps in a token the server does not know.
        UserHelper.saveToken("unknown-token")
        assertEquals("LoginActivity", startApp().top.javaClass.simpleName)
        assertFalse(UserHelper.isLogin())
    }

    @Test
    fun theFourTabsShowTheirPages() {
        val p = signIn()
        // One marker view per tab, in tab order 1 to 4.
        val pages = listOf("tv_language", "tv_right", "iv_filter", "tv_login_out")
        for (tab in listOf(2, 3, 4, 1)) {
            p.run("tap tv_tab_title $tab")
            // For each tab, only the marker at its own position is present: tab 2 shows tv_right
            // and none of the others.
            pages.forEachIndexed { i, id -> assertEquals(id, i + 1 == tab, p.count(id) == 1) }
        }
    }

    @Test
    fun switchingTheLanguageRestartsInTheOtherLanguage() {
        val p = signIn()
        fun switch() {
            p.run("tap tv_language")
            p.views().first { it.tag == "confirm" }.performClick()
            // Refreshes the screen and then waits for the restart in the new language.
            p.run("screen"); p.run("wait 3000")
        }
        switch()
        assertEquals("MainActivity", p.top.javaClass.simpleName)
        // After the first switch, the tab titles show in Chinese.
        assertEquals("首页", p.text("tv_tab_title"))
        assertEquals("我的排班", p.text("tv_shifts"))
        switch()
        assertEquals("Home", p.text("tv_tab_title"))
        assertEquals("English", p.text("tv_language"))
    }
}
