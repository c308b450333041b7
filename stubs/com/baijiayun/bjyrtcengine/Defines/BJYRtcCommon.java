package com.baijiayun.bjyrtcengine.Defines;

/**
 * Stand-in for the RTC engine's common definitions (com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon):
 * only the nested enums and constants the SDK names.
 */
public class BJYRtcCommon {

    /** Which vendor engine the RTC engine drives; chosen by the room's webrtc type. */
    public enum BJYEngineType {
        BJY_ENGINE_TYPE_BJY,
        BJY_ENGINE_TYPE_AGORA,
        BJY_ENGINE_TYPE_TENCENT,
        BJY_ENGINE_TYPE_BRTC_TRTC,
        BJY_ENGINE_TYPE_BRTC_VLOUD
    }

    /** How a canvas scales the video: fill the view (cropping) or fit inside it. */
    public enum BJYRtcRenderMode {
        BJYRtcRenderModeFill,
        BJYRtcRenderModeFit
    }

    /** Session (stream) type of a stream statistic. */
    public enum BJYSessionType {
        BJY_SESSION_TYPE_UNKNOWN
    }

    /** Local preview state reported to the observer. */
    public enum BJYStateCode {
    }

    /** Which of a publisher's two streams (dual stream mode) a subscriber receives. */
    public enum DualStreamType {
        VIDEO_STREAM_HIGH
    }

    /** Mirroring applied to the local preview or to the encoded stream. */
    public enum VideoMirrorMode {
        AUTO_MIRROR,
        HORIZONTAL_MIRROR,
        VERTICAL_MIRROR,
        HORIZONTAL_VERTICAL_MIRROR
    }
}
