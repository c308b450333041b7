/*
 * Exposes a gift's sender and receiver user ids, type and amount.
 */
package com.baijiayun.livecore.models.imodels;

public interface IGiftModel {
    String getFromUserId();
    String getToUserId();
    int getType();
    float getMoney();
}
