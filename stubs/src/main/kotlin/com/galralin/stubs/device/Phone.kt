// Stand-in for the phone the app runs on (a device, not rebuilt): Robolectric hosts the app as a phone
// would start it, and typed commands stand in for the finger. Used by the start command and the tests.
package com.galralin.stubs.device

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

class Phone {
    private class Screen(val controller: ActivityController<Activity>, val caller: Activity?, val intent: Intent, val requestCode: Int)

    private val stack = ArrayList<Screen>()
    private var galleryOpen = false
    private var lastToast: Toast? = null
    private var first: Activity? = null

    val top: Activity get() = stack.lastOrNull()?.controller?.get() ?: error("the app is closed")

    /** Starts the app as the launcher does: its launcher activity, in a new task. */
    fun start(): Phone {
        val app = RuntimeEnvironment.getApplication()
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null, -1)
        settle()
        return this
    }

    /** Runs one typed command and answers with the screen. */
    fun run(line: String): String {
        val words = line.trim().split(Regex("\\s+"), limit = 3)
        val arg = words.getOrNull(1) ?: ""
        when (words[0]) {
            "", "screen" -> {}
            "tap" -> find(arg, words.getOrNull(2)?.toInt() ?: 1).let { clickable(it).performClick() }
            "type" -> words.getOrNull(2).orEmpty().split(" ", limit = 2).let { r ->
                val n = r[0].toIntOrNull()?.takeIf { r.size > 1 && count(arg) > 1 } // a row number only where rows repeat the id
                (find(arg, n ?: 1) as TextView).text = if (n != null) r[1] else words.getOrNull(2) ?: ""
            }
            "swipe" -> swipe(find(arg, words.getOrNull(2)?.toInt() ?: 1))
            "scroll" -> drag(find(arg), words.getOrNull(2) == "up")
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(arg.toLong()))
            "back" -> top.onBackPressed()
            "open" -> open(line.trim().split(Regex("\\s+")).drop(1))
            "date" -> (dialog() as DatePickerDialog).run {
                val (y, m, d) = arg.split("-").map { it.toInt() }
                updateDate(y, m - 1, d); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            "time" -> (dialog() as TimePickerDialog).run {
                val (h, m) = arg.split(":").map { it.toInt() }
                updateTime(h, m); getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            "pick" -> pick(arg)
            "shot" -> shot(File(arg))
            else -> return "unknown command: ${words[0]}\n"
        }
        settle()
        return screen()
    }

    private fun open(words: List<String>) {
        val name = words[0].let { if (it.contains('.')) it else "${RuntimeEnvironment.getApplication().packageName}.ui.activity.$it" }
        val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), name)
        words.drop(1).forEach {
            val (k, v) = it.split("=", limit = 2)
            when {
                v.length > 1 && (v.startsWith("'") || v.startsWith("\"")) -> intent.putExtra(k, v.substring(1, v.length - 1))
                v.toIntOrNull() != null -> intent.putExtra(k, v.toInt())
                v == "true" || v == "false" -> intent.putExtra(k, v.toBoolean())
                else -> intent.putExtra(k, v)
            }
        }
        launch(intent, null, -1)
    }

    /** Runs the main looper, with its timers, until the app and the network have been quiet a while. */
    fun settle(maxMs: Long = 8000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + maxMs
        var quiet = 0
        while (quiet < 10 && System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(50))
            val soon = looper.nextScheduledTaskTime.toMillis().let { it > 0 && it - SystemClock.uptimeMillis() <= 2000 }
            quiet = if (follow() || !looper.isIdle || busy() || soon) 0 else quiet + 1
            Thread.sleep(20)
        }
    }

    private fun busy(): Boolean {
        val client = com.lxj.androidktx.okhttp.OkExt.okHttpClient
        return client.dispatcher.runningCallsCount() + client.dispatcher.queuedCallsCount() > 0
    }

    /** Follows activities the app started or finished; true when anything changed. */
    private fun follow(): Boolean {
        var changed = false
        // The log of started activities is the app's, read through any activity (even once every screen has finished).
        while (true) {
            val started = shadowOf(stack.lastOrNull()?.controller?.get() ?: first ?: break).nextStartedActivityForResult ?: break
            changed = true
            // The gallery screen is never started here. The app is only marked as having the
            // gallery open, and `pick` hands the listener a made-up file. On a phone the picture
            // selector's activity would show.
            if (started.intent.component?.className?.startsWith("com.luck.picture") == true) galleryOpen = true
            else launch(started.intent, stack.lastOrNull()?.controller?.get(), started.requestCode)
        }
        val done = stack.filter { it.controller.get().isFinishing }
        for (screen in done) {
            val activity = screen.controller.get()
            val wasTop = activity === top
            stack.remove(screen)
            screen.controller.pause().stop().destroy()
            if (screen.requestCode >= 0 && screen.caller != null && !screen.caller.isFinishing) {
                shadowOf(screen.caller).receiveResult(screen.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
            }
            if (wasTop && stack.isNotEmpty()) stack.last().controller.restart().resume()
            changed = true
        }
        return changed
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent, caller: Activity?, requestCode: Int) {
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.toList().forEach { it.controller.get().finish() }
        stack.lastOrNull()?.takeIf { !it.controller.get().isFinishing }?.controller?.pause()?.stop()
        stack.add(Screen(Robolectric.buildActivity(cls, intent).setup() as ActivityController<Activity>, caller, intent, requestCode))
        if (first == null) first = top
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: error("no dialog is open")

    private fun pick(path: String) {
        check(galleryOpen) { "no gallery is open" }
        galleryOpen = false
        val media = LocalMedia().apply { this.path = path; realPath = path; mimeType = if (path.endsWith(".mp4")) "video/mp4" else "image/png" }
        PictureSelectionConfig.listener?.onResult(mutableListOf(media))
    }

    /** A finger stroke across the view, right to left along its middle (signs a board, opens a row's swipe menu). */
    private fun swipe(v: View) = stroke(v, 0.9f, 0.5f, 0.1f, 0.5f, 20f)

    /** A finger drag down the view's middle, upwards (scrolls on, pulls up at the end) or with [up] downwards (pulls down at the top). */
    private fun drag(v: View, up: Boolean) = if (up) stroke(v, 0.5f, 0.1f, 0.5f, 0.9f) else stroke(v, 0.5f, 0.9f, 0.5f, 0.1f)

    /** Touches the window from one point of the view to another (fractions of its size), the looper running between the moves. */
    private fun stroke(v: View, fx0: Float, fy0: Float, fx1: Float, fy1: Float, drift: Float = 0f) {
        val p = IntArray(2).also { v.getLocationInWindow(it) }
        val x0 = p[0] + v.width * fx0; val x1 = p[0] + v.width * fx1
        val y0 = p[1] + v.height * fy0; val y1 = p[1] + v.height * fy1 + drift
        val t = SystemClock.uptimeMillis()
        for (i in 0..10) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0)
            // Strokes go only to the activity's window, so they never reach an open dialog, which
            // on a phone would take the touches.
            top.window.decorView.dispatchTouchEvent(e); e.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    private fun shot(file: File) {
        val root = top.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { d ->
            canvas.drawColor(0x99000000.toInt())
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
        }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Visible views of the top window (popups included), and of an open dialog after them. */
    fun views(): List<View> {
        val roots = listOfNotNull(top.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
        return roots.flatMap { walk(it) }
    }

    private fun walk(v: View): List<View> =
        if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> shown(g).flatMap { walk(it) } } ?: emptyList())

    /** Children a person sees: of a pager, only the current page. */
    private fun shown(g: ViewGroup): List<View> = (0 until g.childCount).map { g.getChildAt(it) }
        .filter { g !is ViewPager || (it.left < g.scrollX + g.width && it.right > g.scrollX) }

    /** The view's resource id name, else its String tag (the stand-ins tag views they build in code). */
    private fun idName(v: View): String? =
        (if (v.id == View.NO_ID || v.id ushr 24 == 0) null
        else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()?.takeIf { it != "content" && it != "action_bar_root" })
            ?: v.tag as? String

    /** The n-th visible view with that id, else with that text (popups and dialogs count after the screen). */
    fun find(id: String, n: Int = 1): View =
        views().filter { idName(it) == id }.ifEmpty { views().filter { (it as? TextView)?.text?.toString() == id } }
            .getOrNull(n - 1) ?: error("no visible view '$id' #$n")

    /** Text of the n-th visible view with that id. */
    fun text(id: String, n: Int = 1): String = (find(id, n) as TextView).text.toString()

    /** How many visible views carry that id (list rows, say). */
    fun count(id: String): Int = views().count { idName(it) == id }

    private fun clickable(v: View): View {
        var view: View? = v
        // `tap` calls performClick on the nearest view with a click listener, which skips the
        // enabled check that a real touch goes through.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        return view ?: v
    }

    /** The text of the latest toast: its own, else the first text in the view it carries (utilcode's toasts make one). */
    @Suppress("DEPRECATION")
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.let { v -> walk(v).firstNotNullOfOrNull { (it as? TextView)?.text?.toString() } }

    /** The top activity, the open popup or dialog, and the visible views with an id or a text; list rows by row. */
    fun screen(): String {
        if (stack.isEmpty()) return "== (no screen: the app is closed; `open <Activity>` starts one)\n"
        val out = StringBuilder("== ${top.javaClass.simpleName}\n")
        ShadowToast.getLatestToast()?.takeIf { it !== lastToast }?.let { lastToast = it; toast()?.let { t -> out.append("toast: $t\n") } }
        if (galleryOpen) out.append("gallery open: pick <file>\n")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { out.append("dialog: ${it.javaClass.simpleName}\n") }
        fun print(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            val id = idName(v)
            val text = (v as? TextView)?.let { if (it.text.isEmpty() && (it is EditText || !it.hint.isNullOrEmpty())) "(${it.hint ?: ""})" else it.text.toString() }
            if (v.javaClass.name.startsWith("com.lxj.xpopup") || v.javaClass.superclass?.name?.startsWith("com.lxj.xpopup") == true)
                out.append("  ".repeat(depth)).append("popup: ${v.javaClass.simpleName}\n")
            val selected = if (v.isSelected && (v.parent as? View)?.isSelected != true) " (selected)" else ""
            if (id != null || !text.isNullOrEmpty()) out.append("  ".repeat(depth)).append("${id ?: "-"} ${v.javaClass.simpleName}${if (text != null) " \"${text.replace("\n", "\\n")}\"" else ""}$selected\n")
            val g = v as? ViewGroup ?: return
            shown(g).forEachIndexed { i, child ->
                if (v is RecyclerView) out.append("  ".repeat(depth + 1)).append("row ${i + 1}:\n")
                print(child, depth + if (v is RecyclerView) 2 else 0)
            }
        }
        views().firstOrNull()?.let { print(it, 0) }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { print(it, 1) }
        return out.toString()
    }
}
