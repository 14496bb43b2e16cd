/*
 * Tests the Me tab's profile: the shown user and sign-out, and an edited mobile number saved only
 * after a signature on SignActivity. It also checks the signature board on its own. Confirming
 * needs a stroke on the board, reset empties it, and the result carries PNG bytes under the
 * "bitmap" extra.
 */
package com.galralin.app

import android.app.Activity
import android.graphics.BitmapFactory
import com.galralin.app.vm.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL

class ProfileTest : AppTest() {
    @Test
    fun meTabShowsTheUserAndSignsOut() {
        val p = signIn()
        p.run("tap tv_tab_title 4")
        assertEquals("Emma Taylor", p.text("tv_name"))
        assertEquals("ID:1\nPhone: 0412 345 678", p.text("tv_info"))
        p.run("tap tv_login_out")
        assertEquals("LoginActivity", p.top.javaClass.simpleName)
        // Signing out lasts: a fresh start lands on the login screen.
        assertEquals("LoginActivity", startApp().top.javaClass.simpleName)
    }

    @Test
    fun editedProfileIsSignedAndSaved() {
        val p = signIn()
        p.run("tap tv_tab_title 4")
        p.run("tap sl_edit")
        p.run("tap rl_mobile")
        p.run("type et_content 0400-111-222")
        p.run("tap tv_confirm")
        assertEquals("0400-111-222", p.text("tv_mobile"))
        p.run("tap tv_submit")
        // Submitting the edit first asks for a signature.
        assertEquals("SignActivity", p.top.javaClass.simpleName)
        p.run("swipe hard_view")
        p.run("tap stv_confirm")
        p.run("back")
        p.run("tap sl_edit")
        assertEquals("0400-111-222", p.text("tv_mobile"))
        // The saved user's employeeSign is a URL to the signature image, and bytes 1 to 3 of a PNG
        // file spell "PNG".
        val png = URL(UserHelper.getUser()!!.employeeSign).readBytes()
        assertEquals("PNG", String(png, 1, 3))
    }

    @Test
    fun signatureBoardReturnsThePngDrawn() {
        val p = startApp()
        p.run("open SignActivity")
        val sign = p.top
        p.run("tap stv_confirm")
        // Confirming an empty board leaves the screen open.
        assertFalse("nothing drawn yet", sign.isFinishing)
        p.run("swipe hard_view")
        p.run("tap stv_reset")
        p.run("tap stv_confirm")
        assertFalse("reset cleared the board", sign.isFinishing)
        p.run("swipe hard_view")
        // The board's width is read before confirming, to compare with the returned image.
        val width = p.find("hard_view").width
        p.run("tap stv_confirm")
        assertTrue(sign.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(sign).resultCode)
        val bytes = shadowOf(sign).resultIntent.getByteArrayExtra("bitmap")!!
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // The returned image is as wide as the board view.
        assertEquals(width, bitmap.width)
    }
}
