/*
 * Gson-mapped live product inventory task: goods id, begin time, a stop flag, clearing seconds,
 * duration, a reduce percent and virtual inventory settings. Every field is public and each
 * accessor reads or writes it directly without checks, so direct field access and the accessors
 * change the same state.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.LPDataModel;
import com.google.gson.annotations.SerializedName;

public class LPLiveProductInventoryModel extends LPDataModel {
    //商品id
    @SerializedName("goods_id")
    public long id;
    //任务开始时间
    @SerializedName("begin_time")
    public long beginTime;
    //是否停止任务
    @SerializedName("is_stop_task")
    public boolean isStopTask;
    //清空时间
    @SerializedName("cleaning_seconds")
    public int cleaningSeconds;
    //持续时间
    @SerializedName("duration")
    public long duration;
    //递减百分比
    @SerializedName("reduce_percent")
    public float reducePercent;
    //虚拟库存
    @SerializedName("virtual_inventory")
    public long virtualInventory;
    //是否打开虚拟库存
    @SerializedName("virtual_inventory_is_open")
    public boolean virtualInventoryIsOpen;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Boolean read of the field named isStopTask; the setter below takes the bare name stopTask as
     * its parameter.
     */
    public boolean isStopTask() {
        return isStopTask;
    }

    public void setStopTask(boolean stopTask) {
        isStopTask = stopTask;
    }

    public int getCleaningSeconds() {
        return cleaningSeconds;
    }

    public void setCleaningSeconds(int cleaningSeconds) {
        this.cleaningSeconds = cleaningSeconds;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Returned as stored; no range check is applied to the percent.
     */
    public float getReducePercent() {
        return reducePercent;
    }

    public void setReducePercent(float reducePercent) {
        this.reducePercent = reducePercent;
    }

    public long getVirtualInventory() {
        return virtualInventory;
    }

    public void setVirtualInventory(long virtualInventory) {
        this.virtualInventory = virtualInventory;
    }

    /**
     * Unlike the other accessors this one has no get or is prefix; it returns the flag read from
     * virtual_inventory_is_open.
     */
    public boolean virtualInventoryIsOpen() {
        return virtualInventoryIsOpen;
    }

    public void setVirtualInventoryIsOpen(boolean virtualInventoryIsOpen) {
        this.virtualInventoryIsOpen = virtualInventoryIsOpen;
    }
}
