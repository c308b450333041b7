/*
 * Describes a player view update: an action, an ID, the affected media ID and the full set of
 * player positions. Each position carries its coordinates and size as strings, plus max and full
 * values as sent.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * <p>
 * Desc: 播放器视图数据模型
 */
public class LPPlayerViewUpdateModel extends LPDataModel {

    @SerializedName("id")
    public String id;
    @SerializedName("action")
    public LPConstants.LPPlayerAction action;
    @SerializedName("all")
    public Set<PlayerPosition> all;
    @SerializedName("mediaId")
    public String mediaId;

    public String from;

    public static class PlayerPosition {

        @SerializedName("id")
        public String id;
        @SerializedName("mediaId")
        public String mediaId;
        @SerializedName("x")
        public String x;
        @SerializedName("y")
        public String y;
        @SerializedName("width")
        public String width;
        @SerializedName("height")
        public String height;
        public int max;
        public int full;

        /**
         * Positions match on id and mediaId only, so the all set keeps one entry per pair even
         * when the coordinates differ.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PlayerPosition that = (PlayerPosition) o;
            return Objects.equals(id, that.id) && Objects.equals(mediaId, that.mediaId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, mediaId);
        }
    }

    /**
     * 复制一个播放器视图更新模型
     * @param playerUpdate 待复制的播放器视图更新模型
     */
    public static LPPlayerViewUpdateModel copy(LPPlayerViewUpdateModel playerUpdate) {
        // Copies the scalar fields and builds a new HashSet for all, so adding or removing
        // positions on the copy leaves the source set alone. The PlayerPosition objects themselves
        // are shared, so editing one changes both models.
        LPPlayerViewUpdateModel instance = new LPPlayerViewUpdateModel();
        instance.action = playerUpdate.action;
        instance.id = playerUpdate.id;
        instance.from = playerUpdate.from;
        instance.mediaId = playerUpdate.mediaId;
        // A null set in the source becomes an empty set, so the copy's all is never null.
        if (playerUpdate.all == null) {
            instance.all = new HashSet<>();
        } else {
            instance.all = new HashSet<>(playerUpdate.all);
        }

        return instance;
    }
}
