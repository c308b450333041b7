package com.baijiayun.livecore;

/**
 * Which document view a PPTView shows: none yet, the static page pager, or the animated (H5) PPT.
 */
public enum PPTViewType {
    NOT_INIT, STATIC, ANIM
}
