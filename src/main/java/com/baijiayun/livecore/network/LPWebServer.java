/*
 * Sends the live room's HTTP requests to its backend and turns the replies into model objects:
 * room entry, document, homework and cloud-file uploads, quizzes, red packets, reports, and
 * study-room questions. There are two calling styles. Methods that return an Observable go through
 * postForResult, postForResponse or netManager.requestObservable; the backend's errNo is checked
 * there, and a non-zero value becomes an LPException delivered to onError. Callback methods build
 * a call with netManager.newPostCall on a URL passed through CommonUtils.getTransFormUrl, then run
 * it with executeAsync under a key that cancelCalls can later cancel. Shared state is serverUrl,
 * the derived apiUrl, the version header and the dualTeacher flag. Call setDualTeacher before
 * enterRoom or quickEnterRoom if the flag must reach the server.
 */
package com.baijiayun.livecore.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baijiahulian.common.networkv2.BJNetCallback;
import com.baijiahulian.common.networkv2.BJNetworkClient;
import com.baijiahulian.common.networkv2.BJProgressCallback;
import com.baijiahulian.common.networkv2.BJRequestBody;
import com.baijiahulian.common.networkv2.BJResponse;
import com.baijiahulian.common.networkv2.HttpException;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.LPRxNetRequestManager;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPException;
import com.baijiayun.livecore.models.LPCheckRecordStatusModel;
import com.baijiayun.livecore.models.LPPlaybackProcessStatusModel;
import com.baijiayun.livecore.models.LPQuizListModel;
import com.baijiayun.livecore.models.LPQuizModel;
import com.baijiayun.livecore.models.LPQuizUrlModel;
import com.baijiayun.livecore.models.LPSDKReportModel;
import com.baijiayun.livecore.models.LPShortResult;
import com.baijiayun.livecore.models.LPStudyReEnterInfo;
import com.baijiayun.livecore.models.LPStudyRoomNote;
import com.baijiayun.livecore.models.LPStudyRoomQuestionModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPUploadHomeworkUserModel;
import com.baijiayun.livecore.models.LPUploadScreenshotResult;
import com.baijiayun.livecore.models.LPUploadingDocumentModel;
import com.baijiayun.livecore.models.file.cloudfile.LPReqCloudDeleteModel;
import com.baijiayun.livecore.models.file.cloudfile.LPReqCloudFileAllModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportProgressModel;
import com.baijiayun.livecore.models.roomresponse.LPExpReportTaskModel;
import com.baijiayun.livecore.models.roomresponse.LPResSellProductModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.utils.LPLogger;
import com.baijiayun.livecore.utils.LPSdkVersionUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * One instance holds one network manager, so calls started through it can be cancelled by key
 * through cancelCalls.
 */
public class LPWebServer {

    /**
     * Default for dualTeacher; with it, room-entry requests send dual_teacher as "0".
     */
    public static final int NO_DUAL_TEACHER = 0;

    /**
     * Base for the web/... and appapi/... endpoints, which are appended with plain concat, so it
     * must end with a separator: a serverUrl of "base/" gives "base/web/red_package/create".
     */
    public String serverUrl;
    /**
     * serverUrl plus "appapi/"; most room, doc and quiz endpoints hang off it.
     */
    public String apiUrl;
    /**
     * Sent as the "version" header on every request that gets the common headers.
     */
    public String version;

    /**
     * Built with LPShortResultTypeAdapter, so typed replies such as LPShortResult are decoded by
     * that adapter before the errNo checks in this class see them.
     */
    public LPRxNetRequestManager netManager;

    /**
     * Read at request time by enterRoom and quickEnterRoom, so a change only affects entries made
     * after it.
     */
    public int dualTeacher = NO_DUAL_TEACHER;

    /**
     * url must not be null, because url.concat throws a NullPointerException on a null receiver.
     */
    public LPWebServer(BJNetworkClient client, String url, String version) {
        this.netManager = new LPRxNetRequestManager(client, new LPJsonUtils.LPShortResultTypeAdapter());
        this.serverUrl = url;
        this.apiUrl = url.concat("appapi/");
        this.version = version;
    }

    /**
     * Builds a client that caches in the app cache directory, has HTTP/2 turned off, logs only
     * when LPLogger.enable is set, caps logged bodies at 10000, uses 30-second connect, read and
     * write timeouts, and keeps certificate checking on (setUnCheckCertificate(false)).
     */
    public static LPWebServer getNewInstance(Context context, String serverUrl, String version) {
        BJNetworkClient client = new BJNetworkClient.Builder()
                .setCacheDir(context.getCacheDir())
                .setEnableHttp2x(false)
                .setEnableLog(LPLogger.enable)
                .setBodyLogMaxSize(10000)
                .setConnectTimeoutAtSeconds(30)
                .setReadTimeoutAtSeconds(30)
                .setWriteTimeoutAtSeconds(30)
                .setUnCheckCertificate(false)
                .build();
        return new LPWebServer(client, serverUrl, version);
    }

