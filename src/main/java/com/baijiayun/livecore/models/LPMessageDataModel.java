package com.baijiayun.livecore.models;

/**
 * <p>
 * Desc: 数据模型
 */
public class LPMessageDataModel {
    /** 数据类型 */
    public String type;
    /** 数据ID */
    public String key;
    /** 数据URL */
    public String url;
    /** 数据宽度 */
    public int width;
    /** 数据高度 */
    public int height;
}
