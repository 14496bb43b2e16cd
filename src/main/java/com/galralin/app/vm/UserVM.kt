/*
 * Runs the employee's account requests: login, the password reset (sendPassword, then
 * forgetPassword), the profile update, the signature image upload and the term evaluation. Each
 * request posts to its own StateLiveData. All go through launchAndSmartPost except forgetPassword,
 * which posts only when the reset succeeds.
 */
package com.galralin.app.vm

import androidx.lifecycle.ViewModel
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.okhttp.get
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.post
import com.galralin.app.base.BaseResponse
import com.galralin.app.base.BaseTokenResponse
import com.galralin.app.entity.EvaluationEntity
import com.galralin.app.entity.UUidEntity
import com.galralin.app.entity.User
import com.galralin.app.ui.activity.UploadEntity
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserVM : ViewModel() {
    // The token, or null when the login failed (the interceptor shows the server's message).
    val login = StateLiveData<String>()
    fun login(email: String, password: String) {
        login.launchAndSmartPost {
            val resp = "employee/user/login".http()
                .params(mapOf("email" to email, "password" to password), true).post<BaseTokenResponse>().await()
            // Only code 200 yields the token. Any other code, or a missing response, posts null.
            if (resp?.code == 200) resp.token else null
        }
    }

    val sendPassword = StateLiveData<UUidEntity>()
    fun sendPassword(email: String) {
        sendPassword.launchAndSmartPost {
            "employee/user/sendPassword".http().params(mapOf("email" to email), true)
                .post<BaseResponse<UUidEntity>>().await()?.data
        }
    }

    // Posted only on success: its observer takes every value as success.
    val forgetPassword = StateLiveData<Boolean>()
    fun forgetPassword(code: String, confirmPassword: String, email: String, password: String, uuid: String) {
        // This is launched directly rather than through launchAndSmartPost, so a failed or missing
        // answer posts nothing to forgetPassword.
        GlobalScope.launch {
            val resp = "employee/user/forgetPassword".http().params(mapOf("code" to code, "confirmPassword" to confirmPassword,
                "email" to email, "password" to password, "uuid" to uuid), true).post<BaseResponse<Any>>().await()
            if (resp != null && resp.success()) forgetPassword.postValueAndSuccess(true)
        }
    }

    val updateInfo = StateLiveData<Boolean>()
    fun updateInfo(user: User) {
        updateInfo.launchAndSmartPost {
            // The User object itself goes to params, so its fields make up the request rather than
            // a hand-built map.
            val resp = "employee/user/updateInfo".http().params(user).post<BaseResponse<Any>>().await()
            resp?.success() ?: false
        }
    }

    val uploadSign = StateLiveData<UploadEntity>()
    /**
     * Same endpoint and result type as HelperVM's uploads; the result goes to this view model's
     * observers.
     */
    fun uploadSign(path: String) {
        uploadSign.launchAndSmartPost {
            "employee/common/upload".http().params("file" to File(path)).post<BaseResponse<UploadEntity>>().await()?.data
        }
    }

    // KPI scores of the signed-in employee for a term.
    val evaluation = StateLiveData<EvaluationEntity>()
    fun evaluation(termId: String) {
        evaluation.launchAndSmartPost {
            "employee/user/evaluation".http().params(mapOf("termId" to termId))
                .get<BaseResponse<EvaluationEntity>>().await()?.data
        }
    }
}
