package com.baijiayun.livecore.models.imodels;

/**
 * The interface Expression model.
 */
public interface IExpressionModel {
    /**
     * Gets key.
     *
     * @return the key
     */
    String getKey();

    /**
     * Gets name en.
     *
     * @return the name en
     */
    String getNameEn();

    /**
     * Gets name.
     *
     * @return the name
     */
    String getName();

    /**
     * Gets url.
     *
     * @return the url
     */
    String getUrl();

    /**
     * Follows the same read-only pattern as the accessors above.
     */
    String getBoxName();
}
