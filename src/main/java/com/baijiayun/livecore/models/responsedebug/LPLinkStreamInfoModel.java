/*
 * Quality figures for one stream, nested in LPLinkInfoModel: loss rates, byte rates, buffer
 * lengths and an integer link type.
 */
package com.baijiayun.livecore.models.responsedebug;

public class LPLinkStreamInfoModel {
    public int videoLossRate;
    public int linkType;
    public double audioBufferLength;
    public int audioLossRate;
    public int audioBytesPerSecond;
    public double videoBufferLength;
    public double bufferTimeMax;
    public int videoBytesPerSecond;
}
