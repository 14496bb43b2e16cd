// Stand-in for the app's backend server: HTTP plumbing (JDK HttpServer), request parsing, file serving, PDF export.
package com.galralin.stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** One parsed request: query/form/JSON primitives in [p], the JSON body in [body], a multipart `file` in [file]. */
class Req(val path: String, val p: Map<String, String>, val body: JsonObject, val file: Pair<String, ByteArray>?, val token: String) {
    /** A parameter, or null when absent or a "no filter" sentinel ("", -1, null). */
    fun opt(k: String): String? = p[k]?.trim()?.takeUnless { it.isEmpty() || it == "-1" || it == "null" }
}

/** Raw answer (files, PDF); everything else is a JSON envelope. */
class Raw(val type: String, val bytes: ByteArray, val status: Int = 200)

class StubServer(private val port: Int = 0) {
    private lateinit var http: HttpServer
    private lateinit var pool: ExecutorService
    lateinit var store: Store
        private set
    val baseUrl: String get() = "http://127.0.0.1:${http.address.port}/"

    fun start(): StubServer {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        store = Store(baseUrl)
        pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        http.start()
        return this
    }

    fun stop() {
        http.stop(0); pool.shutdownNow()
    }

    /** The password-reset code last sent to [email] (also printed to stdout). */
    fun resetCode(email: String): String? = store.resets[email.trim().lowercase()]?.first

    private fun handle(ex: HttpExchange) {
        val answer: Any? = try {
            val req = parse(ex)
            synchronized(store) { store.route(req) }
        } catch (e: Exception) {
            e.printStackTrace(); mapOf("code" to 500, "msg" to (e.message ?: e.toString()), "success" to false)
        }
        val raw = answer as? Raw ?: if (answer == null) Raw(JSON, gson.toJson(mapOf("code" to 404, "msg" to "Not found", "success" to false)).toByteArray(), 404)
        else Raw(JSON, gson.toJson(answer).toByteArray())
        ex.responseHeaders.add("Content-Type", raw.type)
        ex.sendResponseHeaders(raw.status, raw.bytes.size.toLong().takeIf { it > 0 } ?: -1)
        if (raw.bytes.isNotEmpty()) ex.responseBody.write(raw.bytes)
    }

    private fun parse(ex: HttpExchange): Req {
        val p = LinkedHashMap<String, String>()
        ex.requestURI.rawQuery?.let { form(it, p) }
        val bytes = ex.requestBody.readBytes()
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: ""
        var body = JsonObject()
        var file: Pair<String, ByteArray>? = null
        val text = String(bytes, Charsets.UTF_8).trim()
        if (ct.contains("multipart", true)) {
            val boundary = "--" + ct.substringAfter("boundary=").trim('"', ' ')
            String(bytes, Charsets.ISO_8859_1).split(boundary).forEach { part ->
                val head = part.substringBefore("\r\n\r\n", "")
                if (head.isEmpty()) return@forEach
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (fileName != null) { if (name == "file" || file == null) file = fileName to content.toByteArray(Charsets.ISO_8859_1) }
                else p[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            }
        } else if (text.startsWith("{")) {
            body = JsonParser.parseString(text).asJsonObject
            body.entrySet().forEach { (k, v) -> if (v.isJsonPrimitive) p[k] = v.asString }
        } else if (text.isNotEmpty()) form(text, p)
        val token = (ex.requestHeaders.getFirst("Authorization") ?: "").removePrefix("Bearer ").trim()
        return Req(ex.requestURI.path.trim('/'), p, body, file, token)
    }

    private fun form(s: String, p: MutableMap<String, String>) = s.split("&").filter { it.isNotEmpty() }.forEach {
        p[URLDecoder.decode(it.substringBefore("="), "UTF-8")] = URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
    }

    companion object {
        const val JSON = "application/json; charset=utf-8"
        val gson = GsonBuilder().disableHtmlEscaping().create()!!

        @JvmStatic
        fun main(args: Array<String>) {
            val s = StubServer(args.getOrNull(0)?.toIntOrNull() ?: 8899).start()
            println(s.baseUrl)
        }

        /** A plain coloured square PNG for seeded pictures (avatars, covers, message images). */
        fun png(name: String): ByteArray {
            val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = Color(Color.HSBtoRGB((name.hashCode() and 255) / 255f, .45f, .92f)); fillRect(0, 0, 96, 96); dispose() }
            return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
        }

        /** A minimal one-page PDF 1.4 listing [lines] in Helvetica, with a correct xref table. */
        fun pdf(lines: List<String>): ByteArray {
            val esc = lines.joinToString(" T*\n") { l -> "(" + l.map { if (it.code in 32..126) it else '?' }.joinToString("").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj" }
            val stream = "BT /F1 11 Tf 50 800 Td 16 TL\n$esc\nET"
            val objs = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length ${stream.length} >>\nstream\n$stream\nendstream")
            val sb = StringBuilder("%PDF-1.4\n")
            val offs = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
            val xref = sb.length
            sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
            offs.forEach { sb.append(String.format("%010d 00000 n \n", it)) }
            sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            return sb.toString().toByteArray(Charsets.ISO_8859_1)
        }
    }
}
