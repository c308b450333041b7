package com.baijia.baijiashilian.liveplayer.camera;

import android.content.Context;
import android.view.TextureView;

/**
 * Stand-in for the native AV player's camera preview texture
 * (com.baijia.baijiashilian.liveplayer.camera.CameraGLTextureView): a plain TextureView handed to
 * LivePlayer.setLocalPreview. No camera runs and nothing is drawn.
 */
public class CameraGLTextureView extends TextureView {
    public CameraGLTextureView(Context context) {
        super(context);
    }
}
