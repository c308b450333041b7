/*
 * Carries whiteboard view geometry plus the document and page position. The constructor sets only
 * the four size and offset fields. The rest keep 0, false or null until assigned.
 */
package com.baijiayun.livecore.models;

public class LPWhiteboardViewInfo {
    public int viewWidth;
    public int viewHeight;
    public int offsetWidth;
    public int offsetHeight;

    /**
     * isEnd and hasAppend are ints rather than booleans.
     */
    public int isEnd;
    public String docId;
    public int pageOfCurrentDoc;
    public int pageIndexOfDocList;
    public int dashType;
    public int hasAppend;
    public boolean useRelativePage;   // 使用相对页数的标志位

    public LPWhiteboardViewInfo(int viewWidth, int viewHeight, int offsetWidth, int offsetHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.offsetWidth = offsetWidth;
        this.offsetHeight = offsetHeight;
    }
}
