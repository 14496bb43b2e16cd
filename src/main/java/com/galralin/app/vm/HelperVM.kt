/*
 * Uploads the file at a local path to the shared upload endpoint and posts the answer's data, or
 * null. upload and uploadImg differ only in the StateLiveData they post to, so each screen watches
 * its own result.
 */
package com.galralin.app.vm

import androidx.lifecycle.ViewModel
import com.lxj.androidktx.livedata.StateLiveData
import com.lxj.androidktx.okhttp.http
import com.lxj.androidktx.okhttp.post
import com.galralin.app.base.BaseResponse
import com.galralin.app.ui.activity.UploadEntity
import java.io.File

class HelperVM : ViewModel() {
    // Video of an assessment.
    val upload = StateLiveData<UploadEntity>()
    fun upload(path: String) {
        upload.launchAndSmartPost { uploadFile(path) }
    }

    // Avatar image.
    val uploadImg = StateLiveData<UploadEntity>()
    fun uploadImg(path: String) {
        uploadImg.launchAndSmartPost { uploadFile(path) }
    }

    private suspend fun uploadFile(path: String) = "employee/common/upload".http()
        .params("file" to File(path)).post<BaseResponse<UploadEntity>>().await()?.data
}
