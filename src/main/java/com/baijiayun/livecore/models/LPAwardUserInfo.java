/*
 * Per-user award record holding a name, role, total count and per-type counts. Each constructor
 * fills only its own parameters; for example new LPAwardUserInfo(3) gives count 3, role 0, and
 * null name and typeCount.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LPAwardUserInfo {

    /**
     * The no-arg constructor lets Gson build instances from JSON.
     */
    public LPAwardUserInfo() {
    }

    public LPAwardUserInfo(int count, Map<String, Integer> typeCount) {
        this.count = count;
        this.typeCount = typeCount;
    }

    public LPAwardUserInfo(int count) {
        this.count = count;
    }

    public LPAwardUserInfo(String name, int role, int count) {
        this.name = name;
        this.role = role;
        this.count = count;
    }

    /**
     * 名字
     */
    @SerializedName("name")
    public String name;

    /**
     * 角色
     */
    @SerializedName("role")
    public int role;

    /**
     * 奖励总数
     */
    @SerializedName("count")
    public int count;

    /**
     * 统计字段信息
     */
    @SerializedName("type_count")
    public Map<String, Integer> typeCount;
}
