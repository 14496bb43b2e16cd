/*
 * Base screen for activities laid out against a design height of 812, with a loading popup that is
 * built on first use and cannot be dismissed by tapping outside it.
 */
package com.galralin.app.base

import android.view.View
import com.lxj.androidktx.base.AdaptActivity
import com.lxj.androidktx.core.click
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.galralin.app.R

abstract class AdapterPtActivity : AdaptActivity() {

    val loadingDialog: LoadingPopupView by lazy {
        XPopup.Builder(this)
            .animationDuration(200)
            .dismissOnTouchOutside(false)
            .asLoading()
    }

    override fun getDesignHeight(): Int = 812

    override fun initView() {
        // The back view is optional; layouts without iv_back skip the close handler through the
        // safe call.
        findViewById<View>(R.id.iv_back)?.click {
            finish()
        }
    }
}
