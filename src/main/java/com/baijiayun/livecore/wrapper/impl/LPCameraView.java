/*
 * Local camera preview view: an LPVideoView whose watermark, watermark-visibility and mix-mode
 * aspect-ratio setters do nothing, while everything else comes from its parent.
 */
package com.baijiayun.livecore.wrapper.impl;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;

public class LPCameraView extends LPVideoView {

    /**
     * The one- and two-argument constructors funnel into the three-argument one with null
     * attributes and style 0, so that is the only path by which they reach super.
     */
    public LPCameraView(@NonNull Context context) {
        this(context, null);
    }

    public LPCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LPCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * View constructors that take a style resource exist only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LPCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setWaterMark(LPEnterRoomNative.LPWaterMark waterMark) {
        //Camera View 不显示水印
    }

    @Override
    public void setWaterMarkVisibility(int visibility) {
        // Camera View 不显示水印
    }

    @Override
    public void setMixModeAspectRatio(LPConstants.LPAspectRatio aspectRatio) {
        //Camera View 不处理 AspectRatio
    }

    /**
     * Returns the parent's stored ratio; calling setMixModeAspectRatio on this view leaves that
     * value as the parent set it.
     */
    @Override
    public LPConstants.LPAspectRatio getMixModeAspectRatio() {
        return super.getMixModeAspectRatio();
    }
}
