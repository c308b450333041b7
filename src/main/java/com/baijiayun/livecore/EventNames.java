/*
 * Shared string names for the user-count-change and command-receive custom events.
 */
package com.baijiayun.livecore;

/**
 * 自定义事件名称
 */
public class EventNames {

    public static String userCountChange = "user_count_change";

    public static String commandReceive = "command_receive";
}
