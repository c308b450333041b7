package com.baijiayun.livecore.wrapper.model;

/**
 * Which down-link a user's stream is pulled from, for switching to the next one: the CDN index for
 * TCP and the down-link server index for UDP; -1 for the link type not in use.
 */
public class LPSwitchModel {
    public int tcpIndex;
    public int udpIndex;
}
