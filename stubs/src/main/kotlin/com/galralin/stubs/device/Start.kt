// Stand-in for switching the phone on: starts the stand-in server on a free local port, points the app at
// it (swim.baseUrl), and runs the app in Robolectric, reading one command a line from standard input.
package com.galralin.stubs.device

import com.galralin.stubs.server.StubServer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The screen is fixed at 375 by 812 dp, whatever phone runs this.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w375dp-h812dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneSession {
    @Test
    fun session() {
        val phone = Phone().start()
        println(phone.screen())
        while (true) {
            val line = readLine()?.trim() ?: break
            if (line == "quit") break
            println(runCatching { phone.run(line) }.getOrElse { "error: ${it.message}\n" + phone.screen() })
        }
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 0).start()
    System.setProperty("swim.baseUrl", server.baseUrl)
    println("server: ${server.baseUrl}")
    val result = JUnitCore.runClasses(PhoneSession::class.java)
    result.failures.forEach { println(it.trace) }
    server.stop()
    System.exit(if (result.wasSuccessful()) 0 else 1)
}
