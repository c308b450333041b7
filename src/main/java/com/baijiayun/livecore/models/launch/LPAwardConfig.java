/*
 * Award entry that Gson fills from JSON by the annotated key names. LPPartnerConfig holds an array
 * of these under award_config. The enable flag stays an int, so readers compare it with a number
 * themselves.
 */
package com.baijiayun.livecore.models.launch;

import com.google.gson.annotations.SerializedName;

public class LPAwardConfig {
    public static final String AWARD_TYPE_KEY_PRAISE = "praise";
    public static final String AWARD_TYPE_KEY_FLOWER = "flower";
    public static final String AWARD_TYPE_KEY_CUP = "cup";

    //奖品名字
    @SerializedName("name")
    public String name;
    //奖品key
    @SerializedName("key")
    public String key;
    //是否开启
    @SerializedName("enable")
    public int isEnable;
    //奖品的Logo
    @SerializedName("logo")
    public String logoUrl;
    //奖品的图片
    @SerializedName("picture")
    public String picUrl;

}
