/*
 * Collects a handwritten signature and returns it to the caller as an activity result. Confirm
 * reads the board's bitmap, PNG-encodes it into a byte array under the "bitmap" extra and finishes
 * with RESULT_OK. Close finishes with RESULT_CANCELED, and reset calls the board's redo.
 */
package com.galralin.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import com.lxj.androidktx.core.click
import com.lxj.androidktx.widget.ShapeTextView
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.widget.HandwritingBoardView
import java.io.ByteArrayOutputStream

class SignActivity : AdapterPtActivity() {

    override fun initData() {

        findViewById<ShapeTextView>(R.id.stv_confirm).click {
            val bitmap: Bitmap? = findViewById<HandwritingBoardView>(R.id.hard_view).bitmap
            // When the board gives no bitmap, confirm does nothing and the screen stays open.
            if (bitmap != null) {
                setResult(Activity.RESULT_OK, Intent().apply {
                    val stream = ByteArrayOutputStream()
                    // PNG is lossless, so the quality value 80 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream)
                    putExtra("bitmap", stream.toByteArray())
                })
                finish()
            }
        }
        findViewById<ImageView>(R.id.iv_close).click {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        findViewById<ShapeTextView>(R.id.stv_reset).click {
            findViewById<HandwritingBoardView>(R.id.hard_view).redo()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sign
    }

    override fun isLightStatusBar(): Boolean {
        return false
    }


}
