/*
 * Parses the JSON messages posted by the animated-slide web page and dispatches them on their name
 * field. Page, size and records events go straight to the view. rs_send requests are either
 * answered from local room state or forwarded to the room server. ms_send server-info requests are
 * answered with the master info. Every answer is wrapped in LPAnimPPTJSWrapperModel and sent
 * through view.callJS. User-activity and document answers need an LPAnimPPTReceivePresenter set
 * through setPPTPresenter first. setPreviewDoc turns on a mode that resets positions to the start
 * and stops forwarding. After destroy, any callback that reaches the view or the room fails on the
 * null fields and ends in the catch block.
 */
package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTBaseModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;

import org.json.JSONObject;

public class LPAnimPPTPresenter implements LPAnimPPTContract.Presenter {
    private final String TAG = getClass().getSimpleName();

    private LiveRoomImpl liveRoom;

    private LPAnimPPTContract.View view;

    private boolean isPreview;

    private LPAnimPPTReceivePresenter pptReceivePresenter;

    /**
     * The cast requires the room passed in to be a LiveRoomImpl; any other LiveRoom implementation
     * throws ClassCastException here.
     */
    public LPAnimPPTPresenter(LPAnimPPTContract.View view, LiveRoom liveRoom) {
        this.view = view;
        this.liveRoom = (LiveRoomImpl) liveRoom;
    }

    @Override
    public void start() {
        subscribeObservables();
    }

    private void subscribeObservables() {
    }

    @Override
    public void onPageSize(int width, int height) {

    }

    /**
     * These values are matched against the name field of each page message; RS_RECEIVE and
     * MS_RECEIVE name the replies sent back.
     */
    private static final String PAGE_CHANGE_END = "page_change_end";
    private static final String PAGE_CHANGE_START = "page_change_start";
    private static final String H5_RECORDS_ALL_REQ = "h5_records_all_req";
    private static final String MAX_PAGE_CHANGE = "max_page_change";
    private static final String SIZE_CHANGE = "size_change";
    private static final String PAGE_COUNT_CHANGE = "page_count_change";
    private static final String RS_SEND = "rs_send";
    private static final String RS_RECEIVE = "rs_receive";
    private static final String MS_SEND = "ms_send";
    private static final String MS_RECEIVE = "ms_receive";

