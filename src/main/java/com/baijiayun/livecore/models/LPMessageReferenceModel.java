/*
 * Quoted-message model that copies the content, data, sender and recipient of another
 * IMessageModel, either into a new instance or onto an existing one. As an IMessageModel it
 * answers from those fields, reports a wall state and a message type derived from data, and
 * returns null, false or the current time for everything it does not store.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPDataModel;
import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * 引用的消息
 */
public class LPMessageReferenceModel extends LPDataModel implements IMessageModel {
    @SerializedName("content")
    public String content;
    @SerializedName("data")
    public LPMessageDataModel data;
    @SerializedName("to")
    public String to;
    @SerializedName("user_number")
    public String userNumber;
    /**
     * Gson fills this from either "state" or "wall_state"; the value backs getWallState and
     * setWallState.
     */
    @SerializedName(value = "state", alternate = "wall_state")
    public int state;
    //消息发送人
    @SerializedName("from")
    public LPUserModel from;

    /**
     * Copies four fields. from is copied only when the sender is an LPUserModel and otherwise
     * stays null. userNumber and state are never set here.
     */
    public static LPMessageReferenceModel newReferenceModel(IMessageModel iMessageModel) {
        LPMessageReferenceModel referenceModel = new LPMessageReferenceModel();
        referenceModel.content = iMessageModel.getContent();
        referenceModel.data = iMessageModel.getData();
        if (iMessageModel.getFrom() instanceof LPUserModel) {
            referenceModel.from = (LPUserModel) iMessageModel.getFrom();
        }
        referenceModel.to = iMessageModel.getTo();
        return referenceModel;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public IUserModel getFrom() {
        return from;
    }

    @Override
    public String getTo() {
        return to;
    }

    @Override
    public IUserModel getToUser() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }


    /**
     * Returns Reward when data.type is "reward-gift" or "reward-cash"; a null data or any other
     * type gives Text.
     */
    @Override
    public LPConstants.MessageType getMessageType() {
        if (null != data &&
                ("reward-gift".equals(data.type) || "reward-cash".equals(data.type))) {
            return LPConstants.MessageType.Reward;
        }
        return LPConstants.MessageType.Text;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }


    /**
     * Returns null, so a reference never carries a reference of its own.
     */
    @Override
    public LPMessageReferenceModel getReference() {
        return null;
    }

    /**
     * Creates the current time on every call; no send time is stored, so two calls can return
     * different values.
     */
    @Override
    public Date getTimestamp() {
        return new Date();
    }

    @Override
    public boolean isPrivateChat() {
        return false;
    }

    @Override
    public LPMessageDataModel getData() {
        return data;
    }

    /**
     * Performs the same copy as newReferenceModel but onto this instance; when the new sender is
     * not an LPUserModel, the previous from value is kept, not cleared.
     */
    public void setReferenceModel(IMessageModel iMessageModel) {
        content = iMessageModel.getContent();
        data = iMessageModel.getData();
        if (iMessageModel.getFrom() instanceof LPUserModel) {
            from = (LPUserModel) iMessageModel.getFrom();
        }
        to = iMessageModel.getTo();
    }

    @Override
    public List<LPMessageAtUserModel> getAtUserList() {
        return null;
    }

    @Override
    public void setWallState(int state) {
        this.state = state;
    }

    @Override
    public int getWallState() {
        return state;
    }
}
