/*
 * Whether students are barred from viewing other students' video, plus whether the value came from
 * cache. The only constructor sets both, and the getters read them back.
 */
package com.baijiayun.livecore.models;

public class LPDisableOtherStuVideoModel extends LPDataModel {

    /**
     * Constructor
     * @param fromCache
     */
    public LPDisableOtherStuVideoModel(boolean fromCache, boolean isDisable) {
        this.isFromCache = fromCache;
        this.isDisable = isDisable;
    }

    /**
     * 是否缓存数据
     * 如果为 true：表示该数据是缓存数据
     */
    public boolean isFromCache;

    public boolean isFromCache() {
        return isFromCache;
    }

    public boolean isDisable() {
        return isDisable;
    }

    /**
     * 是否禁止查看其他学生视频
     * 如果为 true：禁止
     */
    public boolean isDisable;
}
