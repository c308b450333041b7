/*
 * Relays whiteboard shape traffic between the room server and local drawing receivers. The
 * constructor registers an optional receiver and calls start. start subscribes to the server's
 * add/delete, full-page, update, laser and append streams, moves each onto the Android main
 * thread, prefixes docId with "s_" when the message type starts with "s_", and passes the model to
 * every registered receiver. The request methods stamp the current user's name on added or
 * appended shapes and forward models to the room server. destroy disposes all five subscriptions
 * and the laser timer and clears the listeners, so no callbacks follow it.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.DocListVM;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LPShapeViewModel extends LPBaseViewModel implements ShapeVM {

    /**
     * Handles for the five server subscriptions created in start; destroy disposes each of them.
     */
    private Disposable wbShapeAllSubscription, wbShapeUpdateSubscription, wbShapeLaserSubscription,
            wbShapeAddAndDelSubscription, wbShapeAppendSubscription;
    /**
     * Pending removal of a remote laser pointer, replaced on each laser message so the pointer
     * vanishes 3 seconds after the latest one.
     */
    private Disposable laserTimer;

    /**
     * Receivers are notified in insertion order; the list does not reject duplicates, so a
     * receiver added twice gets every event twice.
     */
    private List<LPShapeReceiverListener> shapeReceivers;
    /**
     * When set, laser messages go only to this listener, and neither the broadcast nor the removal
     * timer is used.
     */
    private LPShapeReceiverListener laserShapeListener;
    /**
     * Read only by the no-argument eraseAllShape to find the current document and page.
     */
    private DocListVM docListViewModel;


    /**
     * A null listener is skipped; the receiver list must exist before start runs because every
     * callback iterates it.
     */
    public LPShapeViewModel(LPSDKContext lpsdkContext, DocListVM docListVM, LPShapeReceiverListener lpShapeReceiverListener) {
        super(lpsdkContext);

        shapeReceivers = new ArrayList<>();
        if (lpShapeReceiverListener != null) {
            shapeReceivers.add(lpShapeReceiverListener);
        }

        this.docListViewModel = docListVM;

        start();
    }

    public void start() {
        // The delete stream is cast to the shared base type so it can be merged with the add
        // stream into one Flowable.
        Flowable<LPResRoomModel> shapeDelFlow = getLPSDKContext().getRoomServer()
                .getObservableOfShapeDel().map(lpResRoomModel -> (LPResRoomModel) lpResRoomModel);

        wbShapeAddAndDelSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeAdd()
                .map(s -> (LPResRoomModel) s)
                .mergeWith(shapeDelFlow)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(resRoomModel -> {
                    // The merged stream carries both kinds of message, so the type string picks
                    // the branch; any other type is ignored.
                    if ("shape_add".equals(resRoomModel.getMessageType()) || "s_shape_add".equals(resRoomModel.getMessageType())) {
                        LPResRoomShapeSingleModel info = (LPResRoomShapeSingleModel) resRoomModel;
                        // Keeps shapes from "s_" messages apart from shapes on the same plain
                        // docId: type "s_shape_add" with docId "12" yields docId "s_12".
                        if (info.getMessageType().startsWith("s_")) {
                            info.docId = "s_" + info.docId;
                        }
                        for (LPShapeReceiverListener listener : shapeReceivers) {
                            listener.updateShapeInfo(info);
                        }
                    } else if ("shape_del".equals(resRoomModel.getMessageType()) || "s_shape_del".equals(resRoomModel.getMessageType())) {
                        LPResRoomShapeDelModel delModel = (LPResRoomShapeDelModel) resRoomModel;
                        if (delModel.getMessageType().startsWith("s_")) {
                            delModel.docId = "s_" + delModel.docId;
                        }
                        // TextUtils.isEmpty treats null and "" alike; an empty shapeId means clear
                        // the whole page, which is what the eraseAllShape methods send.
                        if (TextUtils.isEmpty(delModel.shapeId)) {
                            for (LPShapeReceiverListener listener : shapeReceivers) {
                                listener.deleteAllShape(delModel);
                            }
                        } else {
                            for (LPShapeReceiverListener listener : shapeReceivers) {
                                listener.deleteShape(delModel);
                            }
                        }
                    }
                });

        // A complete set of shapes for a page goes to drawAllShape, after the same "s_" docId
        // prefixing.
        wbShapeAllSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeAll()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
                    if (model.getMessageType().startsWith("s_")) {
                        model.docId = "s_" + model.docId;
                    }
                    for (LPShapeReceiverListener listener : shapeReceivers) {
                        listener.drawAllShape(model);
                    }
                });

        wbShapeUpdateSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeUpdate()
                .filter(model -> {
                    // Runs before observeOn. Updates from other users always pass. The user's own
                    // updates pass only as a single Text shape: an own update with two shapes, or
                    // one non-text shape, is dropped.
                    if (!model.userId.equals(getLPSDKContext().getCurrentUser().getUserId())
                            || (model.shapeList != null && model.shapeList.size() == 1 &&
                            model.shapeList.get(0).name == LPConstants.ShapeType.Text)) {//文本更新消息需要来自自己的
                        return true;
                    } else {
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {

                    if (model.getMessageType().startsWith("s_")) {
                        model.docId = "s_" + model.docId;
                    }
                    // A null or empty shapeList is not forwarded, so updateShape always receives
                    // at least one shape.
                    if (model.shapeList != null && model.shapeList.size() > 0) {
                        for (LPShapeReceiverListener listener : shapeReceivers) {
                            listener.updateShape(model);
                        }
                    }
                });

        wbShapeLaserSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeLaser()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(laserModel -> {
                    if (laserModel.getMessageType().startsWith("s_")) {
                        laserModel.docId = "s_" + laserModel.docId;
                    }
                    // The user's own laser echoes are dropped. The docId prefix is applied first
                    // but has no effect on them.
                    if (getLPSDKContext().getCurrentUser().getUserId().equals(laserModel.userId)) {
                        return;
                    }
                    // The shape is changed in place and given the fixed id "laser", the id the
                    // delayed delete below targets. A Doodle is shown as Mouse.
                    LPShapeModel shape = laserModel.shape;
                    shape.id = "laser";
                    shape.number = "laser_shape";
                    if (shape.name == LPConstants.ShapeType.Doodle) {
                        shape.name = LPConstants.ShapeType.Mouse;
                    }
                    // With a dedicated laser listener, the single-shape model is forwarded as is,
                    // and no timer or receiver broadcast happens.
                    if (laserShapeListener != null) {
                        laserShapeListener.updateShapeInfo(laserModel);
                    } else {
                        // Cancelling the previous timer means only the latest message schedules
                        // removal: messages at 0 s and 2 s give one removal at 5 s.
                        LPRxUtils.dispose(laserTimer);
                        // Captured after the prefix step, so the removal targets the same docId
                        // the receivers drew on.
                        final String docId = laserModel.docId;
                        final int page = laserModel.page;
                        // Observable.timer emits on a background scheduler; observeOn returns the
                        // deleteShape calls to the main thread like every other callback.
                        laserTimer = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                            LPResRoomShapeDelModel delModel = new LPResRoomShapeDelModel();
                            delModel.docId = docId;
                            delModel.page = page;
                            delModel.shapeId = "laser";
                            for (LPShapeReceiverListener listener : shapeReceivers) {
                                listener.deleteShape(delModel);
                            }
                        });

                        // The laser shape is wrapped in a one-element multiple model so receivers
                        // handle it through updateShape.
                        LPResRoomShapeMultipleModel info = new LPResRoomShapeMultipleModel();
                        info.docId = laserModel.docId;
                        info.page = laserModel.page;
                        (info.shapeList = new ArrayList<>()).add(laserModel.shape);
                        for (LPShapeReceiverListener listener : shapeReceivers) {
                            listener.updateShape(info);
                        }
                    }
                });
        // Appended shape data goes to appendShape, after the same "s_" docId prefixing.
        wbShapeAppendSubscription = getLPSDKContext().getRoomServer().getObservableOfShapeAppend()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(model -> {
                    if (model.getMessageType().startsWith("s_")) {
                        model.docId = "s_" + model.docId;
                    }
                    for (LPShapeReceiverListener listener : shapeReceivers) {
                        listener.appendShape(model);
                    }
                });
    }

    /**
     * A null shape is a no-op; otherwise the current user's name is written onto the outgoing
     * shape.
     */
    private void addShapeUser(LPShapeModel shapeUpdateModel) {
        if (shapeUpdateModel == null) {
            return;
        }
        shapeUpdateModel.userName = getLPSDKContext().getCurrentUser().name;
    }

    /**
     * A null listener is ignored, and there is no duplicate check.
     */
    public void addShapeReceiver(LPShapeReceiverListener lpShapeReceiverListener) {
        if (shapeReceivers != null && lpShapeReceiverListener != null) {
            shapeReceivers.add(lpShapeReceiverListener);
        }
    }

    /**
     * List.remove drops only the first matching occurrence.
     */
    public void removeShapeReceiver(LPShapeReceiverListener lpShapeReceiverListener) {
        if (shapeReceivers != null) {
            shapeReceivers.remove(lpShapeReceiverListener);
        }
    }

    /**
     * The listener is removed from the broadcast list so it stops receiving the general shape
     * events. Passing null clears the dedicated listener and restores the broadcast-and-timer path
     * for laser messages.
     */
    public void setLaserShapeListener(LPShapeReceiverListener lpShapeReceiverListener) {
        this.laserShapeListener = lpShapeReceiverListener;
        removeShapeReceiver(laserShapeListener);
    }

    @Override
    public void destroy() {
        // Disposing the laser timer prevents a queued deleteShape from firing on receivers after
        // teardown.
        super.destroy();
        LPRxUtils.dispose(wbShapeAllSubscription);
        LPRxUtils.dispose(wbShapeUpdateSubscription);
        LPRxUtils.dispose(wbShapeAppendSubscription);
        LPRxUtils.dispose(wbShapeLaserSubscription);
        LPRxUtils.dispose(wbShapeAddAndDelSubscription);
        LPRxUtils.dispose(laserTimer);
        // Receivers and the laser listener are released so no further callbacks can reach them.
        shapeReceivers.clear();
        laserShapeListener = null;
    }

    @Override
    public void requestPageAllShape(String docId, int page) {
        // Asks the server for every shape on a page; the result comes back through the full-page
        // subscription.
        getLPSDKContext().getRoomServer().requestShapeAll(docId, page);
    }

    @Override
    public void requestPageAllShape(String docId, int page, String userId, boolean isSubDoc) {
        getLPSDKContext().getRoomServer().requestShapeAll(docId, page, userId, isSubDoc);
    }

    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel shapeUpdateModel, int shapeId) {
        // shapeUpdateModel must be non-null because its shape is read; the user name is stamped
        // before sending.
        addShapeUser(shapeUpdateModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAdd(shapeUpdateModel, shapeId);
    }

    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel shapeUpdateModel, int shapeId, boolean isSubDoc) {
        // Same stamping as above, with isSubDoc passed through to the server.
        addShapeUser(shapeUpdateModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAdd(shapeUpdateModel, shapeId, isSubDoc);
    }

    @Override
    public void requestShapeAppend(LPResRoomShapeSingleModel shapeUpdateModel) {
        // Appends also carry the current user's name.
        addShapeUser(shapeUpdateModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAppendAdd(shapeUpdateModel);
    }

    @Override
    public void requestShapeAppend(LPResRoomShapeSingleModel shapeUpdateModel, boolean isSubDoc) {
        // Same stamping as above, with isSubDoc passed through to the server.
        addShapeUser(shapeUpdateModel.shape);
        getLPSDKContext().getRoomServer().requestShapeAppendAdd(shapeUpdateModel, isSubDoc);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeMultipleModel shapeUpdateModel) {
        // Update requests are forwarded without stamping a user name.
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeUpdateModel);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeMultipleModel shapeUpdateModel, boolean isSubDoc) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeUpdateModel, isSubDoc);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeSingleModel shapeUpdateModel) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeUpdateModel);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeSingleModel shapeUpdateModel, boolean isSubDoc) {
        getLPSDKContext().getRoomServer().requestShapeUpdate(shapeUpdateModel, isSubDoc);
    }

    @Override
    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel shapeUpdateModel) {
        // Laser updates are forwarded without stamping a user name; echoes of the user's own laser
        // are dropped on receipt.
        getLPSDKContext().getRoomServer().requestShapeLaserUpdate(shapeUpdateModel);
    }

    @Override
    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel shapeUpdateModel, boolean isSubDoc) {
        getLPSDKContext().getRoomServer().requestShapeLaserUpdate(shapeUpdateModel, isSubDoc);
    }

    public int getDoodlePointsEncodeType() {
        // Reads the doodle point encoding type from the room's feature configuration.
        return getLPSDKContext().getFeatureConfig().getDoodlePointsEncodeType();
    }

    /**
     * 擦除文档上全部图形
     */
    @Override
    @Deprecated
    public void eraseAllShape() {
        LPResRoomShapeDelModel lpResRoomShapeDelModel = new LPResRoomShapeDelModel();
        // Requires a non-empty document list and an in-range page index. The entry at
        // getDocPageIndex supplies both the docId and the page number.
        lpResRoomShapeDelModel.docId = docListViewModel.getDocList().get(docListViewModel.getDocPageIndex()).docId;
        lpResRoomShapeDelModel.page = docListViewModel.getDocList().get(docListViewModel.getDocPageIndex()).index;
        // An empty shapeId asks the server to clear every shape on that page.
        lpResRoomShapeDelModel.shapeId = "";
        getLPSDKContext().getRoomServer().requestShapeDel(lpResRoomShapeDelModel);
    }

    /**
     * 擦除指定文档上全部图形
     */
    @Override
    @Deprecated
    public void eraseAllShape(String currentDocId, int currentDocIndex) {
        LPResRoomShapeDelModel lpResRoomShapeDelModel = new LPResRoomShapeDelModel();
        lpResRoomShapeDelModel.docId = currentDocId;
        lpResRoomShapeDelModel.page = currentDocIndex;
        lpResRoomShapeDelModel.shapeId = "";
        getLPSDKContext().getRoomServer().requestShapeDel(lpResRoomShapeDelModel);
    }

    @Deprecated
    @Override
    public void eraseShapes(String docId, int page, String shapIds) {
        LPResRoomShapeDelModel lpResRoomShapeDelModel = new LPResRoomShapeDelModel();
        lpResRoomShapeDelModel.docId = docId;
        lpResRoomShapeDelModel.page = page;
        // The given id string is sent unchanged as shapeId.
        lpResRoomShapeDelModel.shapeId = shapIds;
        getLPSDKContext().getRoomServer().requestShapeDel(lpResRoomShapeDelModel);
    }

    @Override
    public void eraseShape(LPResRoomShapeDelModel model, boolean isSubDoc) {
        // The caller's model is forwarded unchanged.
        getLPSDKContext().getRoomServer().requestShapeDel(model, isSubDoc);
    }

    @Override
    public void eraseAllShape(LPResRoomShapeDelModel model, boolean isSubDoc) {
        // Overwrites shapeId on the caller's own model, turning any delete into a clear-all for
        // that page.
        model.shapeId = "";
        getLPSDKContext().getRoomServer().requestShapeDel(model, isSubDoc);
    }

}
