/*
 * Signs a user in with email and password. The login button checks the input locally, shows the
 * loading dialog and calls userVm.login, and the observer set up in initData handles the login
 * LiveData result. On success it saves the token, starts the user info, campus and term requests,
 * saves or clears remembered credentials, posts "OnLoginChange" and opens MainActivity after a
 * delay. A null result only dismisses the dialog.
 */
package com.galralin.app.ui.activity

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.postDelay
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.widget.ShapeEditText
import com.lxj.androidktx.widget.ShapeTextView
import com.galralin.app.R
import com.galralin.app.base.AdapterPtActivity
import com.galralin.app.vm.AppVM
import com.galralin.app.vm.UserHelper
import com.galralin.app.vm.UserVM

class LoginActivity : AdapterPtActivity() {

    /**
     * Created lazily on first use; initData observes its login result and the login button sends
     * the request on this same instance.
     */
    private val userVm: UserVM by lazy { getVM(UserVM::class.java) }

    override fun getLayoutId() = R.layout.activity_login
    override fun isLightStatusBar() = false

    override fun initData() {
        // A null value counts as failure; on both paths the loading dialog shown by the login
        // button is dismissed here.
        userVm.login.observe(this) {
            if (it != null) {
                UserHelper.saveToken(it)
                UserHelper.requestInfo()
                AppVM.getCampusList()
                AppVM.getTermList()

                // Credentials are stored only when the remember toggle is selected at the moment
                // login succeeds; unticking it clears any stored before.
                if (findViewById<ImageView>(R.id.iv_remember_me).isSelected) {
                    UserHelper.saveUserPass(
                        findViewById<ShapeEditText>(R.id.set_email).text.toString(),
                        findViewById<ShapeEditText>(R.id.set_password).text.toString()
                    )
                } else {
                    UserHelper.clearUserPass()
                }
                LiveEventBus.get<String>("OnLoginChange").post("")
                // After 1500 ms the dialog is dismissed, MainActivity is started and this screen
                // is finished.
                postDelay(1500) {
                    loadingDialog.dismiss()
                    startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    finish()
                }
            } else {
                loadingDialog.dismiss()
            }
        }
    }

    override fun initView() {
        super.initView()

        // The toggle shows the stored remember flag, and the fields are only prefilled when it is
        // on.
        findViewById<ImageView>(R.id.iv_remember_me).isSelected = UserHelper.isRemember()
        if (UserHelper.isRemember()) {
            findViewById<ShapeEditText>(R.id.set_email).setText(UserHelper.getUsername())
            findViewById<ShapeEditText>(R.id.set_password).setText(UserHelper.getPassword())
        }

        findViewById<TextView>(R.id.tv_forget).click {
            startActivity(Intent(this, ForgetActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        findViewById<ImageView>(R.id.iv_remember_me).click {
            findViewById<ImageView>(R.id.iv_remember_me).let {
                it.isSelected = !it.isSelected
            }
        }
        findViewById<ShapeTextView>(R.id.tv_login).click {
            // Checks run in order and stop at the first failure: email format, then a non-empty
            // password, then its length.
            if (!RegexUtils.isEmail(findViewById<ShapeEditText>(R.id.set_email).text)) {
                toast(string(R.string.toast_check_email))
            } else if (findViewById<ShapeEditText>(R.id.set_password).text.isNullOrEmpty()) {
                toast(string(R.string.toast_check_password))
            } else if (findViewById<ShapeEditText>(R.id.set_password).text?.length ?: 0 < 6 || findViewById<ShapeEditText>(
                    R.id.set_password
                ).text?.length ?: 0 > 24
            ) {
                toast(string(R.string.toast_check_password_length))
            } else {
                // Stays visible until the login observer dismisses it.
                loadingDialog.show()
                userVm.login(
                    findViewById<ShapeEditText>(R.id.set_email).text.toString(),
                    findViewById<ShapeEditText>(R.id.set_password).text.toString()
                )
            }
        }
    }
}
