/*
 * Models one chat message from JSON and resolves its display type. parse hands the content to an
 * LPChatMessageParser and maps the parser's numeric type to Text, Emoji, EmojiWithName or Image.
 * An attached data block can then override the type, URL and key. Getters expose the result
 * through IMessageModel, with image size taken from data. getTime reads the deprecated "time"
 * value and getTimestamp reads "timestamp".
 */
package com.baijiayun.livecore.models;

import android.text.TextUtils;

import com.baijiayun.livecore.context.LPConstants.MessageType;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.LPChatMessageParser;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LPMessageModel extends LPDataModel implements IMessageModel {


    @SerializedName("id")
    public String id;
    public String to;     //接收者
    public String fromUserId;//发送者信息
    @Deprecated
    @SerializedName("time")
    public Date timestamp;
    @SerializedName("timestamp")
    public Date newTime;    //消息发送时间
    @SerializedName("content")
    public String content;
    @SerializedName("message_type")
    public String messageType;
    public LPMessageDataModel data;
    @SerializedName("from")
    public LPMessageUserModel from;
    @SerializedName("to_user")
    public LPMessageUserModel toUser;
    public String channel;
    @SerializedName("reference")
    public LPMessageRefrenceModel reference;

    public MessageType type;
    public String key;
    public String url;
    public double alpha = 1.0f;

    public LPMessageModel() {
    }

    public LPMessageModel(String id) {
        this.id = id;
    }

    /**
     * This constructor fills the deprecated timestamp field read by getTime, which leaves newTime,
     * and so getTimestamp, null.
     */
    public LPMessageModel(String id, String msg, String fromUserId, Date time) {
        this.id = id;
        this.content = msg;
        this.fromUserId = fromUserId;
        this.timestamp = time;
    }

    /**
     * getMessageType, getKey and getUrl return only what this method, or direct field assignment,
     * stored. The parser is stateful: parseMessage runs first, and its getters then read that
     * result.
     */
    public void parse(LPChatMessageParser parser) {

        parser.parseMessage(this.content);

        // Code 1 gives Emoji and 2 gives EmojiWithName, both copying key and url; 3 gives Image
        // and copies only url; 0 and any other code give Text.
        switch (parser.getType()) {
            case 1:
                this.type = MessageType.Emoji;
                this.key = parser.getKey();
                this.url = parser.getUrl();
                break;
            case 2:
                this.type = MessageType.EmojiWithName;
                this.key = parser.getKey();
                this.url = parser.getUrl();
                break;
            case 3:
                this.type = MessageType.Image;
                this.url = parser.getUrl();
                break;
            case 0:
                this.type = MessageType.Text;
                break;
            default:
                this.type = MessageType.Text;
                break;
        }

        // A data block overrides the parsed content. Type "emoji" or "image" sets the message
        // type, always replaces key with data.key even when that is null, and keeps the parsed url
        // if data.url is empty. Any other data type returns early and leaves the parser's result.
        if (null != data) {
            if ("emoji".equals(data.type)) {
                this.type = MessageType.Emoji;
            } else if ("image".equals(data.type)) {
                this.type = MessageType.Image;
            } else {
                return;
            }
            this.url = TextUtils.isEmpty(data.url) ? this.url : data.url;
            this.key = data.key;
        }
    }

    @Override
    public String getContent() {
        // Returns an empty string instead of null, so callers can use the content without a null
        // check.
        return null == content ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public LPMessageUserModel getFrom() {
        return from;
    }

    @Override
    public String getTo() {
        return to;
    }

    @Override
    public IUserModel getToUser() {
        return toUser;
    }

    public void setFrom(LPMessageUserModel from) {
        this.from = from;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getChannel() {
        return channel;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public MessageType getMessageType() {
        return type;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Image size is read from data and is 0 when the message has no data block.
     */
    @Override
    public int getImageWidth() {
        return data != null ? data.width : 0;
    }

    @Override
    public int getImageHeight() {
        return data != null ? data.height : 0;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public Date getTimestamp() {
        return newTime;
    }

    @Override
    public Date getTime() {
        return timestamp;
    }

    /**
     * A message counts as private only when to is set and not "-1"; both null and "-1" mean a
     * public message.
     */
    @Override
    public boolean isPrivateChat() {
        return to != null && !"-1".equals(to);
    }

    /**
     * Writes newTime, the value getTimestamp returns, and not the deprecated timestamp field
     * despite the parameter name.
     */
    public void setTimestamp(Date timestamp) {
        this.newTime = timestamp;
    }


    @Override
    public LPMessageRefrenceModel getReference() {
        return reference;
    }

    public void setReference(LPMessageRefrenceModel reference) {
        this.reference = reference;
    }
}
