package com.baijia.baijiashilian.liveplayer.ijkwrapper;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the native AV player's ijk render surface
 * (com.baijia.baijiashilian.liveplayer.ijkwrapper.SurfaceRenderView): a plain SurfaceView a video
 * view holds for TCP playback through ijk. Nothing is drawn.
 */
public class SurfaceRenderView extends SurfaceView {
    public SurfaceRenderView(Context context) {
        super(context);
    }
}
