package com.baijiayun.livecore.ppt.listener;

/**
 * <p>
 * PPT白板操作状态监听
 */
public interface OnPPTStateListener {

    /**
     * Values passed as resultCode to onSuccess and onError, telling which operation finished.
     */
    int CODE_PPT_WHITEBOARD_ADD = 1;//增加白板
    int CODE_PPT_WHITEBOARD_DELETE = 2;//删除白板

    /**
     * 白板操作成功，比如增加了一个白板
     *
     * @param resultCode 操作类型，增加或者删除
     * @param layer      操作对象
     */
    void onSuccess(int resultCode, String layer);

    /**
     * 白板操作失败
     *
     * @param resultCode 操作类型，增加或者删除
     * @param layer      操作对象
     */
    void onError(int resultCode, String layer);
}
