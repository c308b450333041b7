package com.baijiayun.bjyrtcengine.iPlayer;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the RTMP (ijk) player's render view (com.baijiayun.bjyrtcengine.iPlayer.SurfaceRenderView):
 * a plain SurfaceView that BJYRtmpEngine.playAV is given to draw into. Nothing is drawn.
 */
public class SurfaceRenderView extends SurfaceView {
    public SurfaceRenderView(Context context) {
        super(context);
    }
}
