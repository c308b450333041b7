/*
 * Pairs a string key with an optional value; equality and hashing use only the key.
 */
package com.baijiayun.livecore.models;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * <p>
 * Desc: 键值对数据模型
 */
public class LPKVModel {
    public LPKVModel(String key, @Nullable Object value) {
        this.key = key;
        this.value = value;
    }

    public LPKVModel() {
    }

    public String key;
    @Nullable
    public Object value;

    /**
     * Two models with the same key but different values are equal, so a HashSet keeps one entry
     * per key.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LPKVModel)) {
            return false;
        }
        LPKVModel kv = (LPKVModel) obj;
        return Objects.equals(this.key, kv.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }
}
