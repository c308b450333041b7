package com.baijiayun.livecore.models;

/**
 * 网页信息 (broadcast web_page_info value)
 */
public class LPWebPageInfoModel extends LPDataModel {
}
