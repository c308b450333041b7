package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

import java.io.Serializable;
import java.util.Map;

/**
 * The interface User model.
 */
public interface IUserModel extends Serializable {

    /**
     * Gets user id.
     *
     * @return the user id
     */
    String getUserId();

    /**
     * Gets number.
     *
     * @return the number
     */
    String getNumber();

    /**
     * Gets replace number.
     *
     * @return the replace number
     */
    String getReplaceNumber();

    /**
     * A string accessor separate from getReplaceNumber.
     */
    String getUserNumberReplaceMe();

    /**
     * Takes another user to check against. Implementations decide the rule.
     */
    boolean canReplaceOtherUser(IUserModel userModel);

    /**
     * Gets type.
     *
     * @return the type
     */
    LPConstants.LPUserType getType();

    /**
     * Gets name.
     *
     * @return the name
     */
    String getName();

    /**
     * Gets avatar.
     *
     * @return the avatar
     */
    String getAvatar();

    /**
     * Gets group.
     *
     * @return the group
     */
    int getGroup();

    /**
     * Returns an LPConstants enum, not a raw code.
     */
    LPConstants.LPEndType getEndType();

    /**
     * Values are untyped Object, so callers must cast. Because IUserModel extends Serializable,
     * implementations that keep this map must hold serializable values.
     */
    Map<String, Object> getWebRTCInfo();
}
