package com.baijia.baijiashilian.liveplayer.camera;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Stand-in for the native AV player's camera preview surface
 * (com.baijia.baijiashilian.liveplayer.camera.CameraGLSurfaceView): a plain GLSurfaceView handed
 * to LivePlayer.setLocalPreview. No camera runs and nothing is drawn.
 */
public class CameraGLSurfaceView extends GLSurfaceView {
    public CameraGLSurfaceView(Context context) {
        super(context);
    }
}
