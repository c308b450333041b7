/*
 * Declares the live-selling contract: product paging and shelf state, like counts and gifts. Each
 * area offers void request methods, Observable streams that push changes, and synchronous getters
 * for current values. Gifts are keyed by Integer in both the change stream and getGiftAll.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.LPLiveProductModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public interface LiveShowVM {
    void start();

    void destroy();

    /***************---- 商品 -----------*******************/

    /**
     * 请求下一页商品
     */
    void requestNextPage();

    /**
     * 刷新商品列表
     */
    void refreshProductList();

    /**
     * 商品监听
     */
    Observable<List<LPLiveProductModel>> getObservableOfSellProducts();

    /**
     * 获取所有的商品
     */
    List<LPLiveProductModel> getSellProductsAll();

    /**
     * 更改商品上下架状态
     */
    void requestChangeShelfState(String productId, boolean isOnShelf);

    /**
     * 获取商品数目
     */
    int getProductCount();

    /**
     * 商品数目监听
     */
    Observable<Integer> getObservableOfProductCount();
    /***************----点赞---------*******************/

    /**
     * 请求获取点赞总数
     */
    void requestLiveLikeCount();

    /**
     * 发送点赞数
     */
    void requestSendLiveLike(int localLikeCount);

    /**
     * 点赞数监听
     */
    Observable<Integer> getObservableOfLiveLikeCountChange();

    /**
     * Returns the like total synchronously; getObservableOfLiveLikeCountChange delivers the same
     * int as it changes.
     */
    int getLiveLikeCount();

    /***************----礼物---------*******************/

    /**
     * 请求发送礼物
     */
    void requestSendGift(LPLiveGiftModel giftModel);

    /**
     * 礼物发送状态监听
     */
    Observable<List<LPLiveGiftModel>> getObservableOfSendGift();

    /**
     * 礼物改变监听
     */
    Observable<Map<Integer,LPLiveGiftModel>> getObservableOfGiftChange();

    /**
     * 获取所有的礼物
     */
    Map<Integer, LPLiveGiftModel> getGiftAll();

}