    /**
     * Used as a map step after postForResponse: it parses the raw body itself, because
     * postForResponse does no errNo check. On errNo 0 the data must be a JSON object, since it is
     * cast to one; any other errNo is thrown as an LPException carrying the server message.
     */
    public final JsonObject parseJsonResponse(BJResponse response) throws IOException {
        LPJsonUtils.LPShortResultTypeAdapter adapter = new LPJsonUtils.LPShortResultTypeAdapter();
        LPShortResult shortResult = adapter.jsonStringToModel(LPShortResult.class, response.getResponseString());
        if (shortResult.errNo == 0) {
            JsonObject jsonObject = (JsonObject) shortResult.data;
            // Only the first "special-env" header value is copied into the returned object as
            // "special_environment". With no such header the data object is returned unchanged.
            List<String> specialEnv = response.headers().get("special-env");
            if (specialEnv != null && specialEnv.size() > 0) {
                jsonObject.addProperty("special_environment", specialEnv.get(0));
            }
            return jsonObject;
        } else {
            throw new LPException(shortResult.errNo, shortResult.message);
        }
    }

    /**
     * Returns the raw response with the common headers but with no errNo check and no schedulers,
     * so each caller adds its own parsing and its own subscribeOn/observeOn.
     */
    public final Observable<BJResponse> postForResponse(String url, BJRequestBody body) {
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        return this.netManager.requestObservable(url, body, headers, BJResponse.class);
    }

    /**
     * 添加通用Headers
     */
    public final void addCommonHeaders(Map<String, String> headers) {
        headers.put("version", this.version);
        // A fixed VERSION-CODE constant, sent whatever the version field holds.
        headers.put("VERSION-CODE", String.valueOf(20240307));
        // Joins the JVM "http.agent" property and the SDK version with "|". If the property is
        // unset, Java string concatenation writes "null" before the bar.
        headers.put("User-Agent", System.getProperty("http.agent") + "|" + LPSdkVersionUtils.getSdkVersion());
    }

