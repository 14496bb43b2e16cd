// Stand-in for AndroidKTX's View extensions (click with repeat-tap guard, visibility, Glide image load, postDelay).
package com.lxj.androidktx.core

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Runs [action] on tap, ignoring taps that come within [duration] ms of the last accepted one. */
fun View.click(duration: Long, action: (View) -> Unit) {
    var last: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val prev = last
        if (duration > 0 && prev != null && now - prev < duration) return@setOnClickListener
        last = now
        action(it)
    }
}

fun View.click(action: (View) -> Unit) = click(400, action)

fun View.visible() { visibility = View.VISIBLE }
fun View.gone() { visibility = View.GONE }
fun View.invisible() { visibility = View.INVISIBLE }

fun ImageView.load(url: Any?, placeholder: Int = 0) {
    Glide.with(this).load(url).placeholder(placeholder).error(placeholder).into(this)
}

fun View.postDelay(ms: Long, action: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(action, ms)
}
