package com.baijia.baijiashilian.liveplayer.render;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the native AV player's video renderer on a surface
 * (com.baijia.baijiashilian.liveplayer.render.ViESurfaceViewRenderer): a plain SurfaceView that
 * LivePlayer plays into. Nothing is drawn.
 */
public class ViESurfaceViewRenderer extends SurfaceView {
    private final boolean useOpenGLES2;

    private ViESurfaceViewRenderer(Context context, boolean useOpenGLES2) {
        super(context);
        this.useOpenGLES2 = useOpenGLES2;
    }

    public static ViESurfaceViewRenderer CreateRenderer(Context context, boolean useOpenGLES2) {
        return new ViESurfaceViewRenderer(context, useOpenGLES2);
    }
}