    /**
     * Decodes the reply as LPShortResult and drops nothing silently: the filter below throws
     * rather than returning false, so a server error ends the stream in onError instead of
     * producing an empty completion. Work runs on the io scheduler and results arrive on the
     * Android main thread.
     */
    public final Observable<LPShortResult> postForResult(String url, BJRequestBody body) {
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        return this.netManager.requestObservable(url, body, headers, LPShortResult.class)
                .filter(response -> {
                    // Throwing inside filter turns the returned error into an onError signal for
                    // the subscriber.
                    RuntimeException exception = getResultError(response);
                    if (exception != null) {
                        throw exception;
                    }
                    return true; //通过判断
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the error instead of throwing so each filter can decide how to raise it. A null
     * reply yields a NullPointerException object, a non-zero errNo yields an LPException with the
     * server message, and a good reply yields null.
     */
    public final RuntimeException getResultError(LPShortResult response) {
        if (response == null)
            return new NullPointerException("response is null.");

        if (response.errNo != 0)
            return new LPException(response.errNo, response.message);

        return null;
    }

    /**
     * Builds the form for a normal room entry and returns the data object from parseJsonResponse,
     * which includes "special_environment" when the server sent that header. A server error
     * arrives as an LPException through onError.
     */
    public Observable<JsonObject> enterRoom(long roomid, int groupId, String userNumber, String userName
            , LPConstants.LPUserType userType, String userAvatar, String sign, boolean isTeacher, String replaceUserRole, String customStr) {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("room_id", String.valueOf(roomid));
        requestParameters.put("user_number", userNumber);
        requestParameters.put("user_name", userName);
        requestParameters.put("user_role", String.valueOf(userType.getType()));
        requestParameters.put("user_avatar", userAvatar);
        requestParameters.put("sign", sign);
        // -1 means no group, so group_id is left out entirely rather than sent as "-1".
        if (groupId != -1) {
            requestParameters.put("group_id", String.valueOf(groupId));
        }
        // Fixed capability flags announced with every entry request; this method never sends them
        // as "0".
        requestParameters.put("supports_audition", "1");
        requestParameters.put("support_tencent_webrtc", "1");
        // Current value of the dualTeacher field, "0" unless setDualTeacher was called with
        // something else.
        requestParameters.put("dual_teacher", String.valueOf(dualTeacher));
        requestParameters.put("support_live_sell", "1");
        requestParameters.put("support_brtc", "1");

        //检查是否存在 customstr 不存在的情况下，不传入参数
        if (!TextUtils.isEmpty(customStr)) {
            requestParameters.put("customstr", customStr);
        }

        // isTeacher true sends user_status "1"; false sends "0".
        requestParameters.put("user_status", isTeacher ? "1" : "0");
        // A null or empty replace_user_role is omitted rather than sent blank.
        if (!TextUtils.isEmpty(replaceUserRole)) {
            requestParameters.put("replace_user_role", String.valueOf(replaceUserRole));
        }
        BJRequestBody body = BJRequestBody.createWithFormEncode(requestParameters);
        // postForResponse sets no schedulers, so they are added here after parsing.
        return postForResponse(apiUrl + "room/enter", body).map(this::parseJsonResponse)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Enters by a single code instead of room id, user number, role and sign. The avatar is only
     * sent when non-empty, and the capability flags and dual_teacher match enterRoom.
     */
    public Observable<JsonObject> quickEnterRoom(String code, String userName, String userAvatar, String customStr) {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("code", code);
        requestParameters.put("user_name", userName);
        if (!TextUtils.isEmpty(userAvatar))
            requestParameters.put("user_avatar", userAvatar);
        requestParameters.put("supports_audition", "1");
        requestParameters.put("support_tencent_webrtc", "1");
        requestParameters.put("dual_teacher", String.valueOf(dualTeacher));
        requestParameters.put("support_live_sell", "1");
        requestParameters.put("support_brtc", "1");

        //检查是否存在 customstr 不存在的情况下，不传入参数
        if (!TextUtils.isEmpty(customStr)) {
            requestParameters.put("customstr", customStr);
        }

        BJRequestBody body = BJRequestBody.createWithFormEncode(requestParameters);
        return postForResponse(apiUrl + "room/quickenter", body).map(this::parseJsonResponse)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Multipart upload with the file in the "Filedata" part, typed as an image. The reply data is
     * parsed into LPUploadDocModel. The URL is used as is, without getTransFormUrl.
     */
    public Observable<LPUploadDocModel> uploadDoc(String token, String filePath) {
        File file = new File(filePath);
        String url = apiUrl + "doc/upload";

        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);

        BJRequestBody body = BJRequestBody.createWithMultiForm(parameters, "Filedata", file, BJRequestBody.MEDIA_TYPE_IMAGE);
        return postForResult(url, body)
                .map(shortResult -> LPJsonUtils.parseJsonObject((JsonObject) shortResult.data, LPUploadDocModel.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Same endpoint and form as uploadDoc, but the URL goes through getTransFormUrl and progress
     * is reported to the BJProgressCallback instead of through an Observable.
     */
    public void uploadDocFile(String token, String filePath, Object callKey, BJProgressCallback callback) {
        File file = new File(filePath);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);

        BJRequestBody body = BJRequestBody.createWithMultiForm(parameters, "Filedata", file, BJRequestBody.MEDIA_TYPE_IMAGE);
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);

        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/upload");
        netManager.newPostCall(transformUrl, body, headers).executeAsync(file, callback);
    }

    /**
     * Chat-file upload that adds room_id to the form. The call is tagged with callKey, so
     * cancelCalls(callKey) can abort it.
     */
    public void uploadChatFile(String roomid, String token, String filePath, Object callKey, BJProgressCallback callback) {

        File file = new File(filePath);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("room_id", roomid);
        parameters.put("token", token);

        BJRequestBody body = BJRequestBody.createWithMultiForm(parameters, "Filedata", file, BJRequestBody.MEDIA_TYPE_IMAGE);
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);

        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/uploadChatFile");
        netManager.newPostCall(transformUrl, body, headers).executeAsync(callKey, callback);
    }

    /**
     * Passes nums as the "fids" form field. The reply is returned after only the errNo check, and
     * the caller reads data itself.
     */
    public Observable<LPShortResult> getDocImages(String roomid, String token, String nums) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("room_id", roomid);
        parameters.put("token", token);
        parameters.put("fids", nums);
        BJRequestBody body = BJRequestBody.createWithFormEncode(parameters);
        return postForResult(apiUrl + "doc/getImage", body);
    }

    /**
     * ppt_animation is added only when keepAnim is true; otherwise the field is absent rather than
     * "0". The file is sent as a generic stream, unlike the image type in uploadDoc.
     */
    public void uploadAnimPpt(String token, String filePath, boolean keepAnim, Object callKey, BJProgressCallback callback) {
        File file = new File(filePath);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        if (keepAnim) {
            parameters.put("ppt_animation", "1");
        }
        BJRequestBody body = BJRequestBody.createWithMultiForm(parameters, "Filedata", file, BJRequestBody.MEDIA_TYPE_STREAM);
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/upload");
        netManager.newPostCall(transformUrl, body, headers).executeAsync(file, callback);
    }

    /**
     * Adds the uploader's number, name and numeric role from user, which must be non-null because
     * its getters are called directly.
     */
    public void uploadHomework(String token, String roomid, String filePath, LPUploadHomeworkUserModel user, BJProgressCallback callback) {
        File file = new File(filePath);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        parameters.put("room_id", roomid);
        parameters.put("user_number", user.getUserNumber());
        parameters.put("user_name", user.getUserName());
        parameters.put("user_role", String.valueOf(user.getUserType().getType()));
        BJRequestBody body = BJRequestBody.createWithMultiForm(parameters, "Filedata", file, BJRequestBody.MEDIA_TYPE_STREAM);
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/uploadHomework");
        netManager.newPostCall(transformUrl, body, headers).executeAsync(file, callback);
    }

    /**
     * Returns without sending anything, and without touching the callback, when document or its
     * self user is missing. Unlike uploadAnimPpt, ppt_animation is always sent, as "1" or "0", and
     * the file part is named "attachment".
     */
    public void uploadCloudFile(String token, String roomid, LPUploadingDocumentModel document, BJProgressCallback callback) {
        if (document == null || document.getSelf() == null)
            return;

        File file = new File(document.getFilePath());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        parameters.put("room_id", roomid);
        parameters.put("user_number", document.getSelf().getNumber());
        parameters.put("ppt_animation", document.isAnimPPT() ? "1" : "0");
        BJRequestBody body = BJRequestBody.createWithMultiForm(parameters, "attachment", file, BJRequestBody.MEDIA_TYPE_STREAM);
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/uploadCloudFile");
        netManager.newPostCall(transformUrl, body, headers).executeAsync(file, callback);
    }

    /**
     * Without a callback there is nothing to deliver to, so no request is made. The model must be
     * non-null.
     */
    public void getCloudFileList(LPReqCloudFileAllModel model, Object callKey, BJNetCallback callback) {
        if (callback == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("token", model.getRoomToken());
        params.put("room_id", model.getRoomId());
        params.put("user_number", model.getUserNumber());
        params.put("page", String.valueOf(model.getNowPage()));
        params.put("page_size", String.valueOf(model.getPageSize()));
        params.put("need_public_file", "1");
        // Browsing and searching exclude each other. An empty search key sends parent_finder_id to
        // list one folder; otherwise only query is sent. For example, key "" with folder "12"
        // gives parent_finder_id=12 and no query.
        if (TextUtils.isEmpty(model.getSearchKey())) {
            params.put("parent_finder_id", model.getParentFinderId());
        } else {
            params.put("query", model.getSearchKey());
        }
        BJRequestBody body = BJRequestBody.createWithFormEncode(params);
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/cloudFileListV2");
        netManager.newPostCall(transformUrl, body, headers).executeAsync(callKey, callback);
    }

    /**
     * Same null-callback early return as getCloudFileList. The file is picked out by its id in
     * "fid".
     */
    public void deleteCloudFile(LPReqCloudDeleteModel model, Object callKey, BJNetCallback callback) {
        if (callback == null)
            return;

        Map<String, String> params = new HashMap<>();
        params.put("token", model.getToken());
        params.put("room_id", model.getRoomId());
        params.put("user_number", model.getUserNumber());
        params.put("fid", model.getFileId());
        BJRequestBody body = BJRequestBody.createWithFormEncode(params);
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/deleteCloudFile");
        netManager.newPostCall(transformUrl, body, headers).executeAsync(callKey, callback);
    }

    /**
     * Deletes by homework_id and also sends the acting user's number, name and role, so user must
     * be non-null.
     */
    public void deleteHomework(String roomid, String token, String homeworkId, LPUploadHomeworkUserModel user, Object callKey, BJNetCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        parameters.put("room_id", roomid);
        parameters.put("homework_id", homeworkId);
        parameters.put("user_number", user.getUserNumber());
        parameters.put("user_name", user.getUserName());
        parameters.put("user_role", String.valueOf(user.getUserType().getType()));
        BJRequestBody body = BJRequestBody.createWithFormEncode(parameters);
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/deleteHomework");
        netManager.newPostCall(transformUrl, body, headers).executeAsync(callKey, callback);
    }

    /**
     * Unlike getDocImages and getDocProgress, this URL is passed through getTransFormUrl before
     * posting.
     */
    public Observable<LPShortResult> getPPTRemark(String fid, String roomid, String token) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("fid", fid);
        parameters.put("room_id", roomid);
        parameters.put("token", token);
        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/getPPTRemark");
        BJRequestBody body = BJRequestBody.createWithFormEncode(parameters);
        return postForResult(transformUrl, body);
    }

    /**
     * The caller supplies every form field. Only the common headers and the endpoint are added
     * here.
     */
    public void downloadHomework(Map<String, String> parameters, Object callKey, BJNetCallback callback) {
        BJRequestBody body = BJRequestBody.createWithFormEncode(parameters);
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/downloadHomework");
        netManager.newPostCall(transformUrl, body, headers).executeAsync(callKey, callback);
    }

    /**
     * Cancels every call started with this key, including the reportSdkInfo call, which uses this
     * instance as its key. It does nothing if netManager is null.
     */
    public void cancelCalls(Object callKey) {
        if (this.netManager != null)
            this.netManager.cancelCalls(callKey);
    }

    /**
     * Sends only room_id, with no token.
     */
    public void refreshDocList(String roomid, Object callKey, BJNetCallback callback) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("room_id", roomid);
        BJRequestBody body = BJRequestBody.createWithFormEncode(parameters);
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        String transformUrl = CommonUtils.getTransFormUrl(apiUrl + "doc/refreshDocList");
        netManager.newPostCall(transformUrl, body, headers).executeAsync(callKey, callback);
    }

    /**
     * Gives other code the same transformed form of an appapi endpoint that the callback uploads
     * here use.
     */
    public String getApiUrl(String suffix) {
        return CommonUtils.getTransFormUrl(apiUrl + suffix);
    }

    /**
     * Returns the raw result after the errNo check; the caller interprets the progress data for
     * the listed fids.
     */
    public Observable<LPShortResult> getDocProgress(String roomid, String token, String fids) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("token", token);
        parameters.put("fids", fids);
        parameters.put("room_id", roomid);
        BJRequestBody body = BJRequestBody.createWithFormEncode(parameters);
        return postForResult(apiUrl + "doc/getProgress", body);
    }

    /**
     * String.valueOf on a null roomid sends the text "null". The data object is parsed into
     * LPCheckRecordStatusModel.
     */
    public Observable<LPCheckRecordStatusModel> checkRecordStatus(String roomid) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("room_id", String.valueOf(roomid));
        BJRequestBody body = BJRequestBody.createWithFormEncode(parameters);
        return postForResult(apiUrl + "room/checkRecordStatus", body).map(shortResult -> LPJsonUtils.parseJsonObject((JsonObject) shortResult.data, LPCheckRecordStatusModel.class));
    }

