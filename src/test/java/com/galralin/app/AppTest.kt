package com.galralin.app

import com.galralin.stubs.device.Phone
import com.galralin.stubs.server.StubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/** Each test gets a fresh stand-in server, then starts the app on the stand-in phone as a user would. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w375dp-h812dp")
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    lateinit var server: StubServer
    /**
     * Set only by startApp. texts and filter read it, so they work only after the app has started.
     */
    lateinit var phone: Phone

    @Before
    fun startServer() {
        server = StubServer().start()
        // Set in @Before, ahead of startApp, so the app started by the test talks to this test's
        // server.
        System.setProperty("swim.baseUrl", server.baseUrl)
    }

    /**
     * The server stops after every test, and the next test starts a new one with fresh state.
     */
    @After
    fun stopServer() = server.stop()

    /** Starts the app and waits out the splash. */
    fun startApp(): Phone = Phone().start().also { phone = it; it.run("wait 3000") }

    /** Starts the app and signs in with the seeded account; ends on the home tab. */
    fun signIn(): Phone = startApp().also {
        // The account is the one seeded on StubServer.
        it.run("type set_email teacher@swim.test")
        it.run("type set_password secret123")
        it.run("tap tv_login")
        // Gives the login request time to finish and the home tab time to show.
        it.run("wait 2000")
    }

    /** The texts of the visible views with that id, in order. */
    fun texts(id: String) = (1..phone.count(id)).map { phone.text(id, it) }

    /** Opens a filter popup, taps its rows (1-based), confirms. */
    fun filter(button: String, vararg rows: Int) {
        phone.run("tap $button")
        // Rows are tapped in the order given. Tapping a row twice in a multi-choice popup unticks
        // it.
        rows.forEach { phone.run("tap tv_content $it") }
        phone.run("tap stv_confirm")
        phone.run("wait 500")
    }
}
