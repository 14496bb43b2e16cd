/*
 * Tests sign-in, password reset and registration. submit types the fields, taps a button and
 * returns the toast, so each check names the rule that fires first. Field checks run before the
 * server is asked: an email such as teacher@swim fails, then an empty password, then a length
 * under 6 or over 24. Remember me keeps the fields after logout, and unticking it clears them.
 */
package com.galralin.app

import android.widget.TextView
import com.galralin.app.vm.UserHelper
import com.galralin.stubs.device.Phone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class SignInTest : AppTest() {
    /**
     * Reads an app string resource, so the expected toasts follow the app's own text.
     */
    private fun str(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    /** Types the fields, taps the button, and answers the toast that the screen shows after it (null: none). */
    private fun Phone.submit(button: String, vararg fields: Pair<String, String>): String? {
        fields.forEach { (id, text) -> run("type $id $text") }
        // Each tap returns its output as lines, and the first line starting with "toast: " holds
        // the toast.
        return run("tap $button").lines().firstOrNull { it.startsWith("toast: ") }?.removePrefix("toast: ")
    }

    @Test
    fun signInChecksTheFieldsThenTheServer() {
        val p = startApp()
        fun login(email: String, pw: String) = p.submit("tv_login", "set_email" to email, "set_password" to pw)
        val wrong = "Incorrect email or password"
        assertEquals(str(R.string.toast_check_email), login("teacher@swim", "secret123"))
        assertEquals(str(R.string.toast_check_password), login("teacher@swim.test", ""))
        // 5 and 25 characters are refused locally. 6 and 24 reach the server, which answers with
        // wrong credentials.
        assertEquals(str(R.string.toast_check_password_length), login("teacher@swim.test", "12345"))
        assertEquals(str(R.string.toast_check_password_length), login("teacher@swim.test", "x".repeat(25)))
        assertEquals(wrong, login("teacher@swim.test", "123456"))
        assertEquals(wrong, login("teacher@swim.test", "x".repeat(24)))
        assertEquals("LoginActivity", p.top.javaClass.simpleName)
        // Remember me: the fields come back after signing out.
        p.run("tap iv_remember_me")
        login("teacher@swim.test", "secret123")
        // Sign-in finishes asynchronously, so the test waits before checking the screen.
        p.run("wait 2000")
        assertEquals("MainActivity", p.top.javaClass.simpleName)
        UserHelper.logOut()
        val again = startApp()
        assertEquals("teacher@swim.test", again.text("set_email"))
        assertEquals("secret123", again.text("set_password"))
        // Signing in with the box unticked clears the stored email and password.
        again.run("tap iv_remember_me") // unticked: the stored fields are cleared
        again.run("tap tv_login")
        again.run("wait 2000")
        UserHelper.logOut()
        assertEquals(listOf("", ""), startApp().let { listOf(it.text("set_email"), it.text("set_password")) })
    }

    @Test
    fun aGatewayErrorPageShowsTheFailureToast() {
        // A local HTTP server on a free port answers every path with a 502 HTML page.
        val gateway = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val page = "<html><body>502 Bad Gateway</body></html>".toByteArray()
                ex.sendResponseHeaders(502, page.size.toLong()); ex.responseBody.use { it.write(page) }
            }
            start()
        }
        // Points the app at this server through the swim.baseUrl property, before the app starts.
        System.setProperty("swim.baseUrl", "http://127.0.0.1:${gateway.address.port}/")
        val p = startApp()
        p.submit("tv_login", "set_email" to "teacher@swim.test", "set_password" to "secret123")
        p.run("wait 2000")
        gateway.stop(0)
        val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.map { it.view?.findViewById<TextView>(android.R.id.message)?.text.toString() }
        // The failure toast ends with the HTTP status, here 502.
        assertTrue(shown.toString(), shown.contains("Network connection failed, please check your network or try again later (502)"))
        assertEquals("LoginActivity", p.top.javaClass.simpleName)
    }

    @Test
    fun resetAForgottenPasswordThenSignInWithIt() {
        val p = startApp()
        p.run("tap tv_forget")
        p.submit("tv_send_link", "et_email" to "teacher@swim.test")
        // Reads the code the server issued for this email.
        val code = server.resetCode("teacher@swim.test")!!
        p.submit("tv_submit", "et_code" to code, "et_password" to "newpass1", "et_confirm_password" to "newpass1")
        assertEquals("LoginActivity", p.top.javaClass.simpleName)
        assertEquals("Incorrect email or password", p.submit("tv_login", "set_email" to "teacher@swim.test", "set_password" to "secret123"))
        // The email is still filled in from the last try, so only the password is typed.
        p.submit("tv_login", "set_password" to "newpass1")
        p.run("wait 2000")
        assertEquals("MainActivity", p.top.javaClass.simpleName)
    }

    @Test
    fun resetChecksTheFieldsThenTheCode() {
        val p = startApp()
        p.run("tap tv_forget")
        assertEquals(str(R.string.toast_check_email), p.submit("tv_send_link", "et_email" to "teacher"))
        assertEquals("No account uses this email", p.submit("tv_send_link", "et_email" to "nobody@swim.test"))
        p.submit("tv_send_link", "et_email" to "teacher@swim.test")
        assertEquals("teacher@swim.test", p.text("et_email"))
        fun reset(vararg f: Pair<String, String>) = p.submit("tv_submit", *f)
        assertEquals(str(R.string.toast_check_email), reset("et_email" to "teacher@", "et_password" to "newpass1", "et_confirm_password" to "newpass1"))
        // Fields keep their values between submits, so each call changes only what moves the check
        // on. Here the email is fixed, and the empty code is caught.
        assertEquals("请填写验证码", reset("et_email" to "teacher@swim.test"))
        assertEquals(str(R.string.toast_check_password_length), reset("et_code" to "000000", "et_password" to "12345"))
        assertEquals(str(R.string.toast_check_password_length), reset("et_password" to "newpass1", "et_confirm_password" to "x".repeat(25)))
        assertEquals("两次密码输入不相同", reset("et_confirm_password" to "newpass2"))
        // Picks a code that surely differs from the one issued.
        val bad = if (server.resetCode("teacher@swim.test") == "000000") "000001" else "000000"
        assertEquals("Invalid verification code", reset("et_code" to bad, "et_confirm_password" to "newpass1"))
        assertEquals("ForgetActivity", p.top.javaClass.simpleName)
        // A wrong code keeps the reset form open.
        assertTrue(p.screen().contains("Submit"))
    }

    @Test
    fun registerWalksItsThreeSteps() {
        val p = startApp()
        // The open command's output lists the screen's texts in quotes.
        assertTrue(p.run("open RegisterActivity").contains("\"Step 1 of 3\""))
        assertFalse(p.run("tap tv_next").contains("Step 1 of 3"))
        assertEquals("Agree To User Term Conditions", p.text("tv_agree"))
        val three = p.run("tap tv_next")
        // Step 3 no longer shows the agree line.
        assertTrue(three.contains("\"Step 3 of 3\"") && p.count("tv_agree") == 0)
        assertEquals("RegisterActivity", p.top.javaClass.simpleName)
    }
}
