/*
 * Stores values under a two-part key by wrapping both parts in an android.util.Pair, which
 * compares both components for equality, inside a ConcurrentHashMap. Exact-pair operations are
 * hash lookups, while containsKey1 and getSubKeyByKey1 scan every key to match only the first
 * part.
 */
package com.baijiayun.livecore.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LPPairedKeyConcurrentHashMap<K1, K2, V> {
    /**
     * A ConcurrentHashMap rejects null values, so put with a null v throws.
     */
    private ConcurrentHashMap<Pair<K1, K2>, V> hashMap;

    public LPPairedKeyConcurrentHashMap() {
        this.hashMap = new ConcurrentHashMap<>();
    }

    public V get(K1 k1, K2 k2) {
        Pair<K1, K2> key = Pair.create(k1, k2);
        return hashMap.get(key);
    }

    public void put(K1 k1, K2 k2, V v) {
        Pair<K1, K2> key = Pair.create(k1, k2);
        hashMap.put(key, v);
    }

    public boolean containsKey(K1 k1, K2 k2) {
        Pair<K1, K2> key = Pair.create(k1, k2);
        return hashMap.containsKey(key);
    }

    public void remove(K1 k1, K2 k2) {
        Pair<K1, K2> key = Pair.create(k1, k2);
        hashMap.remove(key);
    }

    /**
     * Returns the map's live key view, so later puts and removes show up in it.
     */
    public Set<Pair<K1, K2>> keySet() {
        return hashMap.keySet();
    }

    /**
     * k1 must be non-null, and the scan is linear in the number of entries.
     */
    public boolean containsKey1(K1 k1) {
        for (Pair<K1, K2> k : hashMap.keySet()) {
            if (k1.equals(k.first)) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<K2> getSubKeyByKey1(K1 k1) {
        ArrayList<K2> list = new ArrayList<>();
        for (Pair<K1, K2> k : hashMap.keySet()) {
            if (k1.equals(k.first)) {
                list.add(k.second);
            }
        }
        return list;
    }

    public int size() {
        return hashMap.size();
    }

    public void clear() {
        hashMap.clear();
    }

}
