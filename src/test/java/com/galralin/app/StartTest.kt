package com.galralin.app

import org.junit.Assert.assertEquals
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
}
