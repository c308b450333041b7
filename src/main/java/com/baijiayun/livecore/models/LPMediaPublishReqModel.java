/*
 * Request body for publishing media: session identifiers, link type, preferred CDN, proxy flags,
 * extra server config and one definition entry per video quality, serialized by Gson with
 * snake_case keys.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class LPMediaPublishReqModel extends LPDataModel {

    @SerializedName("message_type")
    public String messageType;
    public final String route;
    @SerializedName("class_id")
    public String classId;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("session_id")
    public String session;
    @SerializedName("link_type")
    public LPConstants.LPLinkType linkType;
    public ArrayList<LPMediaPublishReqDefinitionModel> definitions;
    @SerializedName("preferred_cdn")
    public String preferredCDN;
    @SerializedName("special_customer")
    public String specialCustomer;
    @SerializedName("tcp_foreign_proxy")
    public int tcpForeignProxy;
    @SerializedName("udp_foreign_proxy")
    public int udpForeignProxy;
    @SerializedName("ms_config")
    public Map<Object, Object> msConfig;
    @SerializedName("user_number")
    public String userNumber;

    /**
     * route is final, and this only constructor sets it to "master", so each instance constructed
     * here starts with that route.
     */
    public LPMediaPublishReqModel() {
        route = "master";
    }

    /**
     * One quality level for the stream: definition type, frame size, frames per second under
     * frame_per_second, bitrate, and audio codec under audio_codec. The constructor sets all six
     * fields.
     */
    public static class LPMediaPublishReqDefinitionModel {
        public LPMediaPublishReqDefinitionModel(LPConstants.VideoDefinition type, int width, int height, int fps, int bitrate, int audioCodec) {
            this.type = type;
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
            this.audioCodec = audioCodec;
        }

        public LPConstants.VideoDefinition type;
        public int width;
        public int height;
        @SerializedName("frame_per_second")
        public int fps;
        public int bitrate;
        @SerializedName("audio_codec")
        public int audioCodec;
    }
}
