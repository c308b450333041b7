package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.models.LPKVModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Room broadcast keys that the SDK hands on as custom casts (to the broadcast stream of the room)
 * although no partner configuration names them: the ones its own view models read from that
 * stream. Each entry has "*" as its value, like the partner keys.
 */
public class LPBroadcastWhiteListUtil {

    private static final String[] KEYS = {
            // 商品上架 (LPLiveShowViewModel)
            "bjy_product_shelf_change",
            // 图文直播 (LPLiveEEViewModel)
            "new_graphic_config",
            "new_graphic_message",
            "delete_graphic_message",
    };

    /**
     * A new list on each call.
     */
    public static List<LPKVModel> getList() {
        List<LPKVModel> list = new ArrayList<>();
        for (String key : KEYS) {
            list.add(new LPKVModel(key, "*"));
        }
        return list;
    }
}
