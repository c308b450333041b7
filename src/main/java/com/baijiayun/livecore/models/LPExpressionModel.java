/*
 * Gson fills the five public fields from the configuration's custom_expression entries by their
 * snake_case keys, and the getters hand back the same values through IExpressionModel without
 * changing them.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IExpressionModel;
import com.google.gson.annotations.SerializedName;

/**
 * 自定义表情 (custom_expression of the room configuration)
 */
public class LPExpressionModel extends LPDataModel implements IExpressionModel {
    @SerializedName("key")
    public String key;
    @SerializedName("name")
    public String name;
    /**
     * Read from name_en, and getNameEn returns it, so an entry without that key yields null.
     */
    @SerializedName("name_en")
    public String nameEn;
    @SerializedName("url")
    public String url;
    @SerializedName("box_name")
    public String boxName;

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getNameEn() {
        return nameEn;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getBoxName() {
        return boxName;
    }
}
