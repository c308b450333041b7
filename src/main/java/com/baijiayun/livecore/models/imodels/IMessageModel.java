package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPMessageRefrenceModel;

import java.util.Date;

/**
 * The interface Message model.
 */
public interface IMessageModel {

    /**
     * Gets content.
     *
     * @return the content
     */
    String getContent();

    /**
     * Gets from.
     *
     * @return the from
     */
    IUserModel getFrom();

    /**
     * Gets to.
     *
     * @return the to
     */
    String getTo();

    /**
     * getTo returns a String. This returns the full user object.
     */
    IUserModel getToUser();

    /**
     * Gets id.
     *
     * @return the id
     */
    String getId();

    /**
     * Gets channel.
     *
     * @return the channel
     */
    String getChannel();

    /**
     * Gets message type.
     *
     * @return the message type
     */
    LPConstants.MessageType getMessageType();

    String getKey();

    String getUrl();

    /**
     * May carry a referenced message model alongside the content.
     */
    LPMessageRefrenceModel getReference();

    int getImageWidth();

    int getImageHeight();

    /**
     * Two separate Date accessors. Pick the one the caller's logic needs, since they are not
     * declared equal.
     */
    Date getTimestamp();

    /**
     * A second Date accessor, distinct from getTimestamp.
     */
    Date getTime();

    /**
     * 是否是私聊消息
     */
    boolean isPrivateChat();
}