    /**
     * Any malformed JSON, missing key or wrong value type throws inside the try. The exception is
     * printed and the message is dropped, so a bad message never reaches the caller.
     */
    @Override
    public void onJSCallBack(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            String name = jsonObject.getString("name");
            // Log messages are only logged, but each one also reports the classroom as connected
            // to the view. The method returns before the full model parse.
            if ("log".equals(name)) {
                LPLogger.d("AnimPPT", message);
                view.onClassRoomConnect();
                return;
            }
            LPAnimPPTBaseModel baseModel = LPJsonUtils.parseString(message, LPAnimPPTBaseModel.class);
            // isRelativePage is true only when the key exists and its value is exactly 1; for
            // example, 0 or 2 both give false. It is read before the switch, but only SIZE_CHANGE
            // passes it on.
            boolean isRelativePage = false;
            if (baseModel.data.get("use_relative_page") != null) {
                isRelativePage = baseModel.data.get("use_relative_page").getAsInt() == 1;
            }
            switch (baseModel.name) {

                case PAGE_CHANGE_START:
                    // A missing is_step_change key makes get return null, and the chained call
                    // then throws into the catch block.
                    view.onPageChangeStart(baseModel.data.get("is_step_change").getAsBoolean());
                    break;
                case PAGE_CHANGE_END:
                    LPAnimPPTPageChangeEndModel pptPageChangeEndModel = LPJsonUtils.parseJsonObject(baseModel.data, LPAnimPPTPageChangeEndModel.class);
                    view.onPageChangeFinish(pptPageChangeEndModel);
                    break;
                case PAGE_COUNT_CHANGE:
                    view.onPageCountChange(baseModel.data.get("doc_id").getAsString(), baseModel.data.get("page_count").getAsInt());
                    break;
                case MAX_PAGE_CHANGE:
                    break;
                case SIZE_CHANGE:
                    view.onPageSize(baseModel.data.get("width").getAsInt(), baseModel.data.get("height").getAsInt(), isRelativePage);
                    break;
                case H5_RECORDS_ALL_REQ:
                    view.onRecordsAllReq();
                    break;

                // The order of the branches matters. The three *_req answers come before the
                // isPreview check, so they are still answered in preview; every other rs_send type
                // is dropped in preview.
                case RS_SEND:
                    String messageType = baseModel.data.get("message_type").getAsString();
                    if ("login_req".equals(messageType)) {
                        LPAnimPPTJSWrapperModel wrapTypeModel = new LPAnimPPTJSWrapperModel();
                        wrapTypeModel.name = RS_RECEIVE;
                        // A login request is answered from the room's login model without any
                        // server round trip.
                        wrapTypeModel.data = LPJsonUtils.toJsonObject(liveRoom.getRoomLoginModel());
                        view.callJS(LPJsonUtils.toString(wrapTypeModel), false);
                    } else if ("user_active_req".equals(messageType)) {
                        // Without a receive presenter there is no cache to answer from, so the
                        // request is ignored and the switch is left by returning.
                        if (pptReceivePresenter == null) {
                            return;
                        }
                        LPAnimPPTJSWrapperModel wrapTypeModel = new LPAnimPPTJSWrapperModel();
                        wrapTypeModel.name = RS_RECEIVE;
                        // The reply is the raw user_active_res string that the receive presenter
                        // cached from earlier room traffic.
                        wrapTypeModel.data = LPJsonUtils.toJsonObject(pptReceivePresenter.getCache().get("user_active_res"));
                        view.callJS(LPJsonUtils.toString(wrapTypeModel), false);
                    } else if ("doc_all_req".equals(messageType)) {
                        if (pptReceivePresenter == null) {
                            return;
                        }
                        LPAnimPPTJSWrapperModel wrapTypeModel = new LPAnimPPTJSWrapperModel();
                        wrapTypeModel.name = RS_RECEIVE;
                        // Fills in the url and urlPrefix of the whiteboard document with id "0"
                        // before the model is serialized. It does nothing until
                        // setWhiteboardPageInfo has been called.
                        pptReceivePresenter.convertPageInfo(pptReceivePresenter.getDocAllModel().docList);

                        // Preview always starts from the first page
                        if (isPreview){
                            // This mutates the receive presenter's shared model in place. For
                            // example, a document at page 5, step 2 is sent as page 0, step 0, and
                            // later reads of getDocAllModel also see zeros.
                            LPResRoomDocAllModel docAllModel = pptReceivePresenter.getDocAllModel();
                            docAllModel.page = 0;
                            docAllModel.step = 0;
                            for (LPDocumentModel docAll : docAllModel.docList) {
                                docAll.extraModel.page = 0;
                                docAll.extraModel.step = 0;
                            }
                        }

                        wrapTypeModel.data = LPJsonUtils.toJsonObject(pptReceivePresenter.getDocAllModel());
                        view.callJS(LPJsonUtils.toString(wrapTypeModel), false);

                        // The classroom counts as having its data only after the document list has
                        // been sent to the page.
                        view.onClassRoomReceiveData();
                    } else if (isPreview) {
                        return;
                    } else if ("page_change_trigger".equals(messageType) && !(liveRoom.getDocListVM().isEnableChangePPTPage())) {
                        AliYunLogHelper.getInstance().addDebugLog("动态ppt转发page_change_trigger, 但是没有权限，拒绝转发。");
                    } else {
                        // Everything else is sent on unchanged to the room server as the raw data
                        // JSON; replies come back through LPAnimPPTReceivePresenter.
                        liveRoom.sendJSCommonRoomRequest(baseModel.data.toString());
                    }
                    break;

                case MS_SEND:
                    // Only server_info_req is answered; any other ms_send type is ignored.
                    if ("server_info_req".equals(baseModel.data.get("message_type").getAsString())) {
                        LPAnimPPTJSWrapperModel wrapTypeModel = new LPAnimPPTJSWrapperModel();
                        wrapTypeModel.name = MS_RECEIVE;
                        wrapTypeModel.data = LPJsonUtils.toJsonObject(liveRoom.getMasterInfo());
                        view.callJS(LPJsonUtils.toString(wrapTypeModel), false);
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the references so the presenter no longer holds the view or the room; the object is
     * not meant to be started again.
     */
    @Override
    public void destroy() {
        pptReceivePresenter = null;
        liveRoom = null;
        view = null;
    }

    @Override
    public void setPPTPresenter(LPAnimPPTReceivePresenter pptReceivePresenter) {
        this.pptReceivePresenter = pptReceivePresenter;
    }

    /**
     * Must be set before the page's doc_all_req arrives, or the positions are not reset to the
     * start.
     */
    @Override
    public void setPreviewDoc(boolean isPreview) {
        this.isPreview = isPreview;
    }
}
