/*
 * Keeps a live room's like total, gift totals and sellable product list in observable holders, and
 * serves them to the UI. start() connects room-server and global view model streams to those
 * holders. Like totals replace likeCount, gift send results and gift list replies update giftMap,
 * and gifts broadcast by other users flow into giftSendSubject. Shelf-change broadcasts set each
 * product's on-shelf flag. Products arrive a page at a time through loadProductPage, and pageIndex
 * and hasMorePages are shared with requestNextPage, refreshProductList and the sell-update
 * listener. Shelf ids for products not yet loaded wait in pendingShelfIds until a later page
 * brings those products in.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.models.roomresponse.LPResShelfUpdateModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPKVOSubject;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.viewmodels.LiveShowVM;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LPLiveShowViewModel extends LPBaseViewModel implements LiveShowVM {

    public static final String LOG_TAG = LPLiveShowViewModel.class.getSimpleName();

    // like
    public static final String MESSAGE_TYPE_KEY = "message_type";
    public static final String LIVE_LIKE_COUNT_REQ = "live_like_count_req";
    public static final String LIVE_LIKE_REQ = "live_like_req";
    /**
     * Holds the server's total like count, replaced from each like-change event rather than
     * counted up locally, and starts at 0.
     */
    public final LPKVOSubject<Integer> likeCount = new LPKVOSubject<>(0);

    // gift
    public static final String LIVE_GIFT_REQ = "live_gift_req";
    public static final String LIVE_GIFT_TEACHER_REQ = "live_gift_teacher_req";

    /**
     * Gift totals keyed by gift id. Send results add their count onto an existing entry, while a
     * full gift list reply overwrites entries that have the same id.
     */
    public final LPKVOSubject<Map<Integer, LPLiveGiftModel>> giftMap = new LPKVOSubject<>(new HashMap());

    public static final String PRODUCT_SHELF_CHANGE = "bjy_product_shelf_change";

    /**
     * Products keyed by product id in insertion order, so the visible list keeps server page order
     * as later pages are appended.
     */
    public final LPKVOSubject<Map<String, LPLiveProductModel>> productMap = new LPKVOSubject<>(new LinkedHashMap());
    /**
     * For teachers and assistants this follows the server total from loadProductPage. For other
     * users it is the number of shelf ids in the latest shelf-change broadcast.
     */
    public final LPKVOSubject<Integer> productCount = new LPKVOSubject<>(0);
    /**
     * Created again in each start() call and completed in destroy(). It carries the user's own
     * accepted gifts and the gifts broadcast by other users.
     */
    public PublishSubject<List<LPLiveGiftModel>> giftSendSubject;
    /**
     * The next page to request. It is reset to 0 for a full reload and advanced only after a page
     * has been published.
     */
    public int pageIndex = 0;
    public static final int PAGE_SIZE = 20;
    /**
     * True while fewer products are held than the server total reports. It starts false, so
     * requestNextPage waits until a first page has been published.
     */
    public boolean hasMorePages = false;

    /**
     * Sends a bare request with only a message type. The gift list reply is handled by the
     * gift-all subscription set up in start().
     */
    public final void requestTeacherGiftList() {
        JsonObject object = new JsonObject();
        object.addProperty(MESSAGE_TYPE_KEY, LIVE_GIFT_TEACHER_REQ);
        getLPSDKContext().getRoomServer().sendRequest(object);
    }

    /**
     * Handle to the latest page request, so the next loadProductPage call can find it and remove
     * it from compositeDisposable.
     */
    public Disposable productRequestDisposable;
    // shelf ids received before the matching product was loaded
    public final List<String> pendingShelfIds = new ArrayList<>();

    public final void loadProductPage() {
        // CompositeDisposable.remove also disposes, so a late reply to an older page request
        // cannot overwrite the result of a newer one.
        if (productRequestDisposable != null) {
            compositeDisposable.remove(productRequestDisposable);
            productRequestDisposable = null;
        }

        // Sends the page index with PAGE_SIZE. For example, pageIndex 2 sends the pair {2, 20}.
        productRequestDisposable = getLPSDKContext()
                .getWebServer()
                .getRoomGoodsList(String.valueOf(getLPSDKContext().getRoomInfo().roomId), new int[] {pageIndex, PAGE_SIZE})
                .subscribe(
                        object -> {
                            List<LPLiveProductModel> list = object.getProductModels();
                            // Page 0 builds a fresh map, so products dropped on the server
                            // disappear. Later pages are merged into the current map in place.
                            Map<String, LPLiveProductModel> removeMap = pageIndex == 0 ? new LinkedHashMap<>() : productMap.getParameter();

                            if (list != null) {
                                for (LPLiveProductModel product : list) {
                                    if (product == null) {
                                        continue;
                                    }
                                    // A reloaded product keeps its local on-shelf flag, so a
                                    // refresh does not undo shelf state already applied from
                                    // broadcasts.
                                    LPLiveProductModel removeProduct = productMap.getParameter().get(product.getId());
                                    if (removeProduct != null) {
                                        product.setOnShelf(removeProduct.isOnShelf());
                                    }
                                    removeMap.put(product.getId(), product);
                                }
                            }

                            // Loops over a copy because matched ids are removed from
                            // pendingShelfIds inside the loop. Ids that are still unmatched stay
                            // pending for a later page.
                            List<String> applyList = new ArrayList<>(pendingShelfIds);
                            for (String id : applyList) {
                                LPLiveProductModel liveProductModel = removeMap.get(id);
                                if (liveProductModel != null) {
                                    liveProductModel.setOnShelf(true);
                                    pendingShelfIds.remove(id);
                                }
                            }

                            // If the server reports more products than are loaded but returns an
                            // empty later page, the whole list is reloaded from page 0 and this
                            // result is not published.
                            if (pageIndex > 0 && removeMap.size() < object.getTotal() && (list == null || list.size() == 0)) {
                                // For example, with a total of 45, 40 products held and page 2
                                // coming back empty, pageIndex drops to 0 and loading restarts
                                // from the first page.
                                pageIndex = 0;
                                loadProductPage();
                                return;
                            } else {
                                productMap.setParameter(removeMap);
                                // Only teachers and assistants take the count from the server
                                // total. Other users get productCount from shelf-change broadcasts
                                // instead.
                                if (object.getTotal() != productCount.getParameter() && getLPSDKContext().isTeacherOrAssistant()) {
                                    productCount.setParameter(object.getTotal());
                                }
                                // With a total of 45, hasMorePages is true after 20 products are
                                // held and false once all 45 are held.
                                hasMorePages = removeMap.size() < object.getTotal();
                                pageIndex++;
                            }

                            // The single-reply request is disposed once it has been handled. It
                            // stays in compositeDisposable until the next loadProductPage removes
                            // it.
                            productRequestDisposable.dispose();
                        },
                        throwable -> LPLogger.d(LOG_TAG, "loadProductPage failed: " + throwable.getMessage())
                );
        // Registered here so the next loadProductPage call can find and remove it.
        compositeDisposable.add(productRequestDisposable);
    }

    public LPLiveShowViewModel(LPSDKContext LPSDKContext) {
        super(LPSDKContext);
        // Starting here means subscriptions, the first product page and the gift list request all
        // begin at construction.
        start();
    }

    /**
     * Every like and gift request carries message_type plus the current user serialized as a JSON
     * object under "user".
     */
    public final JsonObject buildRequest(String message_type) {
        JsonObject object = new JsonObject();
        object.addProperty(MESSAGE_TYPE_KEY, message_type);
        object.add("user", LPJsonUtils.toJsonObject(getLPSDKContext().getCurrentUser()));
        return object;
    }

    /**
     * Iterates over a copy of the given map. Teachers and assistants get every product, and other
     * users get only on-shelf products, both in map order.
     */
    public final List<LPLiveProductModel> filterVisibleProducts(Map<String, LPLiveProductModel> productMap) {
        Map<String, LPLiveProductModel> treeMap = new LinkedHashMap<>(productMap);
        List<LPLiveProductModel> productModels = new ArrayList<>();
        if (getLPSDKContext().isTeacherOrAssistant()) {
            productModels.addAll(treeMap.values());
        } else {
            for (Map.Entry<String, LPLiveProductModel> entry : treeMap.entrySet()) {
                if (entry.getValue().isOnShelf()) {
                    productModels.add(entry.getValue());
                }
            }
        }

        return productModels;
    }

    @Override
    public void start() {
        // gift
        giftSendSubject = PublishSubject.create();
        // Each start() call restarts paging from the first page.
        pageIndex = 0;
        loadProductPage();

        // 只监听点赞的次数更新 ，单独点赞不做监听
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfLiveLikeChange().subscribe(liveLikeModel -> {

            // Uses the server's running total, so likes sent by every user are counted.
            likeCount.setParameter(liveLikeModel.getTotalCount());

        }));

        // 礼物发送响应
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfLiveGiftSendRes().subscribe(liveGiftSendResultModel -> {

            // A non-zero result means the send was rejected, so nothing is counted or emitted.
            if (liveGiftSendResultModel.getResult() != 0) {
                LPLogger.d(LOG_TAG, "getObservableOfLiveGiftChange 礼物无效，result = " + liveGiftSendResultModel.getResult());
                return;
            }

            // The current map is changed in place and then passed back to setParameter.
            Map<Integer, LPLiveGiftModel> removeMap = giftMap.getParameter();
            if (liveGiftSendResultModel.getGiftModel() == null) {
                LPLogger.d(LOG_TAG, "getObservableOfLiveGiftChange, giftModel == null");
                return;
            }
            // A known gift id adds to its count: 3 held plus a send of 2 gives 5. An unknown id
            // stores the result's model as it is.
            LPLiveGiftModel giftModel = removeMap.get(liveGiftSendResultModel.getGiftModel().getGiftId());
            if (giftModel == null) {
                removeMap.put(liveGiftSendResultModel.getGiftModel().getGiftId(), liveGiftSendResultModel.getGiftModel());
            } else {
                giftModel.setCount(giftModel.getCount() + liveGiftSendResultModel.getGiftModel().getCount());
            }
            giftMap.setParameter(removeMap);

            List<LPLiveGiftModel> list = new ArrayList<>();

            // Emits one model built from the send result, so the sender sees their own gift.
            // Broadcast copies from the same user are filtered out in the next subscription.
            list.add(new LPLiveGiftModel(liveGiftSendResultModel));
            giftSendSubject.onNext(list);
        }));

        // 礼物广播
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfGiftBroadcast()
                .filter(liveGiftBroadcastModel -> liveGiftBroadcastModel.getGiftList() != null)
                .subscribe(liveGiftBroadcastModel -> {

                    List<LPLiveGiftModel> list = new ArrayList<>();
                    for (LPLiveGiftModel giftModel : new ArrayList<>(liveGiftBroadcastModel.getGiftList())) {
                        // Gifts whose userId matches the current user are dropped because the send
                        // response above already emitted them. An empty result is not emitted.
                        if (!getLPSDKContext().getCurrentUser().userId.equals(giftModel.getUserId())) {
                            list.add(giftModel);
                        }
                    }
                    if (list.size() > 0) {
                        giftSendSubject.onNext(list);
                    }
                }));

        // 获取礼物列表返回
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservableOfLiveGiftAllRes().subscribe(liveGiftAllModel -> {

            // Merges the reply into a copy of the current map, so ids missing from the reply keep
            // their counted entries.
            Map<Integer, LPLiveGiftModel> removeMap = new HashMap<>(giftMap.getParameter());

            if (liveGiftAllModel.getGiftList() != null) {
                for (int i = 0; i < liveGiftAllModel.getGiftList().size(); i++) {
                    removeMap.put(liveGiftAllModel.getGiftList().get(i).getGiftId(), liveGiftAllModel.getGiftList().get(i));
                }
            }
            giftMap.setParameter(removeMap);
        }));

        // 请求获取老师礼物列表
        requestTeacherGiftList();

        // 接收商品上架监听
        compositeDisposable.add(getLPSDKContext()
                .getGlobalVM()
                .getPublishSubjectForBroadcastCacheRev()
                .mergeWith(getLPSDKContext().getGlobalVM().getPublishSubjectForBroadcastRev())
                .filter(broadcastModel -> {
                    // Only shelf-change keys pass. Cached and live broadcasts are merged, so a
                    // shelf state set before joining is applied as well.
                    return PRODUCT_SHELF_CHANGE.equals(broadcastModel.key);
                })
                .filter(broadcastModel -> {
                    // The value may come as a JSON string or as a JSON structure, and either form
                    // is dropped when its text is empty.
                    if (broadcastModel.value instanceof JsonPrimitive) {
                        return !TextUtils.isEmpty(((JsonPrimitive) broadcastModel.value).getAsString());
                    } else {
                        return !TextUtils.isEmpty(LPJsonUtils.toJsonObject(broadcastModel.value).toString());
                    }
                })
                .map(broadcastModel -> {
                    // A string value is parsed as JSON text, and any other value is converted to a
                    // JSON object first.
                    if (broadcastModel.value instanceof JsonPrimitive) {
                        String valueStr = ((JsonPrimitive) broadcastModel.value).getAsString();
                        return LPJsonUtils.parseString(valueStr, LPResShelfUpdateModel.class);
                    } else {
                        return LPJsonUtils.parseJsonObject(LPJsonUtils.toJsonObject(broadcastModel.value), LPResShelfUpdateModel.class);
                    }
                })
                .subscribe(lpResShelfUpdateModel -> {

                    Map<String, LPLiveProductModel> removeMap = productMap.getParameter();
                    String[] shelfIds;
                    // A broadcast without shelf ids leaves every flag and pendingShelfIds
                    // unchanged.
                    if ((shelfIds = lpResShelfUpdateModel.getShelfIds()) == null) {
                        return;
                    }
                    // Clears every product before setting the listed ones, because the broadcast
                    // is treated as the complete on-shelf set rather than a change list.
                    for (Map.Entry<String, LPLiveProductModel> entry : removeMap.entrySet()) {
                        entry.getValue().setOnShelf(false);
                    }
                    // Pending ids are rebuilt from this broadcast alone. An id whose product is
                    // not loaded yet waits for loadProductPage.
                    pendingShelfIds.clear();
                    for (String id : shelfIds) {
                        LPLiveProductModel liveProductModel = removeMap.get(id);
                        if (liveProductModel != null) {
                            liveProductModel.setOnShelf(true);
                        } else {
                            pendingShelfIds.add(id);
                        }
                    }
                    if (!getLPSDKContext().isTeacherOrAssistant()) {
                        // For example, a student who receives ids {a, b, c} gets productCount 3
                        // even if only product a is loaded.
                        productCount.setParameter(shelfIds.length);
                    }
                    productMap.setParameter(removeMap);

                }));
        // Requested after the listener above is subscribed, so the cached reply has a subscriber
        // when it arrives.
        getLPSDKContext().getGlobalVM().requestBroadcastCache(PRODUCT_SHELF_CHANGE);

        // 卖课更新监听
        compositeDisposable.add(getLPSDKContext()
                .getGlobalVM()
                .getObservableOfSellUpdate()
                .subscribe(b -> {
                    // A sell update reloads from page 0, which replaces the whole product map.
                    pageIndex = 0;
                    loadProductPage();
                }));
    }

    @Override
    public void destroy() {
        super.destroy();
        // Completing the subject ends every getObservableOfSendGift subscriber. Pending shelf ids
        // are dropped as well.
        giftSendSubject.onComplete();
        pendingShelfIds.clear();
    }

    @Override
    public void requestNextPage() {
        // No request is made until a published page has shown that more products remain.
        if (!hasMorePages) {
            return;
        }

        loadProductPage();
    }

    @Override
    public void refreshProductList() {
        pageIndex = 0;
        loadProductPage();
    }

    @Override
    public Observable<List<LPLiveProductModel>> getObservableOfSellProducts() {
        // Each productMap change is mapped through filterVisibleProducts, so subscribers get the
        // list filtered by role rather than the raw map.
        return productMap.newObservableOfParameterChanged().toObservable()
                .map(this::filterVisibleProducts);
    }

    @Override
    public List<LPLiveProductModel> getSellProductsAll() {
        return filterVisibleProducts(productMap.getParameter());
    }

    @Override
    public void requestChangeShelfState(String shelfId, boolean shelfState) {
        // Only teachers and assistants may change shelf state, and other users return silently.
        if (!getLPSDKContext().isTeacherOrAssistant()) {
            return;
        }

        // Builds the full on-shelf id list after the change, since receivers clear every flag and
        // apply only the listed ids. For example, with {a, b} on shelf, putting c on sends a, b
        // and c in map order, and taking b off sends only a.
        Map<String, LPLiveProductModel> removeMap = new HashMap<>(productMap.getParameter());
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, LPLiveProductModel> entry : removeMap.entrySet()) {

            if (shelfState) {
                if (entry.getValue().isOnShelf() || shelfId.equals(entry.getKey())) {
                    list.add(entry.getKey());
                }
            } else {
                if (entry.getValue().isOnShelf() && !shelfId.equals(entry.getKey())) {
                    list.add(entry.getKey());
                }
            }
        }
        // Pending ids count as on shelf, so products not yet loaded keep their state. Ids already
        // listed are skipped.
        for (String id : pendingShelfIds) {
            if (!list.contains(id) && (shelfState || !shelfId.equals(id))) {
                list.add(id);
            }
        }
        // Covers a shelfId that is neither loaded nor pending.
        if (shelfState && !list.contains(shelfId)) {
            list.add(shelfId);
        }
        String[] productIds = new String[list.size()];
        for (int i = 0; i < productIds.length; i++) {
            productIds[i] = list.get(i);
        }

        // Sends the full list with a change flag (1 for on, 0 for off) and the changed id. Local
        // flags are not changed here, only when a shelf-change broadcast is handled in start().
        getLPSDKContext().getGlobalVM().sendBroadCast(PRODUCT_SHELF_CHANGE, new LPResShelfUpdateModel(productIds, shelfState ? 1 : 0, shelfId), true);
    }

    /* *********************************************** 商品相关 ***********************************************/
    @Override
    public int getProductCount() {
        return productCount.getParameter();
    }

    @Override
    public Observable<Integer> getObservableOfProductCount() {
        return productCount.newObservableOfParameterChanged().toObservable();
    }

    // --------------- like ---------------
    @Override
    public void requestLiveLikeCount() {
        JsonObject object = buildRequest(LIVE_LIKE_COUNT_REQ);
        getLPSDKContext().getRoomServer().sendRequest(object);
    }

    @Override
    public void requestSendLiveLike(int like_count) {
        if (like_count <= 0) {// 点赞数必须大于0
            return;
        }
        JsonObject object = buildRequest(LIVE_LIKE_REQ);
        // like_count is added beside message_type and user.
        object.addProperty("like_count", like_count);
        getLPSDKContext().getRoomServer().sendRequest(object);
    }

    @Override
    public Observable<Integer> getObservableOfLiveLikeCountChange() {
        return likeCount.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public int getLiveLikeCount() {
        return likeCount.getParameter();
    }
    // --------------- like ---------------

    // --------------- gift ---------------
    @Override
    public void requestSendGift(LPLiveGiftModel giftModel) {
        // Null gifts and non-positive counts are not sent.
        if (giftModel == null || giftModel.getCount() <= 0) {
            return;
        }
        JsonObject object = buildRequest(LIVE_GIFT_REQ);
        object.add("gift", LPJsonUtils.toJsonObject(giftModel));
        getLPSDKContext().getRoomServer().sendRequest(object);
    }

    @Override
    public Observable<List<LPLiveGiftModel>> getObservableOfSendGift() {
        // Returns the subject itself, so callers receive both their own accepted sends and other
        // users' broadcasts.
        return giftSendSubject;
    }

    @Override
    public Observable<Map<Integer, LPLiveGiftModel>> getObservableOfGiftChange() {
        return giftMap.newObservableOfParameterChanged().toObservable();
    }

    @Override
    public Map<Integer, LPLiveGiftModel> getGiftAll() {
        // Returns a new map, but the gift models inside it are the same objects held by giftMap.
        return new HashMap<>(giftMap.getParameter());
    }
    // --------------- gift ---------------
}
