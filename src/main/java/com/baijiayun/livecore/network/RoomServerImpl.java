/*
 * Implements the room signalling client on top of the websocket base class LPWSServer: each
 * request method builds a JSON object tagged with a "message_type" and passes it to sendRequest,
 * which merges extraParams into it and hands the text to sendRawMessage and then the websocket
 * client. Inbound text arrives in onMessage. There it is either passed straight to
 * dispatchResponse or, in buffered mode, held in pendingMessages and released by a 150 ms drain
 * timer once it is bufferDelay seconds old. dispatchResponse looks up the listener registered for
 * the message type, parses the payload into that listener's model class and feeds the lazily built
 * observables that the getObservableOf* methods cache in fields. bufferDelay stays zero until
 * applyPartnerConfig runs, and it follows the player's link types only after bindPlayerLinkType. A
 * heartbeat timer runs only while the socket is Connected, and disconnect completes the subjects
 * and disposes every subscription.
 */
package com.baijiayun.livecore.network;

import android.text.TextUtils;

import com.baijiahulian.common.networkv2_ws.BJMessageBody;
import com.baijiahulian.common.networkv2_ws.BJWebSocketClient;
import com.baijiayun.livecore.EventNames;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.IDebugSignallingListener;
import com.baijiayun.livecore.models.LPAnswerEndModel;
import com.baijiayun.livecore.models.LPAnswerModel;
import com.baijiayun.livecore.models.LPAttentionAlertModel;
import com.baijiayun.livecore.models.LPAttentionEndModel;
import com.baijiayun.livecore.models.LPAwardAllRecord;
import com.baijiayun.livecore.models.LPAwardUserInfo;
import com.baijiayun.livecore.models.LPCloudRecordModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPGroupAwardModel;
import com.baijiayun.livecore.models.LPGroupInfoAwardModel;
import com.baijiayun.livecore.models.LPInteractionAwardModel;
import com.baijiayun.livecore.models.LPIpAddress;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMediaPublishReqModel;
import com.baijiayun.livecore.models.LPMirrorModeListModel;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.LPPresenterChangeModel;
import com.baijiayun.livecore.models.LPQuestionForbidResModel;
import com.baijiayun.livecore.models.LPQuestionPubModel;
import com.baijiayun.livecore.models.LPQuestionPubTriggerModel;
import com.baijiayun.livecore.models.LPQuestionPullReqModel;
import com.baijiayun.livecore.models.LPQuestionPullResModel;
import com.baijiayun.livecore.models.LPQuestionSendModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.models.LPRandomSelectValueModel;
import com.baijiayun.livecore.models.LPRoomForbidAllModel;
import com.baijiayun.livecore.models.LPRoomRollCallResultModel;
import com.baijiayun.livecore.models.LPSpeakInviteConfirmModel;
import com.baijiayun.livecore.models.LPSpeakInviteModel;
import com.baijiayun.livecore.models.LPSurveyAnswerModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.checksupport.LPResCheckSupportModel;
import com.baijiayun.livecore.models.file.homework.LPHomeworkModel;
import com.baijiayun.livecore.models.file.homework.LPReqHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAddModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkAllModel;
import com.baijiayun.livecore.models.file.homework.LPResHomeworkDelModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.models.responsedebug.LPDebugLogInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPResRoomDebugModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataLinkInfoModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataModel;
import com.baijiayun.livecore.models.responsedebug.LPRoomDebugDataRuntimeInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomAnswerSendModel;
import com.baijiayun.livecore.models.roomresponse.LPReRoomStudentAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPReqStickMessageModel;
import com.baijiayun.livecore.models.roomresponse.LPResH5PlayModeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftBroadcastModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveGiftModel;
import com.baijiayun.livecore.models.roomresponse.LPResLiveLikeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserListMOdel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomBlockedUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassEndModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassStartModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomClassSwitchModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCloudRecordStartProcessingModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomCodeOnlyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAddModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAllModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocAttachModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocDetachModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocLibraryListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomDocUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomForbidListModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGiftReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomGroupMemberModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLinkTypeChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginConflictModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLoginModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaPublishResModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaSubscribeResModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMyGiftModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomNoticeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPreviousSurveyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomReloadModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStuSpeakApplyModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStudentPPTAuthModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomSurveyReceiveModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomSurveyStatisticWrapModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserCountModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserStateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserUpdateModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomVideoResolutionChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomDocPageModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatAllModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomForbidChatModel;
import com.baijiayun.livecore.models.roomresponse.LPRoomRollCallModel;
import com.baijiayun.livecore.utils.LPFlowable;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPObservable;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.utils.LPWSResponseEmitter;
import com.baijiayun.livecore.utils.LPWSResponseEmitterFlowable;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class RoomServerImpl extends LPWSServer implements RoomServer {
    /**
     * Log tag for this server, also returned by getWSServerName, so the verbose log lines written
     * in sendRawMessage and dispatchResponse are prefixed with it.
     */
    public static final String LP_ROOM_SERVER = "LPRoomServer";
    /**
     * LOGIN_REQ is also matched as a plain substring of raw outgoing text in sendRawMessage and
     * onSentMessageFailure; those methods find login requests that way rather than by parsing
     * JSON.
     */
    public static final String LOGIN_REQ = "login_req";
    public static final String LOGIN_RES = "login_res";
    public static final String LOGIN_CONFLICT = "login_conflict";

    /**
     * Broadcast message types. BROADCAST_SEND is reused by requestRecordCourse, sendClassTime and
     * requestAward. An incoming BROADCAST_RECEIVE whose key is an answer type is delay-buffered by
     * shouldQueueMessage.
     */
    public static final String BROADCAST_CACHE_REQ = "broadcast_cache_req";
    public static final String BROADCAST_CACHE_RES = "broadcast_cache_res";
    public static final String BROADCAST_SEND = "broadcast_send";
    public static final String BROADCAST_RECEIVE = "broadcast_receive";

    /**
     * Custom-cast types mirror the broadcast ones in shape, but requestCustomCastSend skips the
     * per-minute limit that requestBroadcastSend applies.
     */
    public static final String CUSTOMCAST_CACHE_REQ = "customcast_cache_req";
    public static final String CUSTOMCAST_CACHE_RES = "customcast_cache_res";
    public static final String CUSTOMCAST_SEND = "customcast_send";
    public static final String CUSTOMCAST_RECEIVE = "customcast_receive";

    /**
     * User-related types. Any inbound type starting with "user" is also forwarded as raw text to
     * jsCommandNotifier by dispatchResponse. USER_ACTIVE_ADD and USER_ACTIVE_REMOVE are subscribed
     * once in the first constructor.
     */
    public static final String USER_STATE_REQ = "user_state_req";
    public static final String USER_STATE_RES = "user_state_res";
    public static final String USER_ACTIVE_REQ = "user_active_req";
    public static final String USER_ACTIVE_RES = "user_active_res";
    public static final String USER_MORE_REQ = "user_more_req";
    public static final String USER_MORE_RES = "user_more_res";
    public static final String USER_IN = "user_in";
    public static final String USER_OUT = "user_out";
    public static final String USER_COUNT_CHANGE = "user_count_change";
    public static final String BLOCKED_USER_LIST_REQ = "blocked_user_list_req";
    public static final String BLOCKED_USER_LIST_RES = "blocked_user_list_res";
    public static final String BLOCKED_USER_FREE_TRIGGER = "blocked_user_free_trigger";
    public static final String BLOCKED_USER_FREE_TRIGGER_RES = "blocked_user_free_trigger_res";
    public static final String BLOCKED_USER_FREE_ALL_TRIGGER = "blocked_user_free_all_trigger";
    public static final String BLOCKED_USER_FREE_ALL_TRIGGER_RES = "blocked_user_free_all_trigger_res";
    public static final String USER_ACTIVE_ADD_TRIGGER = "user_active_add_trigger";
    public static final String USER_ACTIVE_REMOVE_TRIGGER = "user_active_remove_trigger";
    public static final String USER_ACTIVE_ADD = "user_active_add";
    public static final String USER_ACTIVE_REMOVE = "user_active_remove";
    public static final String USER_ACTIVE_ADD_DENY = "user_active_add_deny";
    public static final String CLASS_START_TRIGGER = "class_start_trigger";
    public static final String CLASS_START = "class_start";
    public static final String CLASS_END_TRIGGER = "class_end_trigger";
    public static final String CLASS_END = "class_end";
    public static final String NOTICE_CHANGE_TRIGGER = "notice_change_trigger";
    public static final String NOTICE_CHANGE = "notice_change";
    public static final String NOTICE_REQ = "notice_req";
    public static final String NOTICE_RES = "notice_res";
    public static final String ATTENTION_DETECTION_START_TRIGGER = "attention_detection_start_trigger";
    public static final String ATTENTION_DETECTION_START = "attention_detection_start";
    public static final String ATTENTION_DETECTION_REPORT = "attention_detection_report";
    public static final String ATTENTION_DETECTION_END = "attention_detection_end";
    public static final String ATTENTION_DETECTION_ALERT_TRIGGER = "attention_detection_alert_trigger";
    public static final String ATTENTION_DETECTION_ALERT = "attention_detection_alert";
    /**
     * Inbound types starting with "doc" are forwarded raw to jsCommandNotifier. Of the doc types,
     * only doc_add and doc_del are in broadcastKeys and can be held back.
     */
    public static final String DOC_ALL_REQ = "doc_all_req";
    public static final String DOC_ALL_RES = "doc_all_res";

    public static final String HOMEWORK_SYNC_NOTICE = "homework_sync_notice";
    public static final String HOMEWORK_ALL_REQ = "homework_all_req";
    public static final String HOMEWORK_ALL_RES = "homework_all_res";

    public static final String DOC_ATTACH_REQ = "doc_attach_req";
    public static final String DOC_ATTACH_RES = "doc_attach_res";
    public static final String DOC_DETACH_REQ = "doc_detach_req";
    public static final String DOC_DETACH_RES = "doc_detach_res";
    public static final String DOC_LIBRARY_LIST_REQ = "doc_library_list_req";
    public static final String DOC_LIBRARY_LIST_RES = "doc_library_list_res";
    public static final String DOC_ADD_TRIGGER = "doc_add_trigger";
    public static final String DOC_ADD = "doc_add";
    public static final String HOMEWORK_ADD_TRIGGER = "homework_add_trigger";
    public static final String HOMEWORK_ADD = "homework_add";
    public static final String DOC_DEL_TRIGGER = "doc_del_trigger";
    public static final String DOC_DEL = "doc_del";
    public static final String HOMEWORK_DEL_TRIGGER = "homework_del_trigger";
    public static final String HOMEWORK_DEL = "homework_del";
    public static final String CHECK_SUPPORT_REQ = "check_support_req";
    public static final String CHECK_SUPPORT_RES = "check_support_res";
    public static final String DOC_UPDATE_TRIGGER = "doc_update_trigger";
    public static final String DOC_UPDATE = "doc_update";
    /**
     * Page types start with "page", so they also reach jsCommandNotifier. page_change, page_add
     * and page_del are delay-buffered when buffering is active.
     */
    public static final String PAGE_CHANGE_TRIGGER = "page_change_trigger";
    public static final String PAGE_CHANGE = "page_change";
    public static final String PAGE_ADD_TRIGGER = "page_add_trigger";
    public static final String PAGE_ADD = "page_add";
    public static final String PAGE_DEL_TRIGGER = "page_del_trigger";
    public static final String PAGE_DEL = "page_del";
    public static final String GIFT_SEND = "gift_send";
    public static final String GIFT_RECEIVE = "gift_receive";
    public static final String MY_GIFT_REQ = "my_gift_req";
    public static final String MY_GIFT_RES = "my_gift_res";
    /**
     * Sent every 10 seconds by startHeartbeat. It is left out of the verbose send log in
     * sendRawMessage and out of the "unsubscribed" warning in dispatchResponse.
     */
    public static final String HEART_BEAT = "heart_beat";
    /**
     * Of the media types, media_publish, media_publish_ext, media_republish and
     * media_republish_ext are listed in broadcastKeys and are therefore delayed in buffered mode.
     * The deny and mix variants are dispatched at once.
     */
    public static final String MEDIA_PUBLISH_TRIGGER = "media_publish_trigger";
    public static final String MEDIA_PUBLISH = "media_publish";
    public static final String MEDIA_PUBLISH_EXT = "media_publish_ext";
    public static final String MEDIA_REPUBLISH_TRIGGER = "media_republish_trigger";
    public static final String MEDIA_REPUBLISH = "media_republish";
    public static final String MEDIA_REPUBLISH_EXT = "media_republish_ext";
    public static final String MEDIA_PUBLISH_DENY = "media_publish_deny";
    public static final String MEDIA_PUBLISH_EXT_DENY = "media_publish_ext_deny";
    public static final String MEDIA_REPUBLISH_DENY = "media_republish_deny";
    public static final String MEDIA_REPUBLISH_EXT_DENY = "media_republish_ext_deny";
    public static final String MEDIA_PUBLISH_MIX = "media_publish_mix";
    public static final String MEDIA_PUBLISH_REQ = "media_publish_req";
    public static final String MEDIA_PUBLISH_RES = "media_publish_res";
    public static final String MEDIA_UNPUBLISH = "media_unpublish";
    public static final String MEDIA_SUBSCRIBE_REQ = "media_subscribe_req";
    public static final String MEDIA_SUBSCRIBE_RES = "media_subscribe_res";
    public static final String VIDEO_RESOLUTION_CHANGE = "video_resolution_change";
    public static final String SPEAK_APPLY_REQ = "speak_apply_req";
    public static final String SPEAK_APPLY_DENY = "speak_apply_deny";
    public static final String SPEAK_APPLY_RES = "speak_apply_res";
    public static final String SPEAK_APPLY_RES_RESULT = "speak_apply_res_result";
    public static final String MEDIA_REMOTE_CONTROL_TRIGGER = "media_remote_control_trigger";
    public static final String MEDIA_REMOTE_CONTROL = "media_remote_control";
    public static final String MEDIA_REMOTE_CONTROL_DENY = "media_remote_control_deny";
    public static final String MEDIA_REMOTE_CONTROL_RES = "media_remote_control_res";
    public static final String SPEAK_INVITE_REQ = "speak_invite_req";
    public static final String SPEAK_INVITE_RES = "speak_invite_res";
    /**
     * The request methods turn the *_TRIGGER and SHAPE_ALL_REQ names into small-blackboard or
     * silent variants by replacing "shape_" with "s_shape_". For example, SHAPE_ADD_TRIGGER
     * becomes "s_shape_add_trigger". The receive types shape_add, shape_append, shape_del,
     * shape_update and shape_laser are delay-buffered.
     */
    public static final String SHAPE_ALL_REQ = "shape_all_req";
    public static final String SHAPE_ALL_RES = "shape_all_res";
    public static final String SHAPE_ADD_TRIGGER = "shape_add_trigger";
    public static final String SHAPE_ADD = "shape_add";
    public static final String SHAPE_DEL_TRIGGER = "shape_del_trigger";
    public static final String SHAPE_DEL = "shape_del";
    public static final String SHAPE_UPDATE_TRIGGER = "shape_update_trigger";
    public static final String SHAPE_UPDATE = "shape_update";
    public static final String SHAPE_LASER_TRIGGER = "shape_laser_trigger";
    public static final String SHAPE_LASER = "shape_laser";
    public static final String SHAPE_APPEND_TRIGGER = "shape_append_trigger";
    public static final String SHAPE_APPEND = "shape_append";
    /**
     * command_send wraps a "data" object that carries a "command_type", plus "from" and "to". It
     * is used by sendAnswerResponse, sendLinkFeedback, requestKickOutUser, requestThrowScreenStop
     * and the debug response methods.
     */
    public static final String COMMAND_SEND = "command_send";
    public static final String COMMAND_RECEIVE = "command_receive";
    public static final String RUNTIME_INFO_REQ = "runtime_info_req";
    public static final String RUNTIME_INFO_RES = "runtime_info_res";
    public static final String LINK_INFO_REQ = "link_info_req";
    public static final String LINK_INFO_RES = "link_info_res";
    public static final String USER_LINK_SWITCH_TRIGGER = "user_link_switch_trigger";
    public static final String USER_MEDIA_CONTROL_TRIGGER = "user_media_control_trigger";
    public static final String USER_UPDATE_TRIGGER = "user_update_trigger";
    public static final String USER_UPDATE = "user_update";
    public static final String AV_PLAY_BUFFER_ADD_TRIGGER = "av_play_buffer_add_trigger";
    public static final String UPLINK_LINK_TYPE_CHANGE_TRIGGER = "uplink_link_type_change_trigger";
    public static final String DOWNLINK_LINK_TYPE_CHANGE_TRIGGER = "downlink_link_type_change_trigger";
    public static final String UDP_UPLINK_SERVER_SWITCH_TRIGGER = "udp_uplink_server_switch_trigger";
    public static final String UDP_DOWNLINK_SERVER_SWITCH_TRIGGER = "udp_downlink_server_switch_trigger";
    public static final String CALL_SERVICE_REQ = "call_service_req";
    public static final String CALL_SERVICE_RES = "call_service_res";
    public static final String MOCK_CLEAR_CACHE = "mock_clear_cache";
    public static final String ROLL_CALL = "roll_call";
    public static final String ROLL_CALL_RES = "roll_call_res";
    public static final String ROLL_CALL_TRIGGER = "roll_call_trigger";
    public static final String ROLL_CALL_FINISH = "roll_call_finish";
    public static final String ROLL_CALL_RESULT = "roll_call_result";
    public static final String ROLL_CALL_RESULT_REQ = "roll_call_result_req";
    public static final String SURVEY_PREV_REQ = "survey_prev_req";
    public static final String SURVEY_PREV_RES = "survey_prev_res";
    public static final String SURVEY_RECEIVE = "survey_receive";
    public static final String SURVEY_ANSWER_SEND = "survey_answer_send";
    public static final String SURVEY_ANSWER_COUNT = "survey_answer_count";
    public static final String SURVEY_CLOSE_RECEIVE = "survey_close_receive";
    public static final String PRESENTER_CHANGE = "presenter_change";
    public static final String PRESENTER_CLEAR = "presenter_clear";
    public static final String PRESENTER_CHANGE_TRIGGER = "presenter_change_trigger";
    /**
     * quiz_start, quiz_end and quiz_solution are in broadcastKeys, so students on a delayed stream
     * receive them in step with the buffered media timing.
     */
    public static final String QUIZ_START_TRIGGER = "quiz_start_trigger";
    public static final String QUIZ_START = "quiz_start";
    public static final String QUIZ_END_TRIGGER = "quiz_end_trigger";
    public static final String QUIZ_END = "quiz_end";
    public static final String QUIZ_SOLUTION_TRIGGER = "quiz_solution_trigger";
    public static final String QUIZ_SOLUTION = "quiz_solution";
    public static final String QUIZ_SUBMIT = "quiz_submit";
    public static final String QUIZ_SUBMIT_TOSUPER = "quiz_submit_tosuper";
    public static final String PARENT_ROOM_QUIZ_REQ = "parent_room_quiz_req";
    public static final String PARENT_ROOM_QUIZ_RES = "parent_room_quiz_res";
    public static final String QUIZ_REQ = "quiz_req";
    public static final String QUIZ_RES = "quiz_res";
    public static final String LINK_TYPE_CHANGE = "link_type_change";
    public static final String MESSAGE_SEND_FORBID_TRIGGER = "message_send_forbid_trigger";
    public static final String MESSAGE_SEND_FORBID = "message_send_forbid";
    public static final String GET_FORBID_LIST = "get_forbid_list";
    public static final String GET_FORBID_LIST_RES = "get_forbid_list_res";
    public static final String MESSAGE_SEND_FORBID_ALL_REQ = "message_send_forbid_all_req";
    public static final String MESSAGE_SEND_FORBID_ALL_RES = "message_send_forbid_all_res";
    public static final String MESSAGE_SEND_FORBID_ALL_TRIGGER = "message_send_forbid_all_trigger";
    public static final String MESSAGE_SEND_FORBID_ALL = "message_send_forbid_all";
    public static final String CLASS_SWITCH = "class_switch";
    public static final String STUDENT_PAINT_SWITCH = "student_paint_switch";
    public static final String STUDENT_PAINT_SWITCH_TRIGGER = "student_paint_switch_trigger";
    public static final String BLOCKED_USER = "blocked_user";
    public static final String CLOUD_RECORD_COMMAND_SEND = "cloud_record_command_send";
    public static final String CLOUD_RECORD_COMMAND_ACCEPT = "cloud_record_command_accept";
    public static final String STUDENT_AUTH_SWITCH = "student_auth_switch";
    public static final String STUDENT_AUTH_SWITCH_TRIGGER = "student_auth_switch_trigger";
    public static final String QUESTION_SEND_REQ = "question_send_req";
    public static final String QUESTION_SEND_RES = "question_send_res";
    public static final String QUESTION_PULL_REQ = "question_pull_req";
    public static final String QUESTION_PULL_RES = "question_pull_res";
    public static final String QUESTION_PUB_TRIGGER = "question_pub_trigger";
    public static final String QUESTION_PUB = "question_pub";
    public static final String QUESTION_SWITCH_FORBID_RES = "question_switch_forbid_res";
    public static final String SNIPPET_PUBLISH_TRIGGER = "snippet_publish_trigger";
    public static final String SNIPPET_PUBLISH = "snippet_publish";
    public static final String SNIPPET_PARTICIPATE_TRIGGER = "snippet_participate_trigger";
    public static final String SNIPPET_PARTICIPATE = "snippet_participate";
    public static final String SNIPPET_SUBMIT_TRIGGER = "snippet_submit_trigger";
    public static final String SNIPPET_SUBMIT = "snippet_submit";
    public static final String SNIPPET_PULL_REQ = "snippet_pull_req";
    public static final String SNIPPET_PULL_RES = "snippet_pull_res";
    /**
     * answer_start, answer_end, answer_update and answer_pull_res are buffered by type.
     * answer_start and answer_end are also buffered when they arrive as the "key" of a
     * broadcast_receive, through answerMessageTypes.
     */
    public static final String ANSWER_START_TRIGGER = "answer_start_trigger";
    public static final String ANSWER_START = "answer_start";
    public static final String ANSWER_END_TRIGGER = "answer_end_trigger";
    public static final String ANSWER_END = "answer_end";
    public static final String ANSWER_UPDATE = "answer_update";
    public static final String ANSWER_PULL_REQ = "answer_pull_req";
    public static final String ANSWER_PULL_RES = "answer_pull_res";
    public static final String GROUP_INFO_REQ = "group_info_req";
    public static final String GROUP_INFO = "group_info";
    public static final String GROUP_INFO_UPDATE_TRIGGER = "group_info_update_trigger";
    public static final String GROUP_INFO_UPDATE = "group_info_update";
    public static final String GROUP_MEMBER_UPDATE_TRIGGER = "group_member_update_trigger";
    public static final String GROUP_MEMBER_UPDATE = "group_member_update";
    public static final String ROOM_RELOAD = "room_reload";
    public static final String WEBRTC_TYPE_CHANGE = "webrtc_type_change";

    public static final String AWARD_GROUP_REQ = "award_group_req";
    public static final String AWARD_GROUP_RES = "award_group_res";
    public static final String AWARD_GROUP_INFO_REQ = "award_group_info_req";
    public static final String AWARD_GROUP_INFO_RES = "award_group_info_res";
    public static final String RANDOM_SELECT_RES = "random_select_res";
    public static final String STANDARD_LOTTERY_END = "standard_lottery_end";
    public static final String COMMAND_LOTTERY_BEGIN = "command_lottery_begin";
    public static final String COMMAND_LOTTERY_HIT_REQ = "command_lottery_hit_req";
    public static final String COMMAND_LOTTERY_ABORT = "command_lottery_abort";
    public static final String COMMAND_LOTTERY_STATUS_REQ = "command_lottery_status_req";
    public static final String COMMAND_LOTTERY_STATUS_RES = "command_lottery_status_res";

    public static final String LIVE_LIKE = "live_like";
    public static final String LIVE_GIFT_RES = "live_gift_res";
    public static final String LIVE_GIFT_TEACHER_MSG = "live_gift_teacher_msg";
    public static final String LIVE_GIFT_BROADCAST = "live_gift_broadcast";
    public static final String THROW_SCREEN_STOP = "throw_screen_stop";
    public static final String MIX_SCREEN_CHANGE_TRIGGER = "mix_screen_change_trigger";

    public static final String H5_RECORDS_ALL_REQ = "h5_records_all_req";
    public static final String H5_RECORDS_ALL_RES = "h5_records_all_res";
    public static final String H5_RECORDS_ADD = "h5_records_add";
    public static final String H5_SNAPSHOT_UPDATE = "h5_snapshot_update";

    public static final String STUDY_ROOM_HANG_UP_TRIGGER = "study_room_hang_up_trigger";
    public static final String STUDY_ROOM_HANG_UP = "study_room_hang_up";
    public static final String STUDY_ROOM_TIME_RANK_REQ = "study_room_time_rank_req";
    public static final String STUDY_ROOM_TIME_RANK_RES = "study_room_time_rank_res";
    public static final String STUDY_ROOM_ACTIVE_USER_STATUS_REQ = "study_room_active_user_status_req";
    public static final String STUDY_ROOM_ACTIVE_USER_STATUS_RES = "study_room_active_user_status_res";
    public static final String STUDY_ROOM_CHANGE_TRIGGER = "study_room_change_trigger";
    public static final String STUDY_ROOM_CHANGE = "study_room_change";
    public static final String STUDY_ROOM_STATUS_REQ = "study_room_status_req";
    public static final String STUDY_ROOM_STATUS_RES = "study_room_status_res";

    public static final String STUDY_ROOM_TUTOR_APPLY_REQ = "study_room_tutor_apply_req";
    public static final String STUDY_ROOM_TUTOR_APPLY_RES = "study_room_tutor_apply_res";
    public static final String STUDY_ROOM_TUTOR_START_TRIGGER = "study_room_tutor_start_trigger";
    public static final String STUDY_ROOM_TUTOR_START = "study_room_tutor_start";
    public static final String STUDY_ROOM_TUTOR_END_TRIGGER = "study_room_tutor_end_trigger";
    public static final String STUDY_ROOM_TUTOR_END = "study_room_tutor_end";
    public static final String STUDY_ROOM_TUTOR_GROUP_REQ = "study_room_tutor_group_req";
    public static final String STUDY_ROOM_TUTOR_GROUP_RES = "study_room_tutor_group_res";
    public static final String STUDY_ROOM_PRIVATE_ROOM_CLOSE = "study_room_private_room_close";
    public static final String MIRROR_MODE_SWITCH_ALL_TRIGGER = "mirror_mode_switch_all_trigger";
    public static final String MIRROR_MODE_SWITCH_TRIGGER = "mirror_mode_switch_trigger";
    public static final String MIRROR_MODE_SWITCH = "mirror_mode_switch";
    public static final String MIRROR_MODE_LIST_REQ = "mirror_mode_list_req";
    public static final String MIRROR_MODE_LIST_RES = "mirror_mode_list_res";
    /**
     * Length of the rolling window used by shouldDropBroadcast to count recent broadcast sends.
     */
    public static final long ONE_MINUTE_MS = 60000L;


    /**
     * Built lazily by their getters with Flowable.create and BackpressureStrategy.BUFFER, so a
     * slow consumer queues every item instead of losing it.
     */
    public Flowable<LPJsonModel> broadcastCacheRes, customCastCacheRes;
    public Flowable<LPJsonModel> broadcastReceive, customCastReceive;
    public Flowable<LPMediaModel> mediaPublish, mediaPublishExt, mediaRepublish, mediaRepublishExt;
    public Observable<LPMediaModel> mediaPublishMix, mediaPublishDeny, mediaPublishExtDeny, mediaRepublishDeny, mediaRepublishExtDeny;
    public Observable<LPResRoomUserStateModel> userState;
    public Observable<LPResRoomLoginModel> loginResponse;
    public Observable<LPResRoomLoginConflictModel> loginConflict;
    public Observable<LPResRoomActiveUserListModel> activeUserList;
    public Observable<LPResRoomUserMoreModel> userMore;
    public Observable<LPResRoomUserCountModel> userCount;
    public Flowable<LPResRoomUserInModel> userIn;
    public Flowable<LPResRoomUserOutModel> userOut;

    public Observable<LPRoomRollCallModel> rollCall;
    public Observable<LPRoomRollCallResultModel> rollCallResult;

    public Observable<LPResRoomLinkTypeChangeModel> linkTypeChange;
    public Observable<LPResRoomClassSwitchModel> classSwitch;
    public Observable<LPResRoomVideoResolutionChangeModel> videoResolutionChange;
    public Observable<LPResRoomClassStartModel> classStart;
    public Observable<LPResRoomClassEndModel> classEnd;
    public Observable<LPResRoomNoticeModel> noticeChange;
    public Observable<LPResRoomNoticeModel> notice;

    public Observable<LPResRoomDocAllModel> docAll;
    public Observable<LPJsonModel> homeworkSync;
    public Observable<LPResHomeworkAllModel> homeworkAll;
    public Observable<LPResRoomDocAttachModel> docAttach;
    public Observable<LPResRoomDocDetachModel> docDetach;
    public Observable<LPResRoomDocLibraryListModel> docLibraryList;
    public Flowable<LPResRoomDocAddModel> docAdd;
    public Flowable<LPResHomeworkAddModel> homeworkAdd;
    public Flowable<LPResRoomDocDelModel> docDel;
    public Flowable<LPResHomeworkDelModel> homeworkDel;
    public Flowable<LPResCheckSupportModel> supportCheck;
    public Flowable<LPResRoomDocUpdateModel> docUpdate;
    public Flowable<LPResRoomPageChangeModel> pageChange;

    public Observable<LPResRoomGiftReceiveModel> giftReceive;
    public Observable<LPResRoomMyGiftModel> myGift;
    public Observable<LPResRoomShapeMultipleModel> shapeAll;
    public Flowable<LPResRoomShapeSingleModel> shapeAdd;
    public Flowable<LPResRoomShapeDelModel> shapeDel;
    public Flowable<LPResRoomShapeMultipleModel> shapeUpdate;
    public Flowable<LPResRoomShapeSingleModel> shapeAppend;
    public Flowable<LPResRoomShapeSingleModel> shapeLaser;
    public Observable<LPResRoomMediaPublishResModel> mediaPublishRes;
    public Flowable<LPRoomDocPageModel> pageAdd;
    public Flowable<LPRoomDocPageModel> pageDel;
    public Observable<LPResRoomStuSpeakApplyModel> stuSpeakApply;
    public Observable<LPResRoomStuSpeakApplyModel> stuSpeakApplyDeny;
    public Observable<LPResRoomMediaControlModel> speakApplyRes;
    public Observable<LPResRoomMediaControlModel> speakApplyResResult;
    public Observable<LPResRoomMediaControlModel> mediaRemoteControlDeny;
    public Observable<LPResRoomMediaControlModel> mediaRemoteControl;
    /**
     * Created on demand by getHeartbeatSubject. After each heartbeat is sent, the heartbeat
     * consumer pushes the wall-clock time in milliseconds. Nothing is emitted while it is still
     * null.
     */
    public PublishSubject<Long> heartbeatSubject;

    public Observable<LPRoomForbidChatModel> forbidChat;
    public Observable<LPRoomForbidChatAllModel> forbidChatAll;
    public Observable<LPRoomForbidAllModel> forbidAll;
    public Observable<LPResRoomDebugModel> commandReceive;
    public Observable<LPResRoomCodeOnlyModel> callService;
    /**
     * Set by onStateChanged each time the socket reports Connected and disposed on any other
     * state, so heartbeats only go out over a live connection.
     */
    public Disposable heartbeatTimer;


    /**
     * Key/value pairs merged into every outgoing JSON by sendRequest; sendRawWithUserParams reads
     * only "user_id" and "class_id" from it. It stays null until setExtraParams is called, and
     * then nothing is merged.
     */
    public HashMap<String, Object> extraParams;
    public Observable<LPResRoomMediaSubscribeResModel> mediaSubscribe;
    public Observable<LPReRoomStudentAuthModel> studentDrawingAuth;
    public Observable<LPResRoomStudentPPTAuthModel> studentPPTAuth;
    public Observable<LPResRoomPreviousSurveyModel> previousSurvey;
    public Observable<LPResRoomSurveyReceiveModel> surveyReceived;
    public Observable<LPResRoomSurveyStatisticWrapModel> surveyStatistic;
    public Observable<LPJsonModel> quizStart;
    public Observable<LPJsonModel> quizEnd;
    public Observable<LPJsonModel> quizSolution;
    public Observable<LPJsonModel> quizRes;
    public Observable<List<LPQuizModel>> quizInfo;
    public Observable<LPJsonModel> blockedUserFree;
    public Observable<LPPresenterChangeModel> presenterChange;
    public Observable<LPResRoomModel> presenterClear;
    public Observable<LPSpeakInviteModel> speakInvite;
    public Observable<LPSpeakInviteConfirmModel> speakInviteRes;
    public Observable<LPResRoomForbidListModel> forbidList;
    public Observable<LPResRoomBlockedUserModel> blockedUser;
    /**
     * BehaviorSubjects fed by the two subscriptions made in the first constructor. A subscriber
     * that arrives later still receives the most recent add or remove event, then every later one.
     */
    public BehaviorSubject<LPResRoomUserInModel> activeUserAddSubject;
    public BehaviorSubject<LPResRoomUserInModel> activeUserRemoveSubject;
    public Observable<LPResRoomUserInModel> activeUserAddDeny;
    public Observable<LPResRoomBlockedUserListMOdel> blockedUserList;
    public Observable<LPJsonModel> blockedUserFreeRes;
    public Observable<LPResRoomModel> blockedUserFreeAllRes;
    public Observable<LPResRoomCloudRecordStartProcessingModel> cloudRecordStartProcessing;
    public Observable<Void> surveyClose;
    public Observable<LPQuestionSendModel> questionSendRes;
    public Observable<LPQuestionPullResModel> questionPullRes;
    public Observable<LPQuestionPubModel> questionPub;
    public Observable<LPQuestionForbidResModel> questionForbidRes;
    public Observable<LPAnswerModel> answerStart;
    public Observable<LPAnswerEndModel> answerEnd;
    public Observable<LPAnswerModel> answerUpdate;
    public Observable<LPJsonModel> answerPullRes;
    /**
     * Receives the message type of each dispatched message, except the user-count-change type. It
     * is cleared in disconnect.
     */
    public IDebugSignallingListener debugSignallingListener;
    public Observable<LPResRoomGroupInfoModel> groupInfo, groupInfoUpdate;
    public Observable<LPResRoomGroupMemberModel> groupMemberUpdate;
    public Observable<LPJsonModel> attentionDetection;
    public Observable<LPAttentionEndModel> attentionEnd;
    public Observable<LPAttentionAlertModel> attentionAlert;
    /**
     * queueDrainTimer doubles as a flag: onMessage starts a new drain timer only while it is null,
     * and the immediate-dispatch path resets it to null. linkTypeSubscription and
     * presenterLinkTypeSubscription belong to bindPlayerLinkType, and classStartSubscription to
     * onRoomStarted.
     */
    public Disposable linkTypeSubscription, queueDrainTimer, presenterLinkTypeSubscription, classStartSubscription;
    public Observable<LPResRoomUserUpdateModel> userUpdate;
    public Observable<LPResRoomReloadModel> roomReload, webrtcTypeChange;
    /**
     * pullLinkType is the player's own downstream link and pushLinkType the presenter's upstream
     * link. Both are null until bindPlayerLinkType runs or first emits. A null pullLinkType counts
     * as "not TCP" in onMessage.
     */
    public LPConstants.LPLinkType pullLinkType, pushLinkType;
    /**
     * FIFO of inbound messages held back in buffered mode. onMessage offers to it and the drain
     * timer polls it. Observable.interval emits on RxJava's computation scheduler by default, so
     * the two ends can run on different threads, which is why a concurrent queue is used.
     */
    public Queue<PendingMessage> pendingMessages = new ConcurrentLinkedQueue<>();
    /**
     * broadcastTriggerSpeed is the maximum number of broadcasts per rolling minute, and 0 turns
     * the limit off. maxCountPerMinute records the largest window size seen; it is only logged.
     */
    public int broadcastTriggerSpeed, maxCountPerMinute = 0;
    /**
     * bufferDelay is in seconds, and the drain timer multiplies it by 1000. bufferTcp is the base
     * value from the partner config, and udp2tcpDelay is added when the player pulls over TCP
     * while the presenter pushes over UDP.
     */
    public float bufferDelay, bufferTcp, udp2tcpDelay;
    /**
     * Send times in milliseconds of broadcasts from roughly the last minute. It is allocated on
     * the first limited broadcast and emptied in disconnect.
     */
    public List<Long> broadcastTimestamps;
    public Observable<LPGroupAwardModel> groupAward;
    public Observable<LPGroupInfoAwardModel> groupInfoAward;
    public Observable<LPRandomSelectValueModel> randomSelect;
    public Observable<LPLotteryResultModel> standardLottery, commandLotteryAbort;
    public Observable<LPCommandLotteryModel> commandLotteryStart, commandLotteryStatus;
    public Observable<LPResLiveLikeModel> liveLike;
    public Observable<LPResLiveGiftModel> liveGiftSend;
    public Observable<LPResLiveGiftAllModel> liveGiftAll;
    public Observable<LPResLiveGiftBroadcastModel> giftBroadcast;

    public Observable<LPJsonModel> h5RecordAll, h5RecordAdd, h5SnapUpdate;

    public Observable<LPJsonModel> studyTimeRank, studyActiveUserStatus, studyHangUp, studyRoomStatus, studyRoomSwitch;

    public Observable<LPJsonModel> studyRoomTutorApply, studyRoomTutorApplyResult, studyRoomTutorStart, studyRoomTutorEnd, studyRoomTutorGroup, studyRoomTutorClose;

    public LPSDKContext sdkContext;

    /**
     * broadcastKeys holds the message types that onMessage may hold back. answerMessageTypes holds
     * the broadcast_receive keys that are held back as well.
     */
    public Set<String> broadcastKeys, answerMessageTypes = new HashSet<>(Arrays.asList("answer_start", "answer_end"));

    public Observable<LPMirrorModeModel> mirrorModeSwitch;
    public Observable<LPMirrorModeListModel> mirrorModeList;

    {
        // Instance initializer: it runs before either constructor body, so broadcastKeys is filled
        // whichever constructor is used.
        broadcastKeys = new HashSet<>(Arrays.asList("quiz_start", "quiz_end", "quiz_solution", "shape_add",
                "shape_append", "shape_del", "shape_update", "shape_laser", "page_change", "doc_add", "doc_del", "page_add", "page_del",
                "media_publish_ext", "media_republish_ext", "media_publish", "media_republish", "answer_start", "answer_end", "answer_update", "answer_pull_res", "attention_detection_alert"));
    }

    /**
     * Carries the raw JSON text of every dispatched message whose type starts with doc, page or
     * user, for a listener that needs the unparsed form.
     */
    public PublishSubject<String> jsCommandNotifier;
    public BehaviorSubject<LPResH5PlayModeChangeModel> playModeSubject;
    /**
     * Created lazily by getWebSocketErrorSubject. onFailure emits the failed client on it only
     * after every backup address has been tried, and only if it has been created.
     */
    public PublishSubject<BJWebSocketClient> webSocketErrorSubject;
    /**
     * Holds the subscription that forwards USER_ACTIVE_ADD models into activeUserAddSubject. It is
     * disposed in disconnect.
     */
    public Disposable loginSubscription;
    public Disposable removeActiveUserSubscription;

    /**
     * Subscribes to the active-user add and remove types right away, so those events are captured
     * from construction even before a caller asks for getObservableOfActiveUserAdd or
     * getObservableOfActiveUserRemove.
     */
    public RoomServerImpl(LPSDKContext sdkContext) {
        this.sdkContext = sdkContext;
        setClientName(RoomServerImpl.class.getSimpleName());
        jsCommandNotifier = PublishSubject.create();
        playModeSubject = BehaviorSubject.create();
        activeUserAddSubject = BehaviorSubject.create();
        activeUserRemoveSubject = BehaviorSubject.create();
        loginSubscription = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomUserInModel.class, USER_ACTIVE_ADD))
                .subscribe(lpResRoomUserInModel -> activeUserAddSubject.onNext(lpResRoomUserInModel));

        removeActiveUserSubscription = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomUserInModel.class, USER_ACTIVE_REMOVE))
                .subscribe(lpResRoomUserInModel -> activeUserRemoveSubject.onNext(lpResRoomUserInModel));
    }

    /**
     * Hands the name, index and address list to LPWSServer. It sets none of the sdkContext,
     * subjects or subscriptions that the other constructor creates.
     */
    public RoomServerImpl(String name, int index, ArrayList<LPIpAddress> ipAddresses) {
        super(name, index, ipAddresses);
    }

    /**
     * Reads the player's current link type, then disposes any earlier link-type subscriptions
     * before subscribing again. It is called on room start and on every class start, and without
     * the dispose each call would add another pair of subscribers. Each emission recomputes
     * bufferDelay.
     */
    public final void bindPlayerLinkType(final LPSDKContext sdkContext) {
        final LPPlayer lpPlayer = sdkContext.getAVManager().getPlayer();
        LPLogger.d(LP_ROOM_SERVER, "lpLinkType=" + lpPlayer.getLinkType());

        pullLinkType = lpPlayer.getLinkType();

        LPRxUtils.dispose(linkTypeSubscription);
        LPRxUtils.dispose(presenterLinkTypeSubscription);
        linkTypeSubscription = lpPlayer.getObservableOfLinkType().subscribe(new Consumer<LPConstants.LPLinkType>() {
            @Override
            public void accept(LPConstants.LPLinkType lpLinkType) throws Exception {
                // Takes the player's current type rather than the emitted value, then recomputes
                // the delay with the presenter's last known upstream type.
                pullLinkType = lpPlayer.getLinkType();
                updateBufferDelay();
            }
        });
        presenterLinkTypeSubscription = lpPlayer.getObservableOfPresenterUpStreamLinkType().subscribe(new Consumer<LPConstants.LPLinkType>() {
            @Override
            public void accept(LPConstants.LPLinkType lpLinkType) throws Exception {
                pushLinkType = lpLinkType;
                updateBufferDelay();
            }
        });
    }

    /**
     * Chooses the buffer from the link pair. For example, with bufferTcp 2.0 and udp2tcpDelay 1.5,
     * TCP pull plus UDP push gives 3.5 seconds. Any other pair, including null types, gives 2.0.
     */
    public final void updateBufferDelay() {
        if (pullLinkType == LPConstants.LPLinkType.TCP && pushLinkType == LPConstants.LPLinkType.UDP) {
            bufferDelay = bufferTcp + udp2tcpDelay;
            LPLogger.d("test", "tcp pull, udp push. new buffer=" + bufferDelay);
        } else {
            bufferDelay = bufferTcp;
            LPLogger.d("test", "pull=" + pullLinkType + ", push=" + pushLinkType + ", buffer=" + bufferDelay);
        }
    }

    /**
     * A bare heartbeat message. It still passes through sendRequest, so extraParams are merged
     * into it like any other request.
     */
    public final void sendHeartBeat() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", HEART_BEAT);
        sendRequest(jsonObject);
    }

    /**
     * Rolling one-minute limit on outgoing broadcasts. Entries older than ONE_MINUTE_MS are pruned
     * and the current send is recorded. With broadcastTriggerSpeed 5, the sixth call inside a
     * minute sees six entries, 6 > 5, and returns true. A speed of 0 never drops and records
     * nothing.
     */
    public final boolean shouldDropBroadcast() {
        if (broadcastTriggerSpeed == 0) return false;
        if (broadcastTimestamps == null) {
            broadcastTimestamps = new ArrayList<>();
        }
        long now = System.currentTimeMillis();
        Iterator<Long> iterator = broadcastTimestamps.iterator();
        while (iterator.hasNext()) {
            Long ts = iterator.next();
            if (now - ts > ONE_MINUTE_MS) {
                iterator.remove();
            }
        }
        // The call is recorded before the comparison, so dropped attempts also count toward the
        // window and keep the limit engaged while a caller keeps retrying.
        broadcastTimestamps.add(System.currentTimeMillis());
        boolean should = broadcastTimestamps.size() > broadcastTriggerSpeed;

        maxCountPerMinute = Math.max(maxCountPerMinute, broadcastTimestamps.size());

        LPLogger.d("braodcast", "_1minuteMaxCount " + maxCountPerMinute);

        return should;
    }

    /**
     * Expects a JSON object as text. It removes the final character, the closing brace, and
     * appends class_id and user_id taken from extraParams, both written as strings. For example,
     * {"a":1} with user_id 7 and class_id 9 becomes {"a":1,"class_id":"9","user_id":"7"}. A
     * missing key leaves an empty string, and any exception is logged.
     */
    public final void sendRawWithUserParams(String message) {
        String id = "";
        String suffix = "";
        try {
            if (extraParams != null) {
                if (extraParams.containsKey("user_id")) {
                    id = extraParams.get("user_id").toString();
                }
                String classId = "";
                if (extraParams.containsKey("class_id")) {
                    classId = extraParams.get("class_id").toString();
                }
                suffix = ",\"class_id\":\"" + classId + "\",\"user_id\":\"" + id + "\"}";
            }

            message = message.substring(0, message.length() - 1);
            sendRawMessage((message + suffix));
        } catch (Exception e) {
            LPLogger.e(e);
        }

    }

    /**
     * Emits every 10 seconds. onBackpressureDrop discards ticks the main thread has not handled
     * yet instead of queueing them, and the heartbeat send and heartbeatSubject push both run on
     * the Android main thread.
     */
    public final Disposable startHeartbeat() {
        Flowable<Long> flowable = Flowable.interval(10, TimeUnit.SECONDS).onBackpressureDrop();
        return flowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        sendHeartBeat();
                        if (heartbeatSubject != null) heartbeatSubject.onNext(System.currentTimeMillis());
                    }
                });
    }

    /**
     * Walks the pending request queue and counts entries whose text equals this message, but only
     * when the message contains login_req. The first match is kept and every later identical match
     * is removed before the new copy is sent.
     */
    public final void sendRawMessage(String rawMessage) {
        //删除多余的登录消息，保证只有一个
        int count = 0;
        for (Iterator<BJMessageBody> iterator = super.wsClient.getRequestQueue().iterator(); iterator.hasNext(); ) {
            BJMessageBody item = iterator.next();
            if (item.getContent().equals(rawMessage) && rawMessage.contains(LOGIN_REQ)) {
                count++;
                if (count > 1) {
                    iterator.remove();
                }
            }
        }
        // Heartbeats are left out of the verbose log because one goes out every 10 seconds.
        if (!rawMessage.contains(HEART_BEAT))
            AliYunLogHelper.getInstance().addVerboseLog(getWSServerName() + " sendRequest " + rawMessage);
        super.wsClient.sendMessage(rawMessage);
    }

    /**
     * Messages whose signal_send_by.number equals the current user's number are never held back,
     * so the sender sees its own signals at once. Otherwise a type in broadcastKeys is queued, as
     * is a broadcast_receive whose "key" is answer_start or answer_end; everything else is
     * dispatched directly.
     */
    public final boolean shouldQueueMessage(String messageType, JsonObject data) {
        JsonObject setBy = data.getAsJsonObject("signal_send_by");
        if (setBy != null && setBy.has("number") && sdkContext.getCurrentUser().number.equals(setBy.get("number").getAsString()))
            return false;
        if (broadcastKeys.contains(messageType))
            return true;
        if (messageType.equals(BROADCAST_RECEIVE)) {
            if (data.has("key") && answerMessageTypes.contains(data.get("key").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Central inbound dispatch. It finds the ResponseListener registered for the message type in
     * responseListeners and builds the model, then calls the listener, forwards the raw text to
     * jsCommandNotifier for doc, page and user types, and finally notifies the debug listener. A
     * type with no listener is dropped, with a warning unless it is a heartbeat.
     */
    public final void dispatchResponse(String rawContent, JsonObject data) {
        String messageType = data.get("message_type").getAsString();
        ResponseListener listener = responseListeners.get(messageType);
        if (listener == null) {
            if (!HEART_BEAT.equals(messageType))
                LPLogger.w("已被取消订阅:" + LPJsonUtils.toString(data));
            return;
        }
        // Important message types go to both the crash buffer and the verbose log before parsing,
        // so the raw text is kept even if parsing or a listener fails afterwards.
        if (isImportantMessage(messageType)) {
            AliYunLogHelper.getInstance().addMessageForCrash(rawContent);
            AliYunLogHelper.getInstance().addVerboseLog(getWSServerName() + " onMessage: " + LPJsonUtils.toString(data));
        }
        Class<? extends LPDataModel> clazz = listener.clazz;
        // A listener without a model class stops here, so its message reaches neither
        // jsCommandNotifier nor the debug listener.
        if (clazz == null) return;
        LPDataModel result;
        // LPJsonModel listeners get the JsonObject itself wrapped without parsing. Every other
        // class goes through LPJsonUtils.parseJsonObject.
        if (LPJsonModel.class.equals(clazz)) {
            result = new LPJsonModel();
            ((LPJsonModel) result).data = data;
        } else {
            result = LPJsonUtils.parseJsonObject(data, clazz);
        }
        if (listener.listener != null) {
            listener.listener.onResponseModel(result);
        }
        // Plain prefix test on the type, so "user_in", "user_count_change", "doc_add" and
        // "page_change" are all forwarded; a type such as "shape_add" is not.
        if (messageType.startsWith("doc") || messageType.startsWith("page") ||
                messageType.startsWith("user")) {
            jsCommandNotifier.onNext(rawContent);
        }
        if (debugSignallingListener != null) {
            // The return is the last step of the method, so skipping user-count-change only
            // silences the debug listener; parsing and delivery have already happened.
            if (EventNames.userCountChange.equals(messageType)) return;
            debugSignallingListener.onDebugSignalling(messageType);
        }
    }

    /**
     * Every 150 ms, dispatches every queued message that is at least bufferDelay seconds old, in
     * arrival order. It stops at the first message that is too young, because every message behind
     * it in the queue arrived later.
     */
    public final void startQueueDrainTimer() {
        queueDrainTimer = Observable.interval(150, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                long now = System.currentTimeMillis();
                while (pendingMessages.peek() != null) {
                    PendingMessage head = pendingMessages.peek();
                    // With bufferDelay 3.5 the threshold is 3500 ms: a message queued at time 0 is
                    // still held on a tick at 3450 and is dispatched on the tick at 3600.
                    if (head != null && now - head.receivedTime >= (bufferDelay * 1000)) {
                        PendingMessage pending = pendingMessages.poll();
                        if (pending != null) {
                            dispatchResponse(pending.content, pending.data);
                        }
                    } else {
                        break;
                    }
                }
            }
        });
    }

    /**
     * A null argument becomes an empty map, so sendRequest merges nothing and
     * sendRawWithUserParams appends empty ids rather than nothing at all.
     */
    public void setExtraParams(HashMap<String, Object> params) {
        if (params == null)
            extraParams = new HashMap<>();
        else extraParams = params;
    }

    public void setDebugSignallingListener(IDebugSignallingListener debugSignallingListener) {
        this.debugSignallingListener = debugSignallingListener;
    }

    /**
     * Builds the login request: speak_state, token and class_name, check_unique as 1 or 0 from
     * isJoinLatest, partner_id, a "support" capability block and the serialized user. Like every
     * request, it goes out through sendRequest, so extraParams are merged into it.
     */
    public void sendLoginRequest2(String number, LPConstants.LPSpeakState speakState, LPUserModel me, String autoAuthCode, int preferredLinkType, int linkTypeConsistency, String partner, boolean isJoinLatest, boolean getCacheGroup) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("message_type", LOGIN_REQ);

        jsonObject.addProperty("speak_state", speakState.getType());
        jsonObject.addProperty("token", autoAuthCode);
        jsonObject.addProperty("class_name", number);
        jsonObject.addProperty("check_unique", isJoinLatest ? 1 : 0);
        jsonObject.addProperty("partner_id", partner);

        JsonObject support = new JsonObject();
        support.addProperty("points_decoder", 2);
        support.addProperty("teacher_preferred_link_type", preferredLinkType);
        support.addProperty("link_type_consistency", linkTypeConsistency);
        support.addProperty("doodle_version", 1);
        support.addProperty("protocol_version", 1);
        jsonObject.add("support", support);

        // The user model is serialized to a string and parsed back into a JsonObject so that
        // ext_info can be added to it. ext_info is added only when extraInfo is non-empty.
        JsonObject user = (JsonObject) LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(me));
        if (!TextUtils.isEmpty(me.extraInfo))
            user.addProperty("ext_info", me.extraInfo);
        jsonObject.add("user", user);

        // get_cache_group is sent only when requested; otherwise the key is absent rather than
        // false.
        if (getCacheGroup) jsonObject.addProperty("get_cache_group", true);

        sendRequest(jsonObject);
    }

    /**
     * Copies the rate limit and delay settings from the partner config. bufferDelay starts equal
     * to bufferTcp and is recomputed by updateBufferDelay once the link types are known.
     */
    public void applyPartnerConfig(LPEnterRoomNative.LPPartnerConfig partnerConfig) {
        broadcastTriggerSpeed = partnerConfig.broadcastTriggerSpeed;
        bufferTcp = partnerConfig.avConfig.bufferTcpDefault;
        bufferDelay = bufferTcp;
        udp2tcpDelay = partnerConfig.udp2tcpDelay;
    }

    /**
     * If the room has already started, the player link types are bound at once. Each later
     * class-start event, observed on the main thread, binds them again so the buffer follows the
     * new player.
     */
    public void onRoomStarted(final LPSDKContext sdkContext) {
        if (sdkContext.getRoomLoginModel().started) {
            bindPlayerLinkType(sdkContext);
        }

        classStartSubscription = sdkContext.getGlobalVM().getPublishSubjectClassStart().observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        bindPlayerLinkType(sdkContext);
                    }
                });
    }

    /**
     * Asks the server for the cached broadcast value under a key. Replies arrive on the
     * broadcast_cache_res flowable.
     */
    @Override
    public void requestBroadcastCache(String key) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", BROADCAST_CACHE_REQ);
        jsonObject.addProperty("key", key);
        sendRequest(jsonObject);
    }

    /**
     * The user number is sent in the "key" field of a custom-cast cache request. Replies arrive
     * through getObservableOfCustomCastCache.
     */
    @Override
    public void requestCustomCastCache(String userNumber) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CUSTOMCAST_CACHE_REQ);
        jsonObject.addProperty("key", userNumber);
        sendRequest(jsonObject);
    }

    /**
     * Requests earlier surveys for a user number. Replies are parsed by
     * getObservableOfPreviousSurvey.
     */
    @Override
    public void requestPreviousSurvey(String userNumber) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", SURVEY_PREV_REQ);
        jsonObject.addProperty("number", userNumber);
        sendRequest(jsonObject);
    }

    /**
     * Like every getObservableOf* getter that checks its field for null, this builds the stream on
     * the first call and caches it, so later callers share the same instance.
     */
    @Override
    public Observable<LPResRoomPreviousSurveyModel> getObservableOfPreviousSurvey() {
        if (previousSurvey == null)
            previousSurvey = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomPreviousSurveyModel.class, SURVEY_PREV_RES));
        return previousSurvey;
    }

    @Override
    public Observable<LPResRoomSurveyReceiveModel> getObservableOfSurveyReceived() {
        if (surveyReceived == null)
            surveyReceived = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomSurveyReceiveModel.class, SURVEY_RECEIVE));
        return surveyReceived;
    }

    @Override
    public Observable<LPResRoomSurveyStatisticWrapModel> getObservableOfSurveyStatistic() {
        if (surveyStatistic == null)
            surveyStatistic = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomSurveyStatisticWrapModel.class, SURVEY_ANSWER_COUNT));
        return surveyStatistic;
    }

    /**
     * The answer model is serialized into the "survey_list" field, not into the top level of the
     * message.
     */
    @Override
    public void sendSurveyAnswer(LPSurveyAnswerModel surveyAnswerModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", SURVEY_ANSWER_SEND);
        jsonObject.add("survey_list", LPJsonUtils.toJsonObject(surveyAnswerModel));
        sendRequest(jsonObject);
    }

    /**
     * Each survey_close_receive is mapped to a Void item; the payload is discarded.
     */
    @Override
    public Observable<Void> getObservableOfSurveyClose() {
        if (surveyClose == null)
            surveyClose = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, SURVEY_CLOSE_RECEIVE))
                    .map(new Function<LPJsonModel, Void>() {
                        @Override
                        public Void apply(LPJsonModel lpJsonModel) throws Exception {
                            return null;
                        }
                    });
        return surveyClose;
    }

    /**
     * Quiz streams keep the raw JSON as LPJsonModel, so callers read the fields they need from its
     * data object.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfQuizStart() {
        if (quizStart == null) {
            quizStart = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, QUIZ_START));
        }
        return quizStart;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizEnd() {
        if (quizEnd == null) {
            quizEnd = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, QUIZ_END));
        }
        return quizEnd;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizSolution() {
        if (quizSolution == null) {
            quizSolution = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, QUIZ_SOLUTION));
        }
        return quizSolution;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfQuizRes() {
        if (quizRes == null) {
            quizRes = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, QUIZ_RES));
        }
        return quizRes;
    }

    /**
     * Converts parent_room_quiz_res into a typed list. The TypeToken keeps the generic
     * List<LPQuizModel> type so Gson can build each element from the "list" array.
     */
    @Override
    public Observable<List<LPQuizModel>> getObservableOfQuizInfo() {
        if (quizInfo == null) {
            quizInfo = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, PARENT_ROOM_QUIZ_RES))
                    .map(new Function<LPJsonModel, List<LPQuizModel>>() {
                        @Override
                        public List<LPQuizModel> apply(LPJsonModel model) throws Exception {
                            Type listType = new TypeToken<List<LPQuizModel>>() {
                            }.getType();
                            Gson gson = new Gson();
                            return gson.fromJson(model.data.get("list"), listType);
                        }
                    });
        }
        return quizInfo;
    }

    @Override
    public Observable<LPResRoomModel> getObservableOfPresenterClear() {
        if (presenterClear == null)
            this.presenterClear = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomModel.class, PRESENTER_CLEAR));
        return presenterClear;
    }

    /**
     * The quiz submission is sent as pre-built JSON text, with class_id and user_id appended by
     * sendRawWithUserParams instead of being merged by sendRequest.
     */
    @Override
    public void sendQuizSubmit(String content) {
        sendRawWithUserParams(content);
    }

    @Override
    public void sendQuizReq(String uid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_REQ);
        jsonObject.addProperty("user_number", uid);
        sendRequest(jsonObject);
    }

    /**
     * Wraps an answer model as the "data" of a command_send addressed from one user to another.
     */
    @Override
    public void sendAnswerResponse(LPReRoomAnswerSendModel content, String from, String to) {
        JsonObject jsonObject = new JsonObject();
        JsonObject data = LPJsonUtils.toJsonObject(content);
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.add("data", data);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        sendRequest(jsonObject);
    }

    /**
     * Sends caller-supplied JSON text after converting it to a JsonObject, so extraParams are
     * merged like any other request.
     */
    @Override
    public void sendCommonRequest(String content) {
        sendRequest(LPJsonUtils.toJsonObject(content));
    }

    /**
     * Subject to the per-minute limit in shouldDropBroadcast. When the limit trips, the send is
     * skipped and logged, and no error reaches the caller. The options object is parsed from text
     * with unquoted keys, which Gson's lenient parser accepts.
     */
    @Override
    public void requestBroadcastSend(String key, JsonElement value, boolean cache, boolean all) {
        if (!shouldDropBroadcast()) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("message_type", BROADCAST_SEND);
            jsonObject.addProperty("key", key);
            jsonObject.add("value", value);
            jsonObject.add("options", LPJsonUtils.jsonParser.parse("{cache: " + cache + ", all: " + all + "}"));
            sendRequest(jsonObject);
        } else {
            LPLogger.d("broadcast", "forbid key " + key);
        }
    }

    /**
     * Same message shape as requestBroadcastSend, but shouldDropBroadcast is never consulted here.
     */
    @Override
    public void requestCustomCastSend(String key, JsonElement content, boolean cache, boolean all) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CUSTOMCAST_SEND);
        jsonObject.addProperty("key", key);
        jsonObject.add("value", content);
        jsonObject.add("options", LPJsonUtils.jsonParser.parse("{cache: " + cache + ", all: " + all + "}"));
        sendRequest(jsonObject);
    }

    /**
     * Sets messageType on the caller's model before serializing it, so the model keeps the trigger
     * type afterwards.
     */
    @Override
    public void requestMediaPublish(LPMediaModel mediaModel) {
        mediaModel.messageType = MEDIA_PUBLISH_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(mediaModel));
    }

    @Override
    public void requestMediaRepublish(LPMediaModel mediaModel) {
        mediaModel.messageType = MEDIA_REPUBLISH_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(mediaModel));
    }

    @Override
    public void requestUserState(String uid) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_STATE_REQ);
        jsonObject.addProperty("user_number", uid);
        sendRequest(jsonObject);
    }

    /**
     * Media streams are Flowables built through LPFlowable, unlike the deny and mix streams, which
     * are plain Observables.
     */
    @Override
    public Flowable<LPMediaModel> getObservableOfMedia() {
        if (mediaPublish == null)
            mediaPublish = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPMediaModel.class, MEDIA_PUBLISH));
        return mediaPublish;
    }

    @Override
    public Flowable<LPMediaModel> getObservableOfMediaExt() {
        if (mediaPublishExt == null)
            mediaPublishExt = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPMediaModel.class, MEDIA_PUBLISH_EXT));
        return mediaPublishExt;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaPublishMix() {
        if (mediaPublishMix == null)
            mediaPublishMix = LPObservable.create(new LPWSResponseEmitter<>(this, LPMediaModel.class, MEDIA_PUBLISH_MIX));
        return mediaPublishMix;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaPublishDeny() {
        if (mediaPublishDeny == null)
            mediaPublishDeny = LPObservable.create(new LPWSResponseEmitter<>(this, LPMediaModel.class, MEDIA_PUBLISH_DENY));
        return mediaPublishDeny;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaPublishExtDeny() {
        if (mediaPublishExtDeny == null)
            mediaPublishExtDeny = LPObservable.create(new LPWSResponseEmitter<>(this, LPMediaModel.class, MEDIA_PUBLISH_EXT_DENY));
        return mediaPublishExtDeny;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaRepublishDeny() {
        if (mediaRepublishDeny == null)
            mediaRepublishDeny = LPObservable.create(new LPWSResponseEmitter<>(this, LPMediaModel.class, MEDIA_REPUBLISH_DENY));
        return mediaRepublishDeny;
    }

    @Override
    public Observable<LPMediaModel> getObservableOfMediaRepublishExtDeny() {
        if (mediaRepublishExtDeny == null)
            mediaRepublishExtDeny = LPObservable.create(new LPWSResponseEmitter<>(this, LPMediaModel.class, MEDIA_REPUBLISH_EXT_DENY));
        return mediaRepublishExtDeny;
    }

    @Override
    public Observable<LPResRoomVideoResolutionChangeModel> getObservableOfVideoResolutionChange() {
        if (videoResolutionChange == null)
            videoResolutionChange = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomVideoResolutionChangeModel.class, VIDEO_RESOLUTION_CHANGE));
        return videoResolutionChange;
    }

    @Override
    public Observable<LPPresenterChangeModel> getObservableOfPresenterChange() {
        if (presenterChange == null)
            presenterChange = LPObservable.create(new LPWSResponseEmitter<>(this, LPPresenterChangeModel.class, PRESENTER_CHANGE));
        return presenterChange;
    }

    @Override
    public Flowable<LPMediaModel> getObservableOfMediaRepublish() {
        if (mediaRepublish == null)
            mediaRepublish = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPMediaModel.class, MEDIA_REPUBLISH));
        return mediaRepublish;
    }

    @Override
    public Flowable<LPMediaModel> getObservableOfMediaRepublishExt() {
        if (mediaRepublishExt == null)
            mediaRepublishExt = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPMediaModel.class, MEDIA_REPUBLISH_EXT));
        return mediaRepublishExt;
    }

    /**
     * Asks for the active user list. The reply is parsed by getObservableOfUserActive.
     */
    @Override
    public void requestUserActive() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_ACTIVE_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestUserMore(int nextStartIndex, int count) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_MORE_REQ);
        jsonObject.addProperty("count", nextStartIndex);
        if (count >= 0)
            jsonObject.addProperty("group", count);
        sendRequest(jsonObject);
    }

    /**
     * The camera and large-class fields are sent only when both numbers differ from -1 and the
     * definition map is non-null. Otherwise only the bare trigger goes out.
     */
    @Override
    public void requestClassStart(int cameraRatio, int cameraQuality, Map<String, Object> largeClassDefinition) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CLASS_START_TRIGGER);
        if (cameraRatio != -1 && cameraQuality != -1 && largeClassDefinition != null) {
            jsonObject.addProperty("camera_ratio", cameraRatio);
            jsonObject.addProperty("camera_quality", cameraQuality);
            jsonObject.add("large_class_definition", LPJsonUtils.toJsonObject(largeClassDefinition));
        }

        sendRequest(jsonObject);
    }

    @Override
    public void requestClassEnd() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CLASS_END_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestNoticeChange(String content, String link) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", NOTICE_CHANGE_TRIGGER);
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("link", link);
        sendRequest(jsonObject);
    }

    /**
     * A null or empty list means remove-all: the content is an empty string. Otherwise the content
     * is the JSON of the first message, and the whole list is passed to the model as well.
     */
    @Override
    public void requestChatSticky(List<IMessageModel> removes) {
        boolean removeAll = removes == null || removes.size() == 0;
        LPReqStickMessageModel model = new LPReqStickMessageModel(NOTICE_CHANGE_TRIGGER, removeAll ? "" : LPJsonUtils.toJsonObject(removes.get(0)).toString(), removes, true);
        sendRequest(LPJsonUtils.toJsonObject(model));
    }

    /**
     * Group variant of the notice change. It is identical to the two-argument version plus a
     * "group" number.
     */
    @Override
    public void requestNoticeChange(int group, String content, String link) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", NOTICE_CHANGE_TRIGGER);
        jsonObject.addProperty("content", content);
        jsonObject.addProperty("link", link);
        jsonObject.addProperty("group", group);
        sendRequest(jsonObject);
    }

    /**
     * The three requestNotice overloads differ only in the extra key: none, "group", or
     * "is_sticky".
     */
    @Override
    public void requestNotice() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", NOTICE_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestNotice(int groupId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", NOTICE_REQ);
        jsonObject.addProperty("group", groupId);
        sendRequest(jsonObject);
    }

    @Override
    public void requestNotice(boolean isSticky) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", NOTICE_REQ);
        jsonObject.addProperty("is_sticky", isSticky);
        sendRequest(jsonObject);
    }

    @Override
    public void requestDocAll() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", DOC_ALL_REQ);
        sendRequest(jsonObject);
    }

    /**
     * The request model is serialized first, and message_type is then added to the resulting
     * object.
     */
    @Override
    public void requestHomeworkAll(LPReqHomeworkAllModel model) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(model);
        jsonObject.addProperty("message_type", HOMEWORK_ALL_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Attaches a library document, sent under "doc". The reply arrives through
     * getObservableOfDocAttach.
     */
    public void requestDocAttach(LPResRoomDocLibraryListModel.LPAttachDocModel lpAttachDocModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", DOC_ATTACH_REQ);
        jsonObject.add("doc", LPJsonUtils.toJsonObject(lpAttachDocModel));
        sendRequest(jsonObject);
    }

    public void requestDocDetach(LPResRoomDocLibraryListModel.LPAttachDocModel lpAttachDocModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", DOC_DETACH_REQ);
        jsonObject.add("doc", LPJsonUtils.toJsonObject(lpAttachDocModel));
        sendRequest(jsonObject);
    }

    public void requestDocLibraryList() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", DOC_LIBRARY_LIST_REQ);
        sendRequest(jsonObject);
    }

    /**
     * The serialized document loses its "id" member before it is nested under "doc".
     */
    @Override
    public void requestDocAdd(LPDocumentModel documentModel) {
        JsonObject params = new JsonObject();
        params.addProperty("message_type", DOC_ADD_TRIGGER);
        JsonObject data = LPJsonUtils.toJsonObject(documentModel);
        data.remove("id");
        params.add("doc", data);
        sendRequest(params);
    }

    @Override
    public void requestHomeworkAdd(LPHomeworkModel homeworkModel) {
        JsonObject params = new JsonObject();
        params.addProperty("message_type", HOMEWORK_ADD_TRIGGER);
        params.add("homework", LPJsonUtils.toJsonObject(homeworkModel));
        sendRequest(params);
    }

    @Override
    public void requestDocDel(String docId) {
        JsonObject params = new JsonObject();
        params.addProperty("message_type", DOC_DEL_TRIGGER);
        params.addProperty("doc_id", docId);
        sendRequest(params);
    }

    /**
     * role carries the user type value alongside the homework id.
     */
    @Override
    public void requestHomeworkDel(String docId, LPConstants.LPUserType lpUserType) {
        JsonObject params = new JsonObject();
        params.addProperty("message_type", HOMEWORK_DEL_TRIGGER);
        params.addProperty("homework_id", docId);
        params.addProperty("role", lpUserType.getType());
        sendRequest(params);
    }

    /**
     * Doc id "0" marks the blank whiteboard, whose pages are addressed by page id; the page number
     * is therefore also sent as page_id. For example, docId "0" with page 3 sends both page 3 and
     * page_id 3.
     */
    @Override
    public void requestPageChange(String docId, int page) {
        JsonObject params = new JsonObject();
        params.addProperty("message_type", PAGE_CHANGE_TRIGGER);
        params.addProperty("doc_id", docId);
        params.addProperty("page", page);
        // 兼容空白页PageId为0
        if ("0".equals(docId))
            params.addProperty("page_id", page);
        sendRequest(params);
    }

    /**
     * Any message_type the model serialized is removed and replaced with gift_send.
     */
    @Override
    public void requestGiftSend(LPResRoomGiftReceiveModel lpResRoomGiftReceiveModel) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpResRoomGiftReceiveModel);
        jsonObject.remove("message_type");
        jsonObject.addProperty("message_type", GIFT_SEND);
        sendRequest(jsonObject);
    }

    /**
     * No request is sent in audition, mock-live or push-live rooms.
     */
    @Override
    public void requestStuSpeakApply(LPUserModel user) {

        if (sdkContext.isAudition()
                || sdkContext.isMockLive()
                || sdkContext.isPushLive()
                ) return;


        JsonObject jsonObject = new JsonObject();
        jsonObject.add("from", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user)));
        jsonObject.addProperty("message_type", SPEAK_APPLY_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Accepting sends speak_state 0 and rejecting sends 1. Nothing is sent in mock-live or
     * push-live rooms.
     */
    @Override
    public void responseStuSpeakApply(LPUserModel user, boolean isAccept) {

        if (sdkContext.isMockLive() || sdkContext.isPushLive()) return;

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("user", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(user)));
        if (isAccept) {
            jsonObject.addProperty("speak_state", 0);
        } else {
            jsonObject.addProperty("speak_state", 1);
        }
        jsonObject.addProperty("message_type", SPEAK_APPLY_RES);
        sendRequest(jsonObject);
    }

    /**
     * Requests the current user's gifts. The reply is parsed by getObservableOfMyGift.
     */
    public void requestMyGift() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MY_GIFT_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void responseRollCall() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ROLL_CALL_RES);
        sendRequest(jsonObject);
    }

    /**
     * Starts a roll call lasting duration, passed through unchanged.
     */
    @Override
    public void startRollCall(long duration) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ROLL_CALL_TRIGGER);
        jsonObject.addProperty("duration", duration);
        sendRequest(jsonObject);
    }

    @Override
    public void endRollCall() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ROLL_CALL_FINISH);
        sendRequest(jsonObject);
    }

    /**
     * Serializes the control model and sets its type to the trigger. It is skipped in mock-live
     * and push-live rooms.
     */
    @Override
    public void requestMediaRemoteControlTrigger(LPResRoomMediaControlModel lpResRoomMediaControlModel) {
        if (sdkContext.isMockLive() || sdkContext.isPushLive()) return;

        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpResRoomMediaControlModel);
        jsonObject.addProperty("message_type", MEDIA_REMOTE_CONTROL_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * Delegates with an empty layer and isSmallBlackboard false, so neither the s_shape_ prefix
     * nor a layer is sent.
     */
    @Override
    public void requestShapeAll(String docId, int page) {
        requestShapeAll(docId, page, "", false);
    }

    /**
     * When isSmallBlackboard is set, the message type takes the s_shape_ prefix, for example
     * s_shape_all_req, and the layer field is added. Otherwise layer is never sent, even when a
     * value is given.
     */
    @Override
    public void requestShapeAll(String docId, int page, String layer, boolean isSmallBlackboard) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", isSmallBlackboard ? SHAPE_ALL_REQ.replace("shape_", "s_shape_") : SHAPE_ALL_REQ);
        jsonObject.addProperty("doc_id", docId);
        jsonObject.addProperty("page", page);
        if (isSmallBlackboard) jsonObject.addProperty("layer", layer);
        sendRequest(jsonObject);
    }

    /**
     * Delegates with isSilent false, which sends the plain shape_add_trigger.
     */
    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel lpResRoomShapeSingleModel, int hasAppend) {
        requestShapeAdd(lpResRoomShapeSingleModel, hasAppend, false);
    }

    /**
     * Adjusts the nested "shape" object before sending: it sets hasAppend and doodleVersion 1 and
     * removes "index". When the shape has no text, the font style fields are removed too. isSilent
     * switches the type to s_shape_add_trigger.
     */
    @Override
    public void requestShapeAdd(LPResRoomShapeSingleModel lpResRoomShapeSingleModel, int hasAppend, boolean isSilent) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpResRoomShapeSingleModel);
        JsonObject shapeObject = jsonObject.getAsJsonObject("shape");
        shapeObject.addProperty("hasAppend", hasAppend);
        shapeObject.remove("index");
        shapeObject.addProperty("doodleVersion", 1);
        if (lpResRoomShapeSingleModel.shape.text == null) {
            shapeObject.remove("fontItalic");
            shapeObject.remove("fontWeight");
        }
        jsonObject.addProperty("message_type", isSilent ? SHAPE_ADD_TRIGGER.replace("shape_", "s_shape_") : SHAPE_ADD_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeAppendAdd(LPResRoomShapeSingleModel lpResRoomShapeSingleModel) {
        requestShapeAppendAdd(lpResRoomShapeSingleModel, false);
    }

    /**
     * Unlike requestShapeAdd, the font style fields are always removed, whether or not the shape
     * has text.
     */
    @Override
    public void requestShapeAppendAdd(LPResRoomShapeSingleModel lpResRoomShapeSingleModel, boolean isSilent) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpResRoomShapeSingleModel);
        JsonObject shapeObject = jsonObject.getAsJsonObject("shape");
        shapeObject.remove("fontItalic");
        shapeObject.remove("fontWeight");
        jsonObject.addProperty("message_type", isSilent ? SHAPE_APPEND_TRIGGER.replace("shape_", "s_shape_") : SHAPE_APPEND_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeDel(LPResRoomShapeDelModel lpResRoomShapeDelModel) {
        requestShapeDel(lpResRoomShapeDelModel, false);
    }

    /**
     * isSilent picks s_shape_del_trigger instead of shape_del_trigger. Otherwise the model is sent
     * as serialized.
     */
    @Override
    public void requestShapeDel(LPResRoomShapeDelModel lpResRoomShapeDelModel, boolean isSilent) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpResRoomShapeDelModel);
        jsonObject.addProperty("message_type", isSilent ? SHAPE_DEL_TRIGGER.replace("shape_", "s_shape_") : SHAPE_DEL_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeMultipleModel lpResRoomShapeMultipleModel) {
        requestShapeUpdate(lpResRoomShapeMultipleModel, false);
    }

    /**
     * Multi-shape update. isSilent switches the type to the s_shape_ variant.
     */
    @Override
    public void requestShapeUpdate(LPResRoomShapeMultipleModel lpResRoomShapeMultipleModel, boolean isSilent) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpResRoomShapeMultipleModel);
        jsonObject.addProperty("message_type", isSilent ? SHAPE_UPDATE_TRIGGER.replace("shape_", "s_shape_") : SHAPE_UPDATE_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeUpdate(LPResRoomShapeSingleModel lpResRoomShapeSingleModel) {
        requestShapeUpdate(lpResRoomShapeSingleModel, false);
    }

    /**
     * Single-shape overload of the update, with the same silent switch as the multi-shape version.
     */
    @Override
    public void requestShapeUpdate(LPResRoomShapeSingleModel lpResRoomShapeSingleModel, boolean isSilent) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpResRoomShapeSingleModel);
        jsonObject.addProperty("message_type", isSilent ? SHAPE_UPDATE_TRIGGER.replace("shape_", "s_shape_") : SHAPE_UPDATE_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * The one-argument laser overload never uses the s_shape_ prefix, unlike the other shape
     * methods' one-argument forms, which delegate with false.
     */
    @Override
    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel lpResRoomShapeSingleModel) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpResRoomShapeSingleModel);
        jsonObject.addProperty("message_type", SHAPE_LASER_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestShapeLaserUpdate(LPResRoomShapeSingleModel lpResRoomShapeSingleModel, boolean isSilent) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(lpResRoomShapeSingleModel);
        jsonObject.addProperty("message_type", isSilent ? SHAPE_LASER_TRIGGER.replace("shape_", "s_shape_") : SHAPE_LASER_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * Writes command_type "link_feedback" into the caller's feedback object, then nests it as
     * "data" of a command_send.
     */
    public void sendLinkFeedback(String from, String to, JsonObject feedback) {
        JsonObject jsonObject = new JsonObject();
        feedback.addProperty("command_type", "link_feedback");
        jsonObject.add("data", feedback);
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        sendRequest(jsonObject);
    }

    /**
     * Each debug response serializes its model to text and parses it back into a JsonElement to
     * use as the "data" of a command_send between two users.
     */
    @Override
    public void responseCommandSendRuntimeInfo(LPRoomDebugDataRuntimeInfoModel lpRoomDebugDataRuntimeInfoModel, String from, String to) {
        JsonObject jsonObject = new JsonObject();
        JsonElement data = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpRoomDebugDataRuntimeInfoModel));
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        jsonObject.add("data", data);
        sendRequest(jsonObject);
    }

    @Override
    public void responseCommandSendLinkInfo(LPRoomDebugDataLinkInfoModel lpRoomDebugDataLinkInfoModel, String from, String to) {
        JsonObject jsonObject = new JsonObject();
        JsonElement data = LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpRoomDebugDataLinkInfoModel));
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        jsonObject.add("data", data);
        sendRequest(jsonObject);
    }

    @Override
    public void responseCommandSendLogInfo(LPDebugLogInfoModel lpDebugLogInfoModel, String from, String to) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpDebugLogInfoModel)));
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        sendRequest(jsonObject);
    }

    @Override
    public void responseCommandSendSettings(LPRoomDebugDataModel lpRoomDebugDataModel, String from, String to) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add("data", LPJsonUtils.jsonParser.parse(LPJsonUtils.toString(lpRoomDebugDataModel)));
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        sendRequest(jsonObject);
    }

    /**
     * Sends user number, class and user id with the service call. The reply is parsed by
     * getObservableOfCallService.
     */
    @Override
    public void requestCallService(String userNumber, String className, String userId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CALL_SERVICE_REQ);
        jsonObject.addProperty("user_number", userNumber);
        jsonObject.addProperty("class_id", className);
        jsonObject.addProperty("user_id", userId);
        sendRequest(jsonObject);
    }

    /**
     * Sent as a cached broadcast to all: options.all and options.cache are true, value.is_sdk is
     * true and status is 1 for on, 0 for off.
     */
    @Override
    public void requestRecordCourse(boolean status, LPConstants.LPUserType fromType, Map<String, Object> class_info) {
        LPCloudRecordModel recordModel = new LPCloudRecordModel();
        recordModel.options = new LPCloudRecordModel.LPRecordOptionModel();
        recordModel.value = new LPCloudRecordModel.LPRecordValueModel();
        recordModel.options.all = true;
        recordModel.options.cache = true;

        recordModel.value.is_sdk = true;
        recordModel.value.status = status ? 1 : 0;
        recordModel.value.class_info = class_info;
        recordModel.value.operator = fromType;

        JsonObject jsonObject = LPJsonUtils.toJsonObject(recordModel);
        jsonObject.addProperty("message_type", BROADCAST_SEND);
        sendRequest(jsonObject);
    }

    /**
     * Status 1 becomes 1 and every other status becomes 0.
     */
    @Override
    public void requestRecordCourse(LPConstants.CloudRecordStatus status, LPConstants.LPUserType fromType, Map<String, Object> class_info) {
        LPCloudRecordModel recordModel = new LPCloudRecordModel();
        recordModel.options = new LPCloudRecordModel.LPRecordOptionModel();
        recordModel.value = new LPCloudRecordModel.LPRecordValueModel();
        recordModel.options.all = true;
        recordModel.options.cache = true;

        recordModel.value.is_sdk = true;
        recordModel.value.status = status.getStatus() == 1 ? 1 : 0;
        // For any status other than Recording, "trigger" is removed from the caller's class_info
        // map and its value is converted to a string. An absent key gives "null", because
        // String.valueOf(Object) turns null into that text.
        recordModel.value.trigger = status == LPConstants.CloudRecordStatus.Recording ? "" : String.valueOf(class_info.remove("trigger"));
        recordModel.value.class_info = class_info;
        recordModel.value.operator = fromType;

        JsonObject jsonObject = LPJsonUtils.toJsonObject(recordModel);
        jsonObject.addProperty("message_type", BROADCAST_SEND);
        sendRequest(jsonObject);
    }

    /**
     * Cloud-record commands share one type and differ in the "command" field, here
     * "start_processing".
     */
    @Override
    public void requestCloudRecordStartProcessing() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CLOUD_RECORD_COMMAND_SEND);
        jsonObject.addProperty("command", "start_processing");
        sendRequest(jsonObject);
    }

    /**
     * The new size is nested under "value" as width and height, alongside the target user_id.
     */
    @Override
    public void requestCloudRecordChangeResolution(String userId, int width, int height) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CLOUD_RECORD_COMMAND_SEND);
        jsonObject.addProperty("command", "change_resolution");
        jsonObject.addProperty("user_id", userId);

        JsonObject value = new JsonObject();
        value.addProperty("width", width);
        value.addProperty("height", height);
        jsonObject.add("value", value);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPResRoomCloudRecordStartProcessingModel> getObservableOfCloudRecordStartProcessing() {
        if (cloudRecordStartProcessing == null)
            cloudRecordStartProcessing = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomCloudRecordStartProcessingModel.class, CLOUD_RECORD_COMMAND_ACCEPT));
        return cloudRecordStartProcessing;
    }

    /**
     * Broadcasts the class times under key "class_time", parsed leniently from text. It is not
     * passed through the broadcast rate limit.
     */
    @Override
    public void sendClassTime(long startTime, long endTime) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", BROADCAST_SEND);
        jsonObject.addProperty("key", "class_time");
        jsonObject.add("value", LPJsonUtils.jsonParser.parse("{start: " + startTime + ", end: " + endTime + "}"));
        sendRequest(jsonObject);
    }

    /**
     * canSpeak is sent as audio_on and canDraw as video_on.
     */
    @Override
    public void sendRemoteControl(String fromId, boolean canSpeak, boolean canDraw) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MEDIA_REMOTE_CONTROL_RES);
        jsonObject.addProperty("user_id", fromId);
        jsonObject.addProperty("audio_on", canSpeak);
        jsonObject.addProperty("video_on", canDraw);
        sendRequest(jsonObject);
    }

    @Override
    public void sendSpeakInviteRes(int confirm) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", SPEAK_INVITE_RES);
        jsonObject.addProperty("confirm", confirm);
        sendRequest(jsonObject);
    }

    /**
     * The invite model is serialized and tagged with speak_invite_req. It is skipped in push-live
     * and mock-live rooms.
     */
    @Override
    public void sendSpeakInviteReq(LPSpeakInviteModel inviteModel) {
        if (sdkContext.isPushLive()
                || sdkContext.isMockLive()
                ) return;

        JsonObject jsonObject = LPJsonUtils.toJsonObject(inviteModel);
        jsonObject.addProperty("message_type", SPEAK_INVITE_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Listens on the same speak_invite_req type that sendSpeakInviteReq sends, so a client that
     * receives the invite gets the request itself.
     */
    @Override
    public Observable<LPSpeakInviteModel> getObservableOfSpeakInvite() {
        if (speakInvite == null) {
            speakInvite = LPObservable.create(new LPWSResponseEmitter<>(this, LPSpeakInviteModel.class, "speak_invite_req"));
        }
        return speakInvite;
    }

    @Override
    public Observable<LPSpeakInviteConfirmModel> getObservableOfSpeakInviteRes() {
        if (speakInviteRes == null) {
            speakInviteRes = LPObservable.create(new LPWSResponseEmitter<>(this, LPSpeakInviteConfirmModel.class, "speak_invite_res"));
        }
        return speakInviteRes;
    }

    @Override
    public Observable<LPResRoomLinkTypeChangeModel> getObservableOfLinkTypeChange() {
        if (linkTypeChange == null)
            linkTypeChange = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomLinkTypeChangeModel.class, LINK_TYPE_CHANGE));
        return linkTypeChange;
    }

    @Override
    public void requestSwitchPresenter(String partnerId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PRESENTER_CHANGE_TRIGGER);
        jsonObject.addProperty("presenter_id", partnerId);
        sendRequest(jsonObject);
    }

    /**
     * Serializes the drawing permission model and adds a "cache" flag next to it.
     */
    @Override
    public void requestStudentDrawingAuth(boolean isCache, LPReRoomStudentAuthModel studentAuthModel) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(studentAuthModel);
        jsonObject.addProperty("message_type", STUDENT_PAINT_SWITCH_TRIGGER);
        jsonObject.addProperty("cache", isCache);
        sendRequest(jsonObject);
    }

    @Override
    public void requestStudentPPTAuth(boolean isCache, LPResRoomStudentPPTAuthModel studentPPTAuthModel) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(studentPPTAuthModel);
        jsonObject.addProperty("message_type", STUDENT_AUTH_SWITCH_TRIGGER);
        jsonObject.addProperty("cache", isCache);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPReRoomStudentAuthModel> getObservableOfStudentDrawingAuth() {
        if (studentDrawingAuth == null) {
            studentDrawingAuth = LPObservable.create(new LPWSResponseEmitter<>(this, LPReRoomStudentAuthModel.class, STUDENT_PAINT_SWITCH));
        }
        return studentDrawingAuth;
    }

    @Override
    public Observable<LPResRoomStudentPPTAuthModel> getObservableOfStudentPPTAuth() {
        if (studentPPTAuth == null) {
            studentPPTAuth = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomStudentPPTAuthModel.class, STUDENT_AUTH_SWITCH));
        }
        return studentPPTAuth;
    }

    @Override
    public void requestForbidList() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", GET_FORBID_LIST);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPResRoomForbidListModel> getObservableOfForbidList() {
        if (forbidList == null) {
            forbidList = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomForbidListModel.class, GET_FORBID_LIST_RES));
        }
        return forbidList;
    }

    /**
     * isEndCall chooses command_type "goback" over "logout". canBack sends not_block 0, otherwise
     * 1. The message_type is the literal string equal to COMMAND_SEND.
     */
    @Override
    public void requestKickOutUser(String userNumber, boolean isEndCall, boolean canBack) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", "command_send");
        jsonObject.addProperty("to", userNumber);
        JsonObject data = new JsonObject();
        data.addProperty("command_type", isEndCall ? "goback" : "logout");
        data.addProperty("not_block", canBack ? 0 : 1);
        jsonObject.add("data", data);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPResRoomBlockedUserModel> getObservableOfBlockedUser() {
        if (blockedUser == null) {
            blockedUser = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomBlockedUserModel.class, BLOCKED_USER));
        }
        return blockedUser;
    }

    /**
     * An empty or null user number returns without sending anything.
     */
    @Override
    public void requestBlockedUserFree(String userNumber) {
        if (TextUtils.isEmpty(userNumber)) return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", BLOCKED_USER_FREE_TRIGGER);
        jsonObject.addProperty("user_number", userNumber);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfBlockedUserFree() {
        if (blockedUserFree == null) {
            blockedUserFree = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, BLOCKED_USER_FREE_TRIGGER_RES));
        }
        return blockedUserFree;
    }

    @Override
    public void requestBlockUserList() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", BLOCKED_USER_LIST_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPResRoomBlockedUserListMOdel> getObservableOfBlockedUserList() {
        if (blockedUserList == null) {
            blockedUserList = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomBlockedUserListMOdel.class, BLOCKED_USER_LIST_RES));
        }
        return blockedUserList;
    }

    @Override
    public void requestBlockUserFreeAll() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", BLOCKED_USER_FREE_ALL_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPResRoomModel> getObservableOfBlockedUserFreeAll() {
        if (blockedUserFreeAllRes == null) {
            blockedUserFreeAllRes = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomModel.class, BLOCKED_USER_FREE_ALL_TRIGGER_RES));
        }
        return blockedUserFreeAllRes;
    }

    /**
     * Builds the forbid model from sender, target and duration, then tags it with the trigger
     * type.
     */
    @Override
    public void requestForbidChat(LPUserModel from, LPUserModel to, long duration) {
        LPRoomForbidChatModel forbidChatModel = new LPRoomForbidChatModel();
        forbidChatModel.duration = duration;
        forbidChatModel.from = from;
        forbidChatModel.to = to;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(forbidChatModel);
        jsonObject.addProperty("message_type", MESSAGE_SEND_FORBID_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * Asks for the forbid-all-chat state of a group.
     */
    @Override
    public void requestForbidChatAll(int group) {
        LPLogger.d("******LPRoomServer", "requestForbidChatAll : " + group);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("group", group);
        jsonObject.addProperty("message_type", MESSAGE_SEND_FORBID_ALL_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Forbids chat for a whole group for duration, recording who issued it.
     */
    @Override
    public void requestForbidAll(LPUserModel from, int group, int duration) {
        LPRoomForbidAllModel model = new LPRoomForbidAllModel();
        model.from = from;
        model.group = group;
        model.duration = duration;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(model);
        jsonObject.addProperty("message_type", MESSAGE_SEND_FORBID_ALL_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestDocUpdate(LPResRoomDocUpdateModel updateModel) {
        JsonObject jsonObject = LPJsonUtils.toJsonObject(updateModel);
        jsonObject.addProperty("message_type", DOC_UPDATE_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPResRoomCodeOnlyModel> getObservableOfCallService() {
        if (callService == null)
            callService = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomCodeOnlyModel.class, CALL_SERVICE_RES));
        return callService;
    }

    /**
     * The shape streams, except shapeLaser, pass a fourth argument true to their emitter.
     */
    @Override
    public Observable<LPResRoomShapeMultipleModel> getObservableOfShapeAll() {
        if (shapeAll == null)
            shapeAll = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomShapeMultipleModel.class, SHAPE_ALL_RES, true));
        return shapeAll;
    }

    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAdd() {
        if (shapeAdd == null)
            shapeAdd = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomShapeSingleModel.class, SHAPE_ADD, true));
        return shapeAdd;
    }

    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeAppend() {
        if (shapeAppend == null)
            shapeAppend = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomShapeSingleModel.class, SHAPE_APPEND, true));
        return shapeAppend;
    }

    @Override
    public Flowable<LPResRoomShapeDelModel> getObservableOfShapeDel() {
        if (shapeDel == null)
            shapeDel = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomShapeDelModel.class, SHAPE_DEL, true));
        return shapeDel;
    }

    @Override
    public Observable<LPResRoomClassSwitchModel> getObservableOfClassSwitch() {
        if (classSwitch == null) {
            classSwitch = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomClassSwitchModel.class, CLASS_SWITCH));
        }
        return classSwitch;
    }

    @Override
    public Flowable<LPResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        if (shapeUpdate == null)
            shapeUpdate = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomShapeMultipleModel.class, SHAPE_UPDATE, true));
        return shapeUpdate;
    }

    @Override
    public Flowable<LPResRoomShapeSingleModel> getObservableOfShapeLaser() {
        if (shapeLaser == null)
            shapeLaser = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomShapeSingleModel.class, SHAPE_LASER));
        return shapeLaser;
    }

    @Override
    public Observable<LPResRoomMediaPublishResModel> getObservableOfMediaPublishRes() {
        if (mediaPublishRes == null)
            mediaPublishRes = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomMediaPublishResModel.class, MEDIA_PUBLISH_RES));
        return mediaPublishRes;
    }

    /**
     * An empty session string is replaced with null before serializing, so no empty session value
     * is sent.
     */
    @Override
    public void requestMediaPublishReq(LPMediaPublishReqModel mediaPublishReqModel) {
        mediaPublishReqModel.messageType = MEDIA_PUBLISH_REQ;
        if (TextUtils.isEmpty(mediaPublishReqModel.session))
            mediaPublishReqModel.session = null;
        sendRequest(LPJsonUtils.toJsonObject(mediaPublishReqModel));
    }

    @Override
    public void requestMediaUnPublish(String userId, String mediaId, String sessionId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MEDIA_UNPUBLISH);
        jsonObject.addProperty("class_id", userId);
        jsonObject.addProperty("user_id", mediaId);
        jsonObject.addProperty("session_id", sessionId);
        jsonObject.addProperty("route", "master");
        sendRequest(jsonObject);
    }

    /**
     * Sets the subscribe request type on the caller's model, then sends it.
     */
    @Override
    public void requestMediaSubscribe(LPResRoomMediaSubscribeModel lpResRoomMediaSubscribeModel) {
        lpResRoomMediaSubscribeModel.messageType = MEDIA_SUBSCRIBE_REQ;
        sendRequest(LPJsonUtils.toJsonObject(lpResRoomMediaSubscribeModel));
    }

    @Override
    public Observable<LPResRoomMediaSubscribeResModel> getObservableOfMediaSubscribe() {
        if (mediaSubscribe == null)
            mediaSubscribe = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomMediaSubscribeResModel.class, MEDIA_SUBSCRIBE_RES));
        return mediaSubscribe;
    }

    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyRes() {
        if (speakApplyRes == null)
            speakApplyRes = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomMediaControlModel.class, SPEAK_APPLY_RES));
        return speakApplyRes;
    }

    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControl() {
        if (mediaRemoteControl == null)
            mediaRemoteControl = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomMediaControlModel.class, MEDIA_REMOTE_CONTROL));
        return mediaRemoteControl;
    }

    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfMediaRemoteControlDeny() {
        if (mediaRemoteControlDeny == null)
            mediaRemoteControlDeny = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomMediaControlModel.class, MEDIA_REMOTE_CONTROL_DENY));
        return mediaRemoteControlDeny;
    }


    public Observable<LPResRoomLoginModel> getObservableOfLogin() {
        if (loginResponse == null) {
            loginResponse = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomLoginModel.class, LOGIN_RES));
        }
        return loginResponse;
    }

    @Override
    public Observable<LPResRoomLoginConflictModel> getObservableOfLoginConfict() {
        if (loginConflict == null) {
            loginConflict = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomLoginConflictModel.class, LOGIN_CONFLICT));
        }
        return loginConflict;
    }

    /**
     * Uses Flowable.create with BUFFER directly rather than LPFlowable. The same holds for
     * broadcast receive, custom-cast streams, userIn and userOut.
     */
    @Override
    public Flowable<LPJsonModel> getObservableOfBroadcastCache() {
        if (broadcastCacheRes == null)
            broadcastCacheRes = Flowable.create(new LPWSResponseEmitterFlowable<>(this, LPJsonModel.class,
                    BROADCAST_CACHE_RES), BackpressureStrategy.BUFFER);
        return broadcastCacheRes;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfBroadcastReceive() {
        if (broadcastReceive == null)
            broadcastReceive = Flowable.create(new LPWSResponseEmitterFlowable<>(this, LPJsonModel.class, BROADCAST_RECEIVE), BackpressureStrategy.BUFFER);
        return broadcastReceive;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfCustomCastCache() {
        if (customCastCacheRes == null)
            customCastCacheRes = Flowable.create(new LPWSResponseEmitterFlowable<>(this, LPJsonModel.class,
                    CUSTOMCAST_CACHE_RES), BackpressureStrategy.BUFFER);
        return customCastCacheRes;
    }

    @Override
    public Flowable<LPJsonModel> getObservableOfCustomCastReceive() {
        if (customCastReceive == null)
            customCastReceive = Flowable.create(new LPWSResponseEmitterFlowable<>(this, LPJsonModel.class, CUSTOMCAST_RECEIVE), BackpressureStrategy.BUFFER);
        return customCastReceive;
    }

    @Override
    public Observable<LPResRoomUserStateModel> getObservableOfUserState() {
        if (userState == null) {
            userState = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomUserStateModel.class, USER_STATE_RES));
        }
        return userState;
    }

    @Override
    public Observable<LPResRoomActiveUserListModel> getObservableOfUserActive() {
        if (activeUserList == null) {
            activeUserList = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomActiveUserListModel.class, USER_ACTIVE_RES));
        }
        return activeUserList;
    }

    @Override
    public Observable<LPResRoomUserMoreModel> getObservableOfUserMore() {
        if (userMore == null) {
            userMore = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomUserMoreModel.class, USER_MORE_RES));
        }
        return userMore;
    }

    @Override
    public Observable<LPResRoomUserCountModel> getObservableOfUserCountChange() {
        if (userCount == null) {
            userCount = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomUserCountModel.class, USER_COUNT_CHANGE));
        }
        return userCount;
    }

    /**
     * User join and leave events are buffered without limit, so a slow consumer still receives
     * every one in order.
     */
    @Override
    public Flowable<LPResRoomUserInModel> getObservableOfUserIn() {
        if (userIn == null) {
            userIn = Flowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomUserInModel.class, USER_IN), BackpressureStrategy.BUFFER);
        }
        return userIn;
    }

    @Override
    public Flowable<LPResRoomUserOutModel> getObservableOfUserOut() {
        if (userOut == null) {
            userOut = Flowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomUserOutModel.class, USER_OUT), BackpressureStrategy.BUFFER);
        }
        return userOut;
    }

    @Override
    public Observable<LPResRoomClassStartModel> getObservableOfClassStart() {
        if (classStart == null) {
            classStart = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomClassStartModel.class, CLASS_START));
        }
        return classStart;
    }

    @Override
    public Observable<LPResRoomClassEndModel> getObservableOfClassEnd() {
        if (classEnd == null) {
            classEnd = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomClassEndModel.class, CLASS_END));
        }
        return classEnd;
    }

    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNoticeChange() {
        if (noticeChange == null) {
            noticeChange = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomNoticeModel.class, NOTICE_CHANGE));
        }
        return noticeChange;
    }

    @Override
    public Observable<LPResRoomNoticeModel> getObservableOfNotice() {
        if (notice == null) {
            notice = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomNoticeModel.class, NOTICE_RES));
        }
        return notice;
    }

    @Override
    public Observable<LPResRoomDocAllModel> getObservableOfDocAll() {
        if (docAll == null) {
            docAll = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomDocAllModel.class, DOC_ALL_RES));
        }
        return docAll;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfHomeworkSync() {
        if (homeworkSync == null) {
            homeworkSync = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, HOMEWORK_SYNC_NOTICE));
        }
        return homeworkSync;
    }

    @Override
    public Observable<LPResHomeworkAllModel> getObservableOfHomeworkAll() {
        if (homeworkAll == null) {
            homeworkAll = LPObservable.create(new LPWSResponseEmitter<>(this, LPResHomeworkAllModel.class, HOMEWORK_ALL_RES));
        }
        return homeworkAll;
    }

    @Override
    public Flowable<LPResRoomDocUpdateModel> getObservableOfDocUpdate() {
        if (docUpdate == null) {
            docUpdate = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomDocUpdateModel.class, DOC_UPDATE));
        }
        return docUpdate;
    }

    public Observable<LPResRoomDocAttachModel> getObservableOfDocAttach() {
        if (docAttach == null) {
            docAttach = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomDocAttachModel.class, DOC_ATTACH_RES));
        }
        return docAttach;
    }

    public Observable<LPResRoomDocDetachModel> getObservableOfDocDetach() {
        if (docDetach == null) {
            docDetach = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomDocDetachModel.class, DOC_DETACH_RES));
        }
        return docDetach;
    }

    public Observable<LPResRoomDocLibraryListModel> getObservableOfDocLibraryList() {
        if (docLibraryList == null) {
            docLibraryList = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomDocLibraryListModel.class, DOC_LIBRARY_LIST_RES));
        }
        return docLibraryList;
    }

    @Override
    public Flowable<LPResRoomDocAddModel> getObservableOfDocAdd() {
        if (docAdd == null) {
            docAdd = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomDocAddModel.class, DOC_ADD));
        }
        return docAdd;
    }

    @Override
    public Flowable<LPResHomeworkAddModel> getObservableOfHomeworkAddRes() {
        if (homeworkAdd == null) {
            homeworkAdd = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResHomeworkAddModel.class, HOMEWORK_ADD));
        }
        return homeworkAdd;
    }

    @Override
    public Flowable<LPResRoomDocDelModel> getObservableOfDocDel() {
        if (docDel == null) {
            docDel = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomDocDelModel.class, DOC_DEL));
        }
        return docDel;
    }

    @Override
    public Flowable<LPResHomeworkDelModel> getObservableOfHomeworkDel() {
        if (homeworkDel == null) {
            homeworkDel = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResHomeworkDelModel.class, HOMEWORK_DEL));
        }
        return homeworkDel;
    }

    @Override
    public void requestCheckSupport() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", CHECK_SUPPORT_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public Flowable<LPResCheckSupportModel> getObservableOfSupportCheck() {
        if (supportCheck == null) {
            supportCheck = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResCheckSupportModel.class, CHECK_SUPPORT_RES));
        }
        return supportCheck;
    }

    @Override
    public Flowable<LPResRoomPageChangeModel> getObservableOfPageChange() {
        if (pageChange == null) {
            pageChange = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPResRoomPageChangeModel.class, PAGE_CHANGE));
        }
        return pageChange;
    }

    @Override
    public Observable<LPResRoomGiftReceiveModel> getObservableOfGiftReceive() {
        if (giftReceive == null) {
            giftReceive = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomGiftReceiveModel.class, GIFT_RECEIVE));
        }
        return giftReceive;
    }

    public Observable<LPResRoomMyGiftModel> getObservableOfMyGift() {
        if (myGift == null) {
            myGift = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomMyGiftModel.class, MY_GIFT_RES));
        }
        return myGift;
    }

    /**
     * Returns an empty stream in mock-live and push-live rooms without caching it. A later call
     * outside those modes still builds the real stream.
     */
    @Override
    public Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApply() {

        if (sdkContext.isMockLive() || sdkContext.isPushLive())
            return Observable.empty();


        if (stuSpeakApply == null) {
            stuSpeakApply = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomStuSpeakApplyModel.class, SPEAK_APPLY_REQ));
        }
        return stuSpeakApply;
    }

    /**
     * Kept for the interface but deprecated. It listens on speak_apply_deny.
     */
    @Override
    @Deprecated
    public Observable<LPResRoomStuSpeakApplyModel> getObservableOfStuSpeakApplyDeny() {
        if (stuSpeakApplyDeny == null) {
            stuSpeakApplyDeny = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomStuSpeakApplyModel.class, SPEAK_APPLY_DENY));
        }
        return stuSpeakApplyDeny;
    }

    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfSpeakApplyResResult() {
        if (speakApplyResResult == null) {
            speakApplyResResult = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomMediaControlModel.class, SPEAK_APPLY_RES_RESULT));
        }
        return speakApplyResResult;
    }

    @Override
    public Observable<LPResRoomDebugModel> getObservableOfCommandReceive() {
        if (commandReceive == null) {
            commandReceive = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomDebugModel.class, COMMAND_RECEIVE));
        }
        return commandReceive;
    }

    @Override
    public Observable<LPRoomRollCallModel> getObservableOfRollCall() {
        if (rollCall == null) {
            rollCall = LPObservable.create(new LPWSResponseEmitter<>(this, LPRoomRollCallModel.class, ROLL_CALL));
        }
        return rollCall;
    }

    /**
     * Asks for the roll-call result of a class. The reply arrives on roll_call_result.
     */
    @Override
    public void requestRollCallResult(String classId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ROLL_CALL_RESULT_REQ);
        jsonObject.addProperty("class_id", classId);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPRoomRollCallResultModel> getObservableOfRollCallResult() {
        if (rollCallResult == null) {
            rollCallResult = LPObservable.create(new LPWSResponseEmitter<>(this, LPRoomRollCallResultModel.class, ROLL_CALL_RESULT));
        }
        return rollCallResult;
    }

    @Override
    public Observable<LPRoomForbidChatModel> getObservableOfForbidChat() {
        if (forbidChat == null)
            forbidChat = LPObservable.create(new LPWSResponseEmitter<>(this, LPRoomForbidChatModel.class, MESSAGE_SEND_FORBID));
        return forbidChat;
    }

    @Override
    public Observable<LPRoomForbidChatAllModel> getObservableOfForbidChatAll() {
        if (forbidChatAll == null) {
            forbidChatAll = LPObservable.create(new LPWSResponseEmitter<>(this, LPRoomForbidChatAllModel.class, MESSAGE_SEND_FORBID_ALL_RES));
        }
        return forbidChatAll;
    }

    @Override
    public Observable<LPRoomForbidAllModel> getObservableOfForbidAll() {
        if (forbidAll == null) {
            forbidAll = LPObservable.create(new LPWSResponseEmitter<>(this, LPRoomForbidAllModel.class, MESSAGE_SEND_FORBID_ALL));
        }
        return forbidAll;
    }

    /**
     * Copies each extraParams entry into the message, keeping String, Boolean, Integer, Long and
     * JsonObject values and skipping any other type. JsonObject replaces an existing member with
     * the same name, so a matching key overrides a field the request set itself. Errors are
     * logged, not thrown.
     */
    @Override
    public void sendRequest(JsonObject jsonObject) {
        try {
            if (extraParams != null) {
                for (String name : extraParams.keySet()) {
                    Object value = extraParams.get(name);
                    if (value instanceof String)
                        jsonObject.addProperty(name, String.valueOf(value));
                    else if (value instanceof Boolean)
                        jsonObject.addProperty(name, (Boolean) value);
                    else if (value instanceof Integer)
                        jsonObject.addProperty(name, (Integer) value);
                    else if (value instanceof Long)
                        jsonObject.addProperty(name, (Long) value);
                    else if (value instanceof JsonObject)
                        jsonObject.add(name, ((JsonObject) value));
                }
            }
            sendRawMessage(LPJsonUtils.toString(jsonObject));
        } catch (Exception e) {
            LPLogger.e(e);
        }
    }

    /**
     * Creates the subject on first use. startHeartbeat emits to it only once it exists.
     */
    public PublishSubject<Long> getHeartbeatSubject() {
        if (heartbeatSubject == null) heartbeatSubject = PublishSubject.create();
        return heartbeatSubject;
    }

    /**
     * Starts a new heartbeat timer on every Connected state and disposes the current one on any
     * other state, after the base class has handled the change.
     */
    @Override
    public void onStateChanged(BJWebSocketClient webSocket, BJWebSocketClient.State state) {
        super.onStateChanged(webSocket, state);
        if (state == BJWebSocketClient.State.Connected) {
            heartbeatTimer = startHeartbeat();
        } else {
            if (heartbeatTimer != null && !heartbeatTimer.isDisposed())
                heartbeatTimer.dispose();
        }
    }

    /**
     * A failed login request is removed from the request queue and put back at index 0, so it goes
     * out before anything queued behind it.
     */
    @Override
    public void onSentMessageFailure(BJWebSocketClient webSocket, BJMessageBody bjMessageBody) {
        super.onSentMessageFailure(webSocket, bjMessageBody);
        if (bjMessageBody.getContent().contains(LOGIN_REQ)) {
            super.wsClient.getRequestQueue().remove(bjMessageBody);
            super.wsClient.getRequestQueue().add(0, bjMessageBody);
        }
    }

    @Override
    public PublishSubject<String> getObservableOfJSCommandNotifier() {
        return jsCommandNotifier;
    }

    @Override
    public BehaviorSubject<LPResH5PlayModeChangeModel> getObservableOfPlayMode() {
        return playModeSubject;
    }

    /**
     * Without mix mode and with a non-TCP pull link, all held messages are flushed in order before
     * the new one. This keeps arrival order when buffering turns off. Otherwise, the type decides
     * between queueing and immediate dispatch.
     */
    @Override
    public void onMessage(BJWebSocketClient client, String rawMessage) {

        JsonObject jsonObject = LPJsonUtils.toJsonObject(rawMessage);
        String messageType = jsonObject.get("message_type").getAsString();
        // Buffering applies when mix mode is on or the player pulls over TCP. In the other case,
        // pullLinkType may be null before binding and is treated as not TCP.
        boolean setCache = sdkContext.isMixModeOn();
        if (!setCache && pullLinkType != LPConstants.LPLinkType.TCP) {
            // The drain timer is disposed before flushing, so it cannot poll the queue at the same
            // time.
            LPRxUtils.dispose(queueDrainTimer);
            while (pendingMessages.peek() != null) {
                PendingMessage pending = pendingMessages.poll();
                if (pending != null) {
                    dispatchResponse(pending.content, pending.data);
                }
            }
            queueDrainTimer = null;
            dispatchResponse(rawMessage, jsonObject);
        } else {
            // In mix mode the partner config's webrtc2TcpDelayV2 replaces the delay on every
            // message, overriding the value from updateBufferDelay.
            if (sdkContext.isMixModeOn()) {
                bufferDelay = sdkContext.getPartnerConfig().webrtc2TcpDelayV2;
            }

            if (shouldQueueMessage(messageType, jsonObject)) {
                pendingMessages.offer(new PendingMessage(rawMessage, jsonObject));
                // The first queued message starts the drain timer. Later ones reuse it until the
                // immediate path resets the field to null.
                if (queueDrainTimer == null) {
                    startQueueDrainTimer();
                }
            } else {
                dispatchResponse(rawMessage, jsonObject);
            }
        }
    }

    /**
     * Tries the backup addresses in turn. With 3 backups, failures 1 to 3 advance backupIndex
     * modulo 3, increase reconnectCount and reconnect. The fourth failure, with reconnectCount at
     * 3, emits the client on webSocketErrorSubject instead.
     */
    public void onFailure(BJWebSocketClient webSocket, Throwable t) {
        AliYunLogHelper.getInstance().addErrorLog("roomServer 连接失败 " + t.getMessage());
        if (reconnectCount >= backupIpAddrs.size()) {
            if (webSocketErrorSubject != null)
                webSocketErrorSubject.onNext(webSocket);
        } else {
            if (backupIpAddrs.size() > 0)
                backupIndex = (backupIndex + 1) % backupIpAddrs.size();
            reconnectCount++;
            connect();
        }
    }

    /**
     * Created on demand, so onFailure reports an exhausted address list only after someone has
     * asked for this subject.
     */
    @Override
    public PublishSubject<BJWebSocketClient> getWebSocketErrorSubject() {
        if (webSocketErrorSubject == null) webSocketErrorSubject = PublishSubject.create();
        return webSocketErrorSubject;
    }

    /**
     * The base class disconnects first. Then the subjects are completed, the constructor and
     * link-type subscriptions and the drain timer are disposed, the debug listener is cleared and
     * the broadcast window is emptied. Queued pendingMessages are left in the queue.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        if (webSocketErrorSubject != null)
            webSocketErrorSubject.onComplete();
        if (jsCommandNotifier != null)
            jsCommandNotifier.onComplete();
        if (playModeSubject != null)
            playModeSubject.onComplete();
        if (activeUserAddSubject != null)
            activeUserAddSubject.onComplete();

        if (loginSubscription != null)
            loginSubscription.dispose();
        LPRxUtils.dispose(removeActiveUserSubscription);

        LPRxUtils.dispose(linkTypeSubscription);
        LPRxUtils.dispose(presenterLinkTypeSubscription);
        LPRxUtils.dispose(classStartSubscription);
        LPRxUtils.dispose(queueDrainTimer);
        queueDrainTimer = null;

        debugSignallingListener = null;

        if (broadcastTimestamps != null)
            broadcastTimestamps.clear();
    }

    @Override
    public String getWSServerName() {
        return LP_ROOM_SERVER;
    }

    /**
     * Builds an interaction award as a cached broadcast to all, attaching the full award record
     * map. When both uid and name are empty, "from", value.to and value.type are removed, leaving
     * an award with no named recipient.
     */
    @Override
    public void requestAward(String otherUid, String otherName, String awardInfo, HashMap<String, LPAwardUserInfo> recordAward) {
        LPInteractionAwardModel awardModel = new LPInteractionAwardModel();
        awardModel.messageType = BROADCAST_SEND;
        awardModel.key = "interaction";
        awardModel.userId = otherUid;
        awardModel.value.to = otherName;
        awardModel.value.type = "award";

        LPAwardAllRecord recordAwardAll = new LPAwardAllRecord();
        recordAwardAll.recordAward = recordAward;
        awardModel.value.recordAwardAll = recordAwardAll;
        awardModel.value.record = awardModel.value.getRecord();

        awardModel.value.awardType = awardInfo;

        awardModel.options.all = true;
        awardModel.options.cache = true;

        JsonObject obj = LPJsonUtils.toJsonObject(awardModel);

        if (TextUtils.isEmpty(otherUid) && TextUtils.isEmpty(otherName)) {
            obj.remove("from");
            obj.getAsJsonObject("value").remove("to");
            obj.getAsJsonObject("value").remove("type");
        }
        sendRequest(obj);
    }


    /**
     * The user type is sent as its enum ordinal, while end_type uses getType(). The remove variant
     * below builds the same user object.
     */
    @Override
    public void requestAddActiveUser(IUserModel currentUser) {
        JsonObject trigger = new JsonObject();
        trigger.addProperty("message_type", USER_ACTIVE_ADD_TRIGGER);
        JsonObject user = new JsonObject();
        user.addProperty("id", currentUser.getUserId());
        user.addProperty("number", currentUser.getNumber());
        user.addProperty("type", currentUser.getType().ordinal());
        user.addProperty("name", currentUser.getName());
        user.addProperty("avatar", currentUser.getAvatar());
        user.addProperty("end_type", currentUser.getEndType().getType());
        trigger.add("user", user);
        sendRequest(trigger);
    }

    /**
     * Returns the BehaviorSubject itself, so a new subscriber first receives the most recent
     * USER_ACTIVE_ADD.
     */
    @Override
    public Observable<LPResRoomUserInModel> getObservableOfActiveUserAdd() {
        return activeUserAddSubject;
    }

    @Override
    public void requestRemoveActiveUser(IUserModel currentUser) {
        JsonObject trigger = new JsonObject();
        trigger.addProperty("message_type", USER_ACTIVE_REMOVE_TRIGGER);
        JsonObject user = new JsonObject();
        user.addProperty("id", currentUser.getUserId());
        user.addProperty("number", currentUser.getNumber());
        user.addProperty("type", currentUser.getType().ordinal());
        user.addProperty("name", currentUser.getName());
        user.addProperty("avatar", currentUser.getAvatar());
        user.addProperty("end_type", currentUser.getEndType().getType());
        trigger.add("user", user);
        sendRequest(trigger);
    }

    @Override
    public Observable<LPResRoomUserInModel> getObservableOfActiveUserRemove() {
        return activeUserRemoveSubject;
    }

    @Override
    public Observable<LPResRoomUserInModel> getObservableOfActiveUserAddDeny() {
        if (activeUserAddDeny == null)
            activeUserAddDeny = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomUserInModel.class, USER_ACTIVE_ADD_DENY));
        return activeUserAddDeny;
    }

    /**
     * The "from" block is built from the SDK's current user, not passed in.
     */
    @Override
    public void requestQuestionSend(String content) {
        LPUserModel user = sdkContext.getCurrentUser();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUESTION_SEND_REQ);
        JsonObject from = new JsonObject();
        from.addProperty("id", user.getUserId());
        from.addProperty("number", user.getNumber());
        from.addProperty("type", user.getType().ordinal());
        from.addProperty("name", user.getName());
        from.addProperty("avatar", user.getAvatar());
        from.addProperty("end_type", user.getEndType().getType());
        jsonObject.add("from", from);
        jsonObject.addProperty("content", content);
        sendRequest(jsonObject);
    }

    /**
     * is_self is sent only when it is 0 or 1. Any other value, for example -1, leaves the key out.
     */
    @Override
    public void requestQuestionPullReq(LPQuestionPullReqModel questionPullReqModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUESTION_PULL_REQ);
        jsonObject.addProperty("page", questionPullReqModel.page);
        jsonObject.addProperty("count_per_page", questionPullReqModel.countPerPage);
        jsonObject.addProperty("status", questionPullReqModel.status);
        jsonObject.addProperty("number", questionPullReqModel.number);
        if (questionPullReqModel.isSelf == 0 || questionPullReqModel.isSelf == 1)
            jsonObject.addProperty("is_self", questionPullReqModel.isSelf);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPQuestionPullResModel> getObservableOfQuestionPullRes() {
        if (questionPullRes == null)
            questionPullRes = LPObservable.create(new LPWSResponseEmitter<>(this, LPQuestionPullResModel.class, QUESTION_PULL_RES));
        return questionPullRes;
    }

    @Override
    public Observable<LPQuestionSendModel> getObservableOfQuestionSendRes() {
        if (questionSendRes == null)
            questionSendRes = LPObservable.create(new LPWSResponseEmitter<>(this, LPQuestionSendModel.class, QUESTION_SEND_RES));
        return questionSendRes;
    }

    /**
     * Sets the trigger type on the caller's model, then serializes and sends it.
     */
    @Override
    public void requestQuestionPub(LPQuestionPubTriggerModel model) {
        model.messageType = QUESTION_PUB_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(model));
    }

    @Override
    public Observable<LPQuestionPubModel> getObservableOfQuestionPub() {
        if (questionPub == null)
            questionPub = LPObservable.create(new LPWSResponseEmitter<>(this, LPQuestionPubModel.class, QUESTION_PUB));
        return questionPub;
    }

    @Override
    public Observable<LPQuestionForbidResModel> getObservableOfQuestionForbidRes() {
        if (questionForbidRes == null)
            questionForbidRes = LPObservable.create(new LPWSResponseEmitter<>(this, LPQuestionForbidResModel.class, QUESTION_SWITCH_FORBID_RES));
        return questionForbidRes;
    }

    /**
     * Mutates the caller's answer model type to answer_start_trigger.
     */
    @Override
    public void requestAnswerStart(LPAnswerModel answerModel) {
        answerModel.messageType = ANSWER_START_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(answerModel));
    }

    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerStart() {
        if (answerStart == null)
            answerStart = LPObservable.create(new LPWSResponseEmitter<>(this, LPAnswerModel.class, ANSWER_START));
        return answerStart;
    }

    /**
     * is_revoke and delay are passed through as given.
     */
    @Override
    public void requestAnswerEnd(boolean isRevoke, long delay) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ANSWER_END_TRIGGER);
        jsonObject.addProperty("is_revoke", isRevoke);
        jsonObject.addProperty("delay", delay);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPAnswerEndModel> getObservableOfAnswerEnd() {
        if (answerEnd == null)
            answerEnd = LPObservable.create(new LPWSResponseEmitter<>(this, LPAnswerEndModel.class, ANSWER_END));
        return answerEnd;
    }

    @Override
    public Observable<LPAnswerModel> getObservableOfAnswerUpdate() {
        if (answerUpdate == null)
            answerUpdate = LPObservable.create(new LPWSResponseEmitter<>(this, LPAnswerModel.class, ANSWER_UPDATE));
        return answerUpdate;
    }

    /**
     * An empty or null answer id sends the request without an "id" key.
     */
    @Override
    public void requestAnswerPullReq(String answerId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ANSWER_PULL_REQ);
        if (!TextUtils.isEmpty(answerId))
            jsonObject.addProperty("id", answerId);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfAnswerPullRes() {
        if (answerPullRes == null)
            answerPullRes = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, ANSWER_PULL_RES));
        return answerPullRes;
    }


    @Override
    public Flowable<LPRoomDocPageModel> getObservableOfPageAdd() {
        if (pageAdd == null)
            pageAdd = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPRoomDocPageModel.class, PAGE_ADD));
        return pageAdd;
    }

    @Override
    public Flowable<LPRoomDocPageModel> getObservableOfPageDel() {
        if (pageDel == null)
            pageDel = LPFlowable.create(new LPWSResponseEmitterFlowable<>(this, LPRoomDocPageModel.class, PAGE_DEL));
        return pageDel;
    }

    /**
     * Page add and page delete always target doc id "0", the blank whiteboard.
     */
    @Override
    public void requestPageAdd() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PAGE_ADD_TRIGGER);
        jsonObject.addProperty("doc_id", "0");
        sendRequest(jsonObject);
    }

    @Override
    public void requestPageDel(int pageId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PAGE_DEL_TRIGGER);
        jsonObject.addProperty("doc_id", "0");
        jsonObject.addProperty("page_id", pageId);
        sendRequest(jsonObject);
    }

    /**
     * force_join is sent as 1 or 0.
     */
    @Override
    public void requestQuizStart(String id, boolean isForceJoin) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_START_TRIGGER);
        jsonObject.addProperty("quiz_id", id);
        jsonObject.addProperty("force_join", isForceJoin ? 1 : 0);
        sendRequest(jsonObject);
    }

    @Override
    public void requestQuizEnd(String id) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_END_TRIGGER);
        jsonObject.addProperty("quiz_id", id);
        sendRequest(jsonObject);
    }

    @Override
    public void requestQuizSolution(String id, Map<String, Object> solution) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_SOLUTION_TRIGGER);
        jsonObject.addProperty("quiz_id", id);
        jsonObject.add("solution", LPJsonUtils.toJsonObject(solution));
        sendRequest(jsonObject);
    }

    /**
     * Submits a quiz through sendRequest, with user number, name, group and the solution map
     * converted to JSON.
     */
    @Override
    public void submitQuiz(String id, String uid, String name, int group, Map<String, Object> solution) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_SUBMIT);
        jsonObject.addProperty("quiz_id", id);
        jsonObject.addProperty("user_number", uid);
        jsonObject.addProperty("user_name", name);
        jsonObject.addProperty("user_group", group);
        jsonObject.add("solution", LPJsonUtils.toJsonObject(solution));
        sendRequest(jsonObject);
    }

    /**
     * Same as submitQuiz but without the group, and with the quiz_submit_tosuper type.
     */
    @Override
    public void submitQuizToSuper(String id, String uid, String name, Map<String, Object> solution) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", QUIZ_SUBMIT_TOSUPER);
        jsonObject.addProperty("quiz_id", id);
        jsonObject.addProperty("user_number", uid);
        jsonObject.addProperty("user_name", name);
        jsonObject.add("solution", LPJsonUtils.toJsonObject(solution));
        sendRequest(jsonObject);
    }

    @Override
    public void requestQuizInfo() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", PARENT_ROOM_QUIZ_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestGroupInfoReq() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", GROUP_INFO_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPResRoomGroupInfoModel> getObservableOfGroupInfo() {
        if (groupInfo == null)
            groupInfo = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomGroupInfoModel.class, GROUP_INFO));
        return groupInfo;
    }

    @Override
    public Observable<LPResRoomGroupInfoModel> getObservableOfGroupInfoUpdate() {
        if (groupInfoUpdate == null)
            groupInfoUpdate = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomGroupInfoModel.class, GROUP_INFO_UPDATE));
        return groupInfoUpdate;
    }

    @Override
    public Observable<LPResRoomGroupMemberModel> getObservableOfGroupMemberUpdate() {
        if (groupMemberUpdate == null)
            groupMemberUpdate = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomGroupMemberModel.class, GROUP_MEMBER_UPDATE));
        return groupMemberUpdate;
    }

    /**
     * Starts attention detection with a timeout passed through unchanged.
     */
    @Override
    public void requestAttentionDetection(long timeout) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ATTENTION_DETECTION_START_TRIGGER);
        jsonObject.addProperty("timeout", timeout);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfAttentionDetection() {
        if (attentionDetection == null)
            attentionDetection = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, ATTENTION_DETECTION_START));
        return attentionDetection;
    }

    /**
     * An alert is reported as attention_level 0, and normal attention as 1.
     */
    @Override
    public void requestAttentionReport(boolean isAlert, LPUserModel lpUserModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", ATTENTION_DETECTION_REPORT);
        jsonObject.addProperty("attention_level", isAlert ? 0 : 1);
        jsonObject.add("user", LPJsonUtils.toJsonObject(lpUserModel));
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPAttentionEndModel> getObservableOfAttentionEnd() {
        if (attentionEnd == null)
            attentionEnd = LPObservable.create(new LPWSResponseEmitter<>(this, LPAttentionEndModel.class, ATTENTION_DETECTION_END));
        return attentionEnd;
    }

    /**
     * Sets the alert trigger type on the caller's model before sending.
     */
    @Override
    public void requestAttentionAlert(LPAttentionAlertModel alertModel) {
        alertModel.messageType = ATTENTION_DETECTION_ALERT_TRIGGER;
        sendRequest(LPJsonUtils.toJsonObject(alertModel));
    }

    @Override
    public Observable<LPAttentionAlertModel> getObservableOfAttentionAlert() {
        if (attentionAlert == null)
            attentionAlert = LPObservable.create(new LPWSResponseEmitter<>(this, LPAttentionAlertModel.class, ATTENTION_DETECTION_ALERT));
        return attentionAlert;
    }

    /**
     * Sends only the media states that are not None, and lists exactly those names in update_keys.
     * For example, audio on with video None sends update_keys ["audio_state"] and a user map with
     * only audio_state. If both are None, nothing is sent.
     */
    @Override
    public void requestUserUpdate(String className, String number, LPConstants.MediaState audioState, LPConstants.MediaState videoState) {
        if (audioState == LPConstants.MediaState.None && videoState == LPConstants.MediaState.None)
            return;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_UPDATE_TRIGGER);
        jsonObject.addProperty("class_id", className);
        jsonObject.addProperty("user_number", number);

        Map<String, Object> user = new HashMap<>();
        if (audioState != LPConstants.MediaState.None)
            user.put("audio_state", audioState.getState());
        if (videoState != LPConstants.MediaState.None)
            user.put("video_state", videoState.getState());

        List<String> updateKeys = new ArrayList<>();
        if (user.containsKey("audio_state"))
            updateKeys.add("audio_state");
        if (user.containsKey("video_state"))
            updateKeys.add("video_state");
        jsonObject.add("update_keys", LPJsonUtils.toJsonArray(updateKeys));
        jsonObject.add("user", LPJsonUtils.toJsonObject(user));
        sendRequest(jsonObject);
    }

    /**
     * Sends a single update key, user_number_replace_me, carrying the number to swap in.
     */
    @Override
    public void requestUserUpdate(String classId, String userId, String swapNumberToMe) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", USER_UPDATE_TRIGGER);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("user_number", userId);

        Map<String, Object> user = new HashMap<>();
        user.put("user_number_replace_me", swapNumberToMe);
        List<String> updateKeys = new ArrayList<>();
        updateKeys.add("user_number_replace_me");
        jsonObject.add("update_keys", LPJsonUtils.toJsonArray(updateKeys));

        jsonObject.add("user", LPJsonUtils.toJsonObject(user));
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPResRoomUserUpdateModel> getObservableOfUserUpdate() {
        if (userUpdate == null)
            userUpdate = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomUserUpdateModel.class, USER_UPDATE));
        return userUpdate;
    }

    @Override
    public Observable<LPResRoomReloadModel> getObservableOfRoomReload() {
        if (roomReload == null)
            roomReload = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomReloadModel.class, ROOM_RELOAD));
        return roomReload;
    }

    @Override
    public Observable<LPResRoomReloadModel> getObservableOfWebrtcTypeChange() {
        if (webrtcTypeChange == null)
            webrtcTypeChange = LPObservable.create(new LPWSResponseEmitter<>(this, LPResRoomReloadModel.class, WEBRTC_TYPE_CHANGE));
        return webrtcTypeChange;
    }

    /**
     * Awards a group by id and name. The reply arrives on award_group_res.
     */
    @Override
    public void requestGroupAward(int groupId, String groupName) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", AWARD_GROUP_REQ);
        jsonObject.addProperty("group", groupId);
        jsonObject.addProperty("group_name", groupName);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPGroupAwardModel> getObservableOfGroupAward() {
        if (groupAward == null)
            groupAward = LPObservable.create(new LPWSResponseEmitter<>(this, LPGroupAwardModel.class, AWARD_GROUP_RES));
        return groupAward;
    }

    @Override
    public Observable<LPRandomSelectValueModel> getObservableOfRandomSelect() {
        if (randomSelect == null)
            randomSelect = LPObservable.create(new LPWSResponseEmitter<>(this, LPRandomSelectValueModel.class, RANDOM_SELECT_RES));
        return randomSelect;
    }

    @Override
    public void requestGroupInfoAward() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", AWARD_GROUP_INFO_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPGroupInfoAwardModel> getObservableOfGroupInfoAward() {
        if (groupInfoAward == null)
            groupInfoAward = LPObservable.create(new LPWSResponseEmitter<>(this, LPGroupInfoAwardModel.class, AWARD_GROUP_INFO_RES));
        return groupInfoAward;
    }

    @Override
    public Observable<LPLotteryResultModel> getObservableOfStandardLottery() {
        if (standardLottery == null)
            standardLottery = LPObservable.create(new LPWSResponseEmitter<>(this, LPLotteryResultModel.class, STANDARD_LOTTERY_END));
        return standardLottery;
    }

    @Override
    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStart() {
        if (commandLotteryStart == null)
            commandLotteryStart = LPObservable.create(new LPWSResponseEmitter<>(this, LPCommandLotteryModel.class, COMMAND_LOTTERY_BEGIN));
        return commandLotteryStart;
    }

    /**
     * Despite its name, this getter listens for command_lottery_abort.
     */
    @Override
    public Observable<LPLotteryResultModel> getObservableOfCommandLottery() {
        if (commandLotteryAbort == null)
            commandLotteryAbort = LPObservable.create(new LPWSResponseEmitter<>(this, LPLotteryResultModel.class, COMMAND_LOTTERY_ABORT));
        return commandLotteryAbort;
    }

    @Override
    public Observable<LPCommandLotteryModel> getObservableOfCommandLotteryStatus() {
        if (commandLotteryStatus == null)
            commandLotteryStatus = LPObservable.create(new LPWSResponseEmitter<>(this, LPCommandLotteryModel.class, COMMAND_LOTTERY_STATUS_RES));
        return commandLotteryStatus;
    }

    /**
     * Sends a user's number as a command lottery hit.
     */
    @Override
    public void requestCommandLottery(String number) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", COMMAND_LOTTERY_HIT_REQ);
        jsonObject.addProperty("number", number);
        sendRequest(jsonObject);
    }

    @Override
    public void requestCommandLotteryStatus() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", COMMAND_LOTTERY_STATUS_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPResLiveLikeModel> getObservableOfLiveLikeChange() {
        if (liveLike == null)
            liveLike = LPObservable.create(new LPWSResponseEmitter<>(this, LPResLiveLikeModel.class, LIVE_LIKE));
        return liveLike;
    }

    @Override
    public Observable<LPResLiveGiftModel> getObservableOfLiveGiftSendRes() {
        if (liveGiftSend == null)
            liveGiftSend = LPObservable.create(new LPWSResponseEmitter<>(this, LPResLiveGiftModel.class, LIVE_GIFT_RES));
        return liveGiftSend;
    }

    @Override
    public Observable<LPResLiveGiftAllModel> getObservableOfLiveGiftAllRes() {
        if (liveGiftAll == null)
            liveGiftAll = LPObservable.create(new LPWSResponseEmitter<>(this, LPResLiveGiftAllModel.class, LIVE_GIFT_TEACHER_MSG));
        return liveGiftAll;
    }

    @Override
    public Observable<LPResLiveGiftBroadcastModel> getObservableOfGiftBroadcast() {
        if (giftBroadcast == null)
            giftBroadcast = LPObservable.create(new LPWSResponseEmitter<>(this, LPResLiveGiftBroadcastModel.class, LIVE_GIFT_BROADCAST));
        return giftBroadcast;
    }

    /**
     * Asks a user to stop screen casting through a command_send whose command_type is
     * throw_screen_stop.
     */
    @Override
    public void requestThrowScreenStop(String from, String to) {
        JsonObject jsonObject = new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("command_type", THROW_SCREEN_STOP);
        jsonObject.addProperty("message_type", COMMAND_SEND);
        jsonObject.add("data", data);
        jsonObject.addProperty("from", from);
        jsonObject.addProperty("to", to);
        sendRequest(jsonObject);
    }

    /**
     * mix_template is always sent as an empty string. The user model is nested under "user".
     */
    @Override
    public void requestMixScreenChange(long classId, String id, String mediaId, LPUserModel lpUserModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MIX_SCREEN_CHANGE_TRIGGER);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("main_screen_uid", id);
        jsonObject.addProperty("main_screen_media_id", mediaId);
        jsonObject.addProperty("mix_template", "");
        jsonObject.add("user", LPJsonUtils.toJsonObject(lpUserModel));
        sendRequest(jsonObject);
    }

    /**
     * Asks for all H5 records of a document. The reply arrives on h5_records_all_res.
     */
    @Override
    public void requestH5RecordCache(String docId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", H5_RECORDS_ALL_REQ);
        jsonObject.addProperty("doc_id", docId);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfH5RecordAll() {
        if (h5RecordAll == null)
            h5RecordAll = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, H5_RECORDS_ALL_RES));
        return h5RecordAll;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfH5RecordAdd() {
        if (h5RecordAdd == null)
            h5RecordAdd = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, H5_RECORDS_ADD));
        return h5RecordAdd;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfSnapUpdate() {
        if (h5SnapUpdate == null)
            h5SnapUpdate = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, H5_SNAPSHOT_UPDATE));
        return h5SnapUpdate;
    }

    /**
     * is_hang_up is sent as 1 or 0 for the given user number.
     */
    @Override
    public void requestHangUp(boolean isHangUp, String number) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", STUDY_ROOM_HANG_UP_TRIGGER);
        jsonObject.addProperty("user_number", number);
        jsonObject.addProperty("is_hang_up", isHangUp ? 1 : 0);
        sendRequest(jsonObject);
    }

    @Override
    public void requestStudyActiveUserStatus() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", STUDY_ROOM_ACTIVE_USER_STATUS_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestStudyTimeRank() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", STUDY_ROOM_TIME_RANK_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public void requestStudyRoomStatus() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", STUDY_ROOM_STATUS_REQ);
        sendRequest(jsonObject);
    }

    /**
     * Sends the study room mode as its numeric value.
     */
    @Override
    public void requestStudyRoomChange(LPConstants.StudyRoomMode status) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", STUDY_ROOM_CHANGE_TRIGGER);
        jsonObject.addProperty("status", status.getStudyRoomModeValue());
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyHangUp() {
        if (studyHangUp == null)
            studyHangUp = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_HANG_UP));
        return studyHangUp;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyTimeRank() {
        if (studyTimeRank == null)
            studyTimeRank = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TIME_RANK_RES));
        return studyTimeRank;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyActiveUserStatus() {
        if (studyActiveUserStatus == null)
            studyActiveUserStatus = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_ACTIVE_USER_STATUS_RES));
        return studyActiveUserStatus;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomSwitch() {
        if (studyRoomSwitch == null) {
            studyRoomSwitch = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_CHANGE));
        }
        return studyRoomSwitch;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomStatus() {
        if (studyRoomStatus == null)
            studyRoomStatus = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_STATUS_RES));
        return studyRoomStatus;
    }

    /**
     * uid1 becomes "from" and uid2 "to" in the tutor apply request.
     */
    @Override
    public void requestTutorApply(String uid1, String uid2) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", STUDY_ROOM_TUTOR_APPLY_REQ);
        jsonObject.addProperty("from", uid1);
        jsonObject.addProperty("to", uid2);
        sendRequest(jsonObject);
    }

    /**
     * Listens on the request type itself, so the receiving user sees the incoming tutor
     * application.
     */
    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorApply() {
        if (studyRoomTutorApply == null) {
            studyRoomTutorApply = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TUTOR_APPLY_REQ));
        }
        return studyRoomTutorApply;
    }

    /**
     * canApply is sent as tutor_state 1 or 0.
     */
    @Override
    public void requestTutorApplyResult(String uid1, String uid2, boolean canApply) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", STUDY_ROOM_TUTOR_APPLY_RES);
        jsonObject.addProperty("from", uid1);
        jsonObject.addProperty("to", uid2);
        jsonObject.addProperty("tutor_state", canApply ? 1 : 0);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorApplyResult() {
        if (studyRoomTutorApplyResult == null) {
            studyRoomTutorApplyResult = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TUTOR_APPLY_RES));
        }
        return studyRoomTutorApplyResult;
    }

    @Override
    public void requestTutorStart(String uid1, String uid2) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", STUDY_ROOM_TUTOR_START_TRIGGER);
        jsonObject.addProperty("from", uid1);
        jsonObject.addProperty("to", uid2);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorStart() {
        if (studyRoomTutorStart == null) {
            studyRoomTutorStart = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TUTOR_START));
        }
        return studyRoomTutorStart;
    }

    /**
     * The tutor end message carries only the tutor_id.
     */
    @Override
    public void requestTutorEnd(String from) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", STUDY_ROOM_TUTOR_END_TRIGGER);
        jsonObject.addProperty("tutor_id", from);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorEnd() {
        if (studyRoomTutorEnd == null) {
            studyRoomTutorEnd = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TUTOR_END));
        }
        return studyRoomTutorEnd;
    }

    @Override
    public void requestTutorGroup() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", STUDY_ROOM_TUTOR_GROUP_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorGroup() {
        if (studyRoomTutorGroup == null) {
            studyRoomTutorGroup = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_TUTOR_GROUP_RES));
        }
        return studyRoomTutorGroup;
    }

    /**
     * Targets one user: isToAll is false, and each mirror flag becomes 1 or 0.
     */
    @Override
    public void requestMirrorModeSwitch(String number, String targetNumber, boolean isHorizontalMirror, boolean isVertrical) {
        LPMirrorModeModel requestModel = new LPMirrorModeModel();
        requestModel.isToAll = false;
        requestModel.userNumber = number;
        requestModel.to = targetNumber;
        requestModel.horizonMirrorMode = isHorizontalMirror ? 1 : 0;
        requestModel.verticalMirrorMode = isVertrical ? 1 : 0;
        JsonObject jsonObject = LPJsonUtils.toJsonObject(requestModel);
        jsonObject.addProperty("message_type", MIRROR_MODE_SWITCH_TRIGGER);
        sendRequest(jsonObject);
    }

    /**
     * Room-wide mirror switch carrying only the two mirror flags as 1 or 0.
     */
    @Override
    public void requestMirrorModeAllSwitch(boolean isHorizontalMirror, boolean isVertrical) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("horizon_mirror_mode", isHorizontalMirror ? 1 : 0);
        jsonObject.addProperty("vertical_mirror_mode", isVertrical ? 1 : 0);
        jsonObject.addProperty("message_type", MIRROR_MODE_SWITCH_ALL_TRIGGER);
        sendRequest(jsonObject);
    }

    @Override
    public void requestMirrorModeList() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", MIRROR_MODE_LIST_REQ);
        sendRequest(jsonObject);
    }

    @Override
    public Observable<LPMirrorModeModel> getObservableOfMirrorModeSwitch() {
        if (mirrorModeSwitch == null) {
            mirrorModeSwitch = LPObservable.create(new LPWSResponseEmitter<>(this, LPMirrorModeModel.class, MIRROR_MODE_SWITCH));
        }
        return mirrorModeSwitch;
    }

    @Override
    public Observable<LPMirrorModeListModel> getObservableOfMirrorModeList() {
        if (mirrorModeList == null) {
            mirrorModeList = LPObservable.create(new LPWSResponseEmitter<>(this, LPMirrorModeListModel.class, MIRROR_MODE_LIST_RES));
        }
        return mirrorModeList;
    }

    @Override
    public Observable<LPJsonModel> getObservableOfStudyRoomTutorClose() {
        if (studyRoomTutorClose == null) {
            studyRoomTutorClose = LPObservable.create(new LPWSResponseEmitter<>(this, LPJsonModel.class, STUDY_ROOM_PRIVATE_ROOM_CLOSE));
        }
        return studyRoomTutorClose;
    }


    /**
     * A held inbound message, with its raw text and parsed JSON.
     */
    public static class PendingMessage {
        public String content;
        public JsonObject data;
        public long receivedTime;

        public PendingMessage(String content, JsonObject data) {
            this.content = content;
            this.data = data;
            // The timestamp is taken when onMessage queues the message. The drain timer measures
            // bufferDelay from this moment, not from the server's send time.
            this.receivedTime = System.currentTimeMillis();
        }
    }
}
