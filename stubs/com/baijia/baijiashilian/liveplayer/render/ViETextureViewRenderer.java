package com.baijia.baijiashilian.liveplayer.render;

import android.content.Context;
import android.view.TextureView;

/**
 * Stand-in for the native AV player's video renderer on a texture
 * (com.baijia.baijiashilian.liveplayer.render.ViETextureViewRenderer): a plain TextureView that
 * LivePlayer plays into. Nothing is drawn.
 */
public class ViETextureViewRenderer extends TextureView {
    private final boolean useOpenGLES2;

    private ViETextureViewRenderer(Context context, boolean useOpenGLES2) {
        super(context);
        this.useOpenGLES2 = useOpenGLES2;
    }

    public static ViETextureViewRenderer CreateRenderer(Context context, boolean useOpenGLES2) {
        return new ViETextureViewRenderer(context, useOpenGLES2);
    }
}
