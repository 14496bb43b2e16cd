/*
 * Captures the full generic type of a response holding a SysStudentVo list, for Gson.
 */
package com.galralin.app.vm

import com.google.gson.reflect.TypeToken
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.SysStudentVo

internal class StudentClassVMLoadTypeToken : TypeToken<BaseResponse<List<SysStudentVo>>>() {
}
