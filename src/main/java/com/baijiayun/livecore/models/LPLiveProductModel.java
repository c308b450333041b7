/*
 * Carries one product entry that Gson fills from snake_case JSON keys: ID, room, name, image,
 * original and activity prices, buy link, description and display order. Getters expose these
 * values, and the shelf state is the only value with a setter.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * Desc: 商品信息模型
 */
public class LPLiveProductModel extends LPDataModel {

    /** 商品ID */
    @SerializedName("id")
    public String id;
    /** 教室ID */
    @SerializedName("room_id")
    public int roomId;
    /** 商品名称 */
    @SerializedName("good_name")
    public String name;
    /** 商品图片 */
    @SerializedName("good_img")
    public String imgUrl;
    /** 商品原价 */
    @SerializedName("price")
    public float price;
    /** 商品活动价 */
    @SerializedName("discount_price")
    public float discountPrice;
    /** 购买链接 */
    @SerializedName("url")
    public String buyUrl;
    /** 商品描述 */
    @SerializedName("desc")
    public String desc;
    /** 显示排序 */
    @SerializedName("display_order")
    public int order;
    /** 是否上架 */
    public transient boolean isOnShelf;

    public String getId() {
        return id;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public float getDiscountPrice() {
        return discountPrice;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Holds the display_order value as sent; this class does no sorting itself.
     */
    public int getOrder() {
        return order;
    }

    /**
     * isOnShelf is transient, so Gson neither reads nor writes it; it stays false until setOnShelf
     * changes it.
     */
    public boolean isOnShelf() {
        return isOnShelf;
    }

    public void setOnShelf(boolean onShelf) {
        isOnShelf = onShelf;
    }
}
