package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Ranking entry. Gson reads either the camelCase or the snake_case key and writes camelCase, and
 * coin maps directly.
 */
public class RedPacketTopModel {
    @SerializedName(value = "rankId", alternate = "rank_id")
    public int rank_id;

    @SerializedName(value = "userNumber", alternate = "user_number")
    public String user_number;

    @SerializedName(value = "userName", alternate = "user_name")
    public String user_name;
    public int coin;
}
