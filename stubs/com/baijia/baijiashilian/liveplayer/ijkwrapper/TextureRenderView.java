package com.baijia.baijiashilian.liveplayer.ijkwrapper;

import android.content.Context;
import android.view.TextureView;

/**
 * Stand-in for the native AV player's ijk render texture
 * (com.baijia.baijiashilian.liveplayer.ijkwrapper.TextureRenderView): a plain TextureView. Nothing
 * is drawn.
 */
public class TextureRenderView extends TextureView {
    public TextureRenderView(Context context) {
        super(context);
    }
}