    /**
     * Same request shape as checkRecordStatus, against the playback-status endpoint, with the data
     * parsed into LPPlaybackProcessStatusModel.
     */
    public Observable<LPPlaybackProcessStatusModel> getPlaybackStatus(String roomid) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("room_id", String.valueOf(roomid));
        BJRequestBody body = BJRequestBody.createWithFormEncode(parameters);
        return postForResult(apiUrl + "room/getPlaybackStatus", body).map(shortResult -> LPJsonUtils.parseJsonObject((JsonObject) shortResult.data, LPPlaybackProcessStatusModel.class));
    }

    /**
     * Posts a JSON body, not a form, to a caller-supplied URL, and authorises it with an
     * "Authorization: Token <token>" header alongside the common headers. An empty url returns
     * Observable.empty(), which completes without emitting anything.
     */
    public Observable<LPUploadScreenshotResult> uploadScreenshot(String url, String token, String courseId, String userId, String userName, String userNumber, int userType, int position, int type, String blob) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + token);
        addCommonHeaders(headers);
        if (TextUtils.isEmpty(url))
            return Observable.empty();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("courseId", courseId);
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("userName", userName);
        jsonObject.addProperty("userNumber", userNumber);
        jsonObject.addProperty("userType", userType);
        // position and type are sent as JSON strings, while userType stays a JSON number.
        jsonObject.addProperty("position", String.valueOf(position));
        jsonObject.addProperty("type", String.valueOf(type));
        // The caller passes bare base64 data; the PNG data-URL prefix is added here.
        jsonObject.addProperty("blob", "data:image/png;base64," + blob);
        RequestBody requestBody = okhttp3.RequestBody.create(BJRequestBody.MEDIA_TYPE_JSON, jsonObject.toString());
        BJRequestBody body = new BJRequestBody(requestBody);
        LPLogger.d("requestUploadScreenshot", "requestUploadScreenshot: " + url);
        return this.netManager.requestObservable(url, body, headers, LPUploadScreenshotResult.class)
                .filter(response -> {
                    RuntimeException exception;
                    if (response == null) {
                        exception = new NullPointerException("response is null.");
                    } else if (response.errNo != 201) {
                        exception = new LPException(response.errNo, response.message);
                    } else {
                        exception = null;
                    }
                    if (exception != null) {
                        throw exception;
                    }
                    return true; //通过判断
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Red-packet endpoints live under serverUrl's web/ path, not apiUrl, and repeat the
     * postForResult checks and schedulers inline. The user object is sent as one form field
     * holding its JSON text.
     */
    public Observable<LPShortResult> addRedPackageRecord(long roomId, String token, int packageId, JsonObject user) {
        String url = serverUrl.concat("web/red_package/addPackageRecord");
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        Map<String, String> body = new HashMap<>();
        body.put("room_id", String.valueOf(roomId));
        body.put("token", token);
        body.put("red_package_id", String.valueOf(packageId));
        body.put("user", user.toString());
        return netManager.requestObservable(url, BJRequestBody.createWithFormEncode(body), headers, LPShortResult.class)
                .filter(response -> {
                    RuntimeException exception = getResultError(response);
                    if (exception != null) {
                        throw exception;
                    }
                    return true; //通过判断
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates a packet; count, amount and time_length are sent as decimal strings. A failure code
     * reaches onError as an LPException.
     */
    public Observable<LPShortResult> createRedPackage(long roomId, int count, int amount, String partnerId, int timeLength, String token, JsonObject user) {
        String ownUrl = serverUrl.concat("web/red_package/create");
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        Map<String, String> body = new HashMap<>();
        body.put("room_id", String.valueOf(roomId));
        body.put("count", String.valueOf(count));
        body.put("amount", String.valueOf(amount));
        body.put("partner_id", partnerId);
        body.put("time_length", String.valueOf(timeLength));
        body.put("token", token);
        body.put("user", user.toString());
        return netManager.requestObservable(ownUrl, BJRequestBody.createWithFormEncode(body), headers, LPShortResult.class)
                .filter(response -> {
                    RuntimeException exception = getResultError(response);
                    if (exception != null) {
                        throw exception;
                    }
                    return true; //通过判断
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the rank list for one packet id. String.valueOf on a null partnerId would send
     * "null".
     */
    public Observable<LPShortResult> getRedPackageRankList(long roomId, String token, int packageId, String partnerId) {
        String url = serverUrl.concat("web/red_package/getPackageRankList");
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        Map<String, String> body = new HashMap<>();
        body.put("room_id", String.valueOf(roomId));
        body.put("token", token);
        body.put("red_package_id", String.valueOf(packageId));
        body.put("partner_id", String.valueOf(partnerId));
        return netManager.requestObservable(url, BJRequestBody.createWithFormEncode(body), headers, LPShortResult.class)
                .filter(response -> {
                    RuntimeException exception = getResultError(response);
                    if (exception != null) {
                        throw exception;
                    }
                    return true; //通过判断
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Same request shape as the rank list, keyed by user_number instead of a packet id.
     */
    public Observable<LPShortResult> exportStudentScore(long roomId, String token, String userNumber, String partnerId) {
        String url = serverUrl.concat("web/red_package/exportStudentScore");
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        Map<String, String> body = new HashMap<>();
        body.put("room_id", String.valueOf(roomId));
        body.put("token", token);
        body.put("user_number", userNumber);
        body.put("partner_id", String.valueOf(partnerId));
        return netManager.requestObservable(url, BJRequestBody.createWithFormEncode(body), headers, LPShortResult.class)
                .filter(response -> {
                    RuntimeException exception = getResultError(response);
                    if (exception != null) {
                        throw exception;
                    }
                    return true; //通过判断
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * The endpoint URL comes from the caller. Only the quizModelList field of the parsed
     * LPQuizListModel is emitted.
     */
    public Observable<List<LPQuizModel>> getQuizList(String url, String userNumber, long roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> LPJsonUtils.parseJsonObject((JsonObject) shortResult.data, LPQuizListModel.class).quizModelList);
    }

    /**
     * The quiz is sent as JSON text in the "quiz" field, and the server's quiz_id is emitted as a
     * string. Any failure on the way, whether network, errNo or parsing, is replaced by a source
     * that emits "" instead of an error.
     */
    public Observable<String> submitQuiz(String url, String userNumber, long roomId, String token, LPQuizModel quiz) {
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        params.put("quiz", LPJsonUtils.toString(quiz));
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .filter(lpShortResult -> lpShortResult.errNo == 0)
                .map(shortResult -> ((JsonObject) shortResult.data).get("quiz_id").getAsString())
                .onErrorResumeNext((ObservableSource<String>) observer -> observer.onNext(""));
    }

    /**
     * postForResult already turns a non-zero errNo into an error, so the mapped value is true
     * whenever an item arrives.
     */
    public Observable<Boolean> stopQuiz(String url, String userNumber, long quizid, long roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("quiz_id", String.valueOf(quizid));
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> shortResult.errNo == 0);
    }

    /**
     * type is sent as the numeric code from LPExamQuizType.getType().
     */
    public Observable<LPQuizModel> getExamQuiz(String url, String userNumber, long quizId, LPConstants.LPExamQuizType type, long roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("quiz_id", String.valueOf(quizId));
        params.put("type", String.valueOf(type.getType()));
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> LPJsonUtils.parseJsonObject((JsonObject) shortResult.data, LPQuizModel.class));
    }

    /**
     * Uses postForResponse, so success means the HTTP status from isSuccessful, not the backend
     * errNo. The file goes in an "attachment" part.
     */
    public Observable<Boolean> uploadQuizAttachment(String url, String filePath, String userNumber, long roomId, String token) {
        File file = new File(filePath);
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        BJRequestBody body = BJRequestBody.createWithMultiForm(params, "attachment", file, MediaType.parse("multipart/form-data"));
        return postForResponse(url, body).map(BJResponse::isSuccessful).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the same fields as getExamQuiz and emits only downloadUrl from the parsed
     * LPQuizUrlModel.
     */
    public Observable<String> getQuizDownloadUrl(String url, String userNumber, long quizId, LPConstants.LPExamQuizType type, long roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("quiz_id", String.valueOf(quizId));
        params.put("type", String.valueOf(type.getType()));
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> LPJsonUtils.parseJsonObject((JsonObject) shortResult.data, LPQuizUrlModel.class).downloadUrl);
    }

    /**
     * Like getExamQuiz but without a type field.
     */
    public Observable<LPQuizModel> getQuiz(String url, String userNumber, long quizid, long roomId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("user_number", userNumber);
        params.put("quiz_id", String.valueOf(quizid));
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> LPJsonUtils.parseJsonObject((JsonObject) shortResult.data, LPQuizModel.class));
    }

    /**
     * web/course endpoint under serverUrl; data parsed into LPExpReportTaskModel.
     */
    public Observable<LPExpReportTaskModel> getExpReportTask(long roomId, String token) {
        LPLogger.d("******LPWebServer", "requestExpReportTask : " + roomId);
        String url = serverUrl.concat("web/course/getExpReportTask");
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> LPJsonUtils.parseJsonObject((JsonObject) shortResult.data, LPExpReportTaskModel.class));
    }

    /**
     * Same request as getExpReportTask; data parsed into LPExpReportProgressModel.
     */
    public Observable<LPExpReportProgressModel> getExpReportProgress(long roomId, String token) {
        String url = serverUrl.concat("web/course/getExpReportProgress");
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> LPJsonUtils.parseJsonObject((JsonObject) shortResult.data, LPExpReportProgressModel.class));
    }

    /**
     * Affects only room-entry requests made after this call.
     */
    public void setDualTeacher(int dualTeacher) {
        this.dualTeacher = dualTeacher;
    }

    /**
     * phone is sent under the "mobile" key. The errNo check and schedulers are inlined as in the
     * red-packet calls.
     */
    public Observable<LPShortResult> saveAwardContact(long roomId, String token, String userNumber, String phone, String name, long beginTime) {
        String url = serverUrl.concat("web/award/saveAwardContact");
        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        params.put("user_number", userNumber);
        params.put("begin_time", String.valueOf(beginTime));
        params.put("name", name);
        params.put("mobile", phone);
        return netManager.requestObservable(url, BJRequestBody.createWithFormEncode(params), headers, LPShortResult.class)
                .filter(response -> {
                    RuntimeException exception = getResultError(response);
                    if (exception != null) {
                        throw exception;
                    }
                    return true; //通过判断
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The optional varargs are positional: the first is page and the second is page_size, and any
     * beyond two are ignored. For example, (id, 2, 20) sends page=2 and page_size=20, while (id)
     * sends neither.
     */
    public Observable<LPResSellProductModel> getRoomGoodsList(String roomId, int... pageInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        if (pageInfo.length > 0) {
            params.put("page", String.valueOf(pageInfo[0]));
        }
        if (pageInfo.length > 1) {
            params.put("page_size", String.valueOf(pageInfo[1]));
        }
        return postForResult(apiUrl + "room/getRoomGoodsList", BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> LPJsonUtils.parseJsonObject((JsonObject) shortResult.data, LPResSellProductModel.class));
    }

    /**
     * Asks for an entry URL for another user, role and media type. The custom domain prefixes and
     * suffix are read from LiveSDK's static fields at call time, and user_avatar is always sent
     * empty.
     */
    public Observable<String> getRoomEnterUrl(long roomId, String token, String userNumber, int mediaType, int userRole) {
        String url = serverUrl.concat("web/room/getRoomEnterUrl");

        Map<String, String> headers = new HashMap<>();
        addCommonHeaders(headers);

        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        params.put("replace_user_number", userNumber);
        params.put("replace_media_type", String.valueOf(mediaType));
        params.put("replace_user_role", String.valueOf(userRole));
        params.put("user_avatar", "");
        params.put("enter_type", "1");
        params.put("private_domain_prefix", LiveSDK.customEnvironmentPrefix);
        params.put("private_domain_suffix", LiveSDK.customEnvironmentSuffix);
        params.put("api_domain_prefix", LiveSDK.customAPIPrefix);

        return netManager.requestObservable(url, BJRequestBody.createWithFormEncode(params), headers, LPShortResult.class)
                .filter(response -> {
                    RuntimeException exception = getResultError(response);
                    if (exception != null) {
                        throw exception;
                    }
                    return true; //通过判断
                })
                .map(response -> {
                    // If data is not a JSON object or lacks "enter_url", an empty string is
                    // emitted rather than an error.
                    String enterUrl = "";
                    if (response.data instanceof JsonObject) {
                        JsonObject jsonObject = (JsonObject) response.data;
                        if (jsonObject.has("enter_url")) {
                            enterUrl = jsonObject.get("enter_url").getAsString();
                        }
                    }
                    return enterUrl;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The note is nested under data.tip, so data must be an object that contains "tip".
     */
    public Observable<LPStudyRoomNote> getSelfStudyTip(long roomId, String token) {
        String url = serverUrl.concat("appapi/room/getSelfStudyTip");
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        params.put("token", token);
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> {
                    JsonObject data = (JsonObject) shortResult.data;
                    JsonObject jsonObject = data.getAsJsonObject("tip");
                    return LPJsonUtils.parseJsonObject(jsonObject, LPStudyRoomNote.class);
                });
    }

    /**
     * isAdmin picks which nested object to parse: false reads data.teacher and true reads
     * data.admin. No token is sent.
     */
    public Observable<LPStudyReEnterInfo> getEntranceInfo(long roomId, boolean isAdmin) {
        String url = serverUrl.concat("appapi/room/getEntranceInfo");
        Map<String, String> params = new HashMap<>();
        params.put("room_id", String.valueOf(roomId));
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> {
                    JsonObject data = (JsonObject) shortResult.data;
                    JsonObject jsonObject = !isAdmin ? data.get("teacher").getAsJsonObject() : data.get("admin").getAsJsonObject();
                    return LPJsonUtils.parseJsonObject(jsonObject, LPStudyReEnterInfo.class);
                });
    }

    /**
     * Fire-and-forget GET that reports SDK and device details; both callbacks are empty, so
     * nothing reaches the caller. No common headers are added here, unlike the POST helpers.
     */
    public void reportSdkInfo(String url, LPSDKReportModel model) {
        Map<String, String> param = new HashMap<>();
        param.put("sdk_name", model.sdkName);
        param.put("sdk_version", model.sdkVersion);
        param.put("app_id", model.appId);
        param.put("app_name", model.appName);
        param.put("app_version", model.appVersion);
        param.put("app_build_version", model.appBuildVersion);
        param.put("app_platform", String.valueOf(model.appPlatForm));
        param.put("partner_id", model.partnerId);
        param.put("room_id", model.roomId);
        param.put("room_type", String.valueOf(model.roomType));
        param.put("user_id", model.userId);
        param.put("user_number", model.userNumber);
        param.put("user_role", String.valueOf(model.userRole));
        param.put("user_group", String.valueOf(model.userGroup));
        param.put("network_type", model.networkType);
        param.put("carrier_name", model.carrierName);
        param.put("system_name", model.systemName);
        param.put("system_version", model.systemVersion);
        param.put("device_supplier", model.deviceSupplier);
        param.put("device_model", model.deviceModel);
        param.put("device_id", model.deviceId);
        param.put("screen_resolution", model.screenResolution);
        param.put("screen_size", model.screenSize);
        param.put("ext_info", model.extInfo);

        // Each field becomes a URL-encoded query parameter. HashMap iteration order decides the
        // parameter order, which is not fixed.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : param.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // The call is tagged with this instance, so cancelCalls(this) would cancel a pending
        // report.
        netManager.newGetCall(builder.toString()).executeAsync(this, new BJNetCallback() {
            @Override
            public void onResponse(BJResponse response) {
            }

            @Override
            public void onFailure(HttpException exception) {
            }
        });
    }

    /**
     * Each picture string becomes an indexed form field pic[i]. Attachments switch the body to
     * multipart with file parts attachment[i]. For example, two pics and one attachment give
     * fields pic[0] and pic[1] plus a file part attachment[0]. On success it emits true.
     */
    public Observable<Boolean> storeQuestion(String roomId, String token, String studentName, String studentNumber,
                                             List<String> pics, String question, List<String> attachments)
    {
        String url = serverUrl.concat("appapi/coach/storeQuestion");
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("token", token);
        params.put("student_number", studentNumber);
        params.put("question_content", question);
        params.put("student_name", studentName);
        if (pics != null && !pics.isEmpty()) {
            for (int i = 0; i < pics.size(); i++) {
                params.put("pic[" + i + "]", pics.get(i));
            }
        }
        BJRequestBody body;
        // With no attachments the body is a plain form encoding, so the pictures are still sent as
        // text fields.
        if (attachments != null && !attachments.isEmpty()) {
            ConcurrentHashMap<String, File> attachmentFiles = new ConcurrentHashMap<>();
            HashMap<String, MediaType> attachmentMediaTypes = new HashMap<>();
            for (int i = 0; i < attachments.size(); i++) {
                String key = "attachment[" + i + "]";
                attachmentFiles.put(key, new File(attachments.get(i)));
                attachmentMediaTypes.put(key, MediaType.parse("multipart/form-data"));
            }
            body =  BJRequestBody.createWithMultiForm(params, attachmentFiles, attachmentMediaTypes);
        } else {
            body = BJRequestBody.createWithFormEncode(params);
        }
        return postForResult(url, body).map(shortResult -> true);
    }

    /**
     * Emits true when the errNo check passes; a failure code arrives as an error instead.
     */
    public Observable<Boolean> recallQuestion(String roomId, String token, String studentNumber)  {
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("student_number", studentNumber);
        params.put("token", token);

        BJRequestBody body = BJRequestBody.createWithFormEncode(params);
        String url = serverUrl.concat("appapi/coach/recallQuestion");
        return postForResult(url, body).map(shortResult -> true);
    }

    /**
     * data is written back to JSON text and re-read with a TypeToken, because it is a list rather
     * than an object and parseJsonObject cannot be used.
     */
    public Observable<List<LPStudyRoomQuestionModel>> getQuestionAndAnswerList(String roomId, String token, String studentNumber) {
        String url = serverUrl.concat("appapi/coach/getQuestionAndAnswerList");
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("token", token);
        params.put("student_number", studentNumber);
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> LPJsonUtils.gson.fromJson(LPJsonUtils.toString(shortResult.data), new TypeToken<List<LPStudyRoomQuestionModel>>() {}.getType()));
    }

    /**
     * A null, array or other non-object data yields a placeholder model with id "-1", so
     * subscribers get a marker item instead of an error when nothing is unanswered.
     */
    public Observable<LPStudyRoomQuestionModel> getQuestionNotAnswer(String roomId, String token, String studentNumber) {
        String url = serverUrl.concat("appapi/coach/getQuestionNotAnswer");
        Map<String, String> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("token", token);
        params.put("student_number", studentNumber);
        return postForResult(url, BJRequestBody.createWithFormEncode(params))
                .map(shortResult -> {
                    if (!(shortResult.data instanceof JsonObject)) {
                        LPStudyRoomQuestionModel questionModel = new LPStudyRoomQuestionModel();
                        questionModel.setId("-1");
                        return questionModel;
                    }
                    return LPJsonUtils.parseString(LPJsonUtils.toString(shortResult.data), LPStudyRoomQuestionModel.class);
                });

    }


}
