/*
 * Gives Gson the BaseResponse<ManHourEntity> type, generic argument kept, at runtime.
 */
package com.galralin.app.vm

import com.google.gson.reflect.TypeToken
import com.galralin.app.base.BaseResponse
import com.galralin.app.entity.ManHourEntity

class LoadTypeToken : TypeToken<BaseResponse<ManHourEntity>>()
