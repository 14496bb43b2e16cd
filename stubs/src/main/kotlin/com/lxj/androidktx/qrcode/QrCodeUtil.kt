// Stand-in for AndroidKTX's QR code scanner: no camera here, a small screen where the code is typed.
package com.lxj.androidktx.qrcode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment

object QrCodeUtil {
    const val RESULT_KEY = "qrcode_result"

    fun start(fragment: Fragment, launcher: ActivityResultLauncher<Intent>) {
        launcher.launch(Intent(fragment.requireContext(), ScanActivity::class.java))
    }

    fun fetchResult(intent: Intent?): String = intent?.getStringExtra(RESULT_KEY) ?: ""
}

/** The scanner stand-in: an input field (tag "scan_input") and an OK button (tag "scan_ok") returning the text. */
class ScanActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val input = EditText(this).apply { tag = "scan_input"; hint = "QR code" }
        val ok = Button(this).apply {
            tag = "scan_ok"
            setText(android.R.string.ok)
            setOnClickListener {
                setResult(RESULT_OK, Intent().putExtra(QrCodeUtil.RESULT_KEY, input.text.toString()))
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(input)
            addView(ok)
        })
    }
}
