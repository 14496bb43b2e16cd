/*
 * Opens a gallery picker from an activity or fragment through PictureSelector with one fixed set
 * of options, and hands the chosen media list to a caller lambda. fetchResult then turns one
 * picked item into a file path, preferring the compressed copy over the real path.
 */
package com.galralin.app.tools.imageSelector

import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.animators.AnimationType
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureWindowAnimationStyle

object ImagePicker {
    /**
     * Accepts an AppCompatActivity or a Fragment as any. Selection mode follows maxSelectNum, so 1
     * gives SINGLE and 3 gives MULTIPLE, and the default span count is 2 columns for video and 3
     * otherwise.
     */
    fun simplerSelector(
        any: Any,
        type: Int = PictureMimeType.ofImage(),
        maxSelectNum: Int = 1,
        minSelectNum: Int = 1,
        maxVideoSelectNum: Int = 1,
        imageSpanCount: Int = if (type == PictureMimeType.ofVideo()) 2 else 3,
        onResult: (result: List<LocalMedia>) -> Unit
    ) {
        // Anything that is not an AppCompatActivity is cast to Fragment, so a value of any other
        // type throws ClassCastException here.
        val selector = if (any is AppCompatActivity) {
            PictureSelector.create(any)
        } else {
            PictureSelector.create(any as Fragment)
        }
        selector
            .openGallery(type)
            .imageEngine(GlideEngine.createGlideEngine())
            .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle())
            .setRecyclerAnimationMode(AnimationType.DEFAULT_ANIMATION)
            .isMaxSelectEnabledMask(true)
            .maxSelectNum(maxSelectNum)
            .isWithVideoImage(true)
            .maxVideoSelectNum(maxVideoSelectNum)
            .minSelectNum(minSelectNum)
            .imageSpanCount(imageSpanCount)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .selectionMode(if (maxSelectNum > 1) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
            .isPreviewImage(true)
            .isCamera(true)
            .imageFormat(".png")
            .isCompress(false)
            .compressQuality(70)
            .freeStyleCropEnabled(true)
            .cutOutQuality(90)
            .minimumCompressSize(100)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    onResult.invoke(result)
                }

                override fun onCancel() {

                }

            })
    }

    /**
     * Returns compressPath when it is non-null and non-empty, else realPath, else an empty string;
     * for example, compressPath "" with realPath null yields "".
     */
    fun fetchResult(localMedia: LocalMedia?): String {
        return localMedia?.compressPath?.let {
            if (it.isEmpty()) localMedia?.realPath ?: "" else it
        } ?:  (localMedia?.realPath ?: "")
    }

}
