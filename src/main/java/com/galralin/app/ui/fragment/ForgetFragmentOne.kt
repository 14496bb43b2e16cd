/*
 * First step of a password reset. It checks the email format, shows a loading dialog and asks
 * UserVM to send a code. When the sendPassword LiveData emits, it passes the returned uuid and the
 * email to the host through onSendLink. The host is expected to set both callbacks.
 */
package com.galralin.app.ui.fragment

import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.lxj.androidktx.base.BaseFragment
import com.lxj.androidktx.core.click
import com.lxj.androidktx.core.getVM
import com.lxj.androidktx.core.string
import com.lxj.androidktx.core.toast
import com.lxj.androidktx.widget.ShapeEditText
import com.lxj.androidktx.widget.ShapeTextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.galralin.app.R
import com.galralin.app.vm.UserVM

class ForgetFragmentOne : BaseFragment() {

    val userVM: UserVM by lazy { getVM(UserVM::class.java) }
    /**
     * If left null, the finish click does nothing, and a send result only dismisses the dialog and
     * shows the toast.
     */
    var onFinish: (() -> Unit)? = null
    var onSendLink: ((uuid: String, email: String) -> Unit)? = null

    val loadingDialog: LoadingPopupView by lazy {
        XPopup.Builder(requireContext()).animationDuration(200).dismissOnTouchOutside(false).asLoading()
    }

    override fun initData() {
        userVM.sendPassword.observe(this) {
            // A null emission is ignored, so the loading dialog stays open. The email is read from
            // the field now, not at send time, so edits made while waiting are passed on.
            if (it != null) {
                loadingDialog.dismiss()
                toast("验证码已经发送到您的邮箱")
                onSendLink?.invoke(it.uuid, requireView().findViewById<ShapeEditText>(R.id.et_email).text.toString())
            }
        }
    }

    override fun initView() {
        requireView().findViewById<ShapeTextView>(R.id.tv_send_link).click {
            // An invalid email returns before the dialog is shown, so no request is made.
            if (!RegexUtils.isEmail(requireView().findViewById<ShapeEditText>(R.id.et_email).text)) {
                toast(string(R.string.toast_check_email))
                return@click
            }
            loadingDialog.show()
            userVM.sendPassword(requireView().findViewById<ShapeEditText>(R.id.et_email).text.toString())
        }

        requireView().findViewById<TextView>(R.id.tv_finish).click {
            onFinish?.invoke()
        }
    }

    override fun getLayoutId() = R.layout.layout_forget_step1
}
