package com.baijiayun.bjyrtcengine.Defines;

/**
 * Stand-in for the RTC engine's error list (com.baijiayun.bjyrtcengine.Defines.BJYRtcErrors):
 * an error code with its description. The stand-in engines raise none of them themselves.
 */
public enum BJYRtcErrors {
    /** The RTMP (ijk) player failed while playing. */
    PLAY_ERROR(30001, "play error");

    private final int errCode;
    private final String errDescription;

    BJYRtcErrors(int errCode, String errDescription) {
        this.errCode = errCode;
        this.errDescription = errDescription;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrDescription() {
        return errDescription;
    }

    @Override
    public String toString() {
        return name() + "(" + errCode + ", " + errDescription + ")";
    }
}
