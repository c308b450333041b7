package com.baijiayun.livecore.models.broadcast;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 主屏公告 (broadcast main_screen_notice value): the notices to show.
 */
public class LPMainScreenNoticeModelList extends LPDataModel {
    @SerializedName("notice_list")
    public List<LPMainScreenNoticeModel> noticeModelList;
}
