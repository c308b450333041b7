/*
 * Sorts chat message strings into plain text, server emoji, named emoji or image, and pulls out
 * the key, url and name. An instance keeps a map from emoji key to URL, filled from expression
 * lists. parseMessage resets the result fields and reruns the analysis, so the getters always
 * reflect the last parsed string. getDataFromContent turns that result into a data model for emoji
 * and image messages. The static parse factory analyzes with an empty map, so bare keys come out
 * as text there.
 */
package com.baijiayun.livecore.utils;

import android.text.TextUtils;

import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPMessageDataModel;

import java.util.HashMap;
import java.util.List;

public class LPChatMessageParser {

    public static final int MESSAGE_TYPE_TEXT = 0;
    public static final int MESSAGE_TYPE_EMOJI = 1;
    public static final int MESSAGE_TYPE_EMOJI_WITH_NAME = 2;
    public static final int MESSAGE_TYPE_IMG = 3;
    private String message;
    private String key;
    private String url;
    private String name;
    private HashMap<String, String> hmEmojiServer;
    /**
     * -1 means nothing parsed yet; the list constructor never parses, so getType returns -1 until
     * parseMessage is called.
     */
    private int type = -1;
    private LPChatMessageParser(String message) {
        this.message = message;
        hmEmojiServer = new HashMap<>();
        analyzeMessage(message);
    }
    public static LPChatMessageParser parse(String message) {
        return new LPChatMessageParser(message);
    }

    public LPChatMessageParser(List<LPExpressionModel> expressionModelList) {
        hmEmojiServer = new HashMap<>();

        if (expressionModelList != null) {
            for (LPExpressionModel model : expressionModelList) {
                // A later entry with the same key overwrites an earlier one.
                hmEmojiServer.put(model.key, model.getUrl());
            }
        }
    }

    /**
     * Adds to the existing map without clearing it, overwriting the URLs of repeated keys.
     */
    public void setExpressions(List<LPExpressionModel> expressionModelList) {

        if (expressionModelList != null) {
            for (LPExpressionModel model : expressionModelList) {
                hmEmojiServer.put(model.key, model.getUrl());
            }
        }
    }

    /**
     * The reset is needed because analyzeMessage sets only the fields that apply. An img message
     * sets only type and url, so a key from an earlier emoji would otherwise linger.
     */
    public void parseMessage(String message) {
        this.message = message;
        this.name = null;
        this.url = null;
        this.key = null;
        this.type = -1;
        analyzeMessage(message);
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The name argument is not used; the result equals toImageMessage(key).
     */
    public static String toEmojiAvecName(String name, String key) {
        return toImageMessage(key);
    }

    public static String toImageMessage(String key) {
        // For example, key "abc" gives "[img:abc]", which analyzeMessage reads back as an image
        // with url "abc".
        return "[img:" + key + "]";
    }

    private void analyzeMessage(String message) {
        // Only strings wrapped in square brackets can be anything but text; null, empty or
        // unbracketed input is text.
        if (!TextUtils.isEmpty(message) && message.startsWith("[") && message.endsWith("]")) {
            String content = message.substring(1, message.length() - 1);
            if (content.startsWith("emoji:")) {
                if (content.contains("|")) {
                    this.type = MESSAGE_TYPE_EMOJI_WITH_NAME;
                    // Example: "[emoji:hi|u]" gives name "hi" and url "u"; the url is everything
                    // after the first "|".
                    this.name = content.substring(6, content.indexOf("|"));
                    this.url = content.substring(content.indexOf("|") + 1);
                } else {
                    // The key follows the 6-character "emoji:" prefix, as the name does above.
                    key = content.substring(6);
                    // An unknown key still sets key but leaves type as text and url null.
                    if (hmEmojiServer.containsKey(key)) {
                        this.type = MESSAGE_TYPE_EMOJI;
                        this.url = hmEmojiServer.get(key);
                    } else {
                        type = MESSAGE_TYPE_TEXT;
                    }
                }
            } else if (content.startsWith("img:")) {
                this.type = MESSAGE_TYPE_IMG;
                // Skips the 4-character "img:" prefix; the rest is taken as the url unchanged.
                this.url = content.substring(4);
            } else {
                // A bare bracketed key such as "[smile]" is an emoji only when the map has that
                // key.
                if (hmEmojiServer.containsKey(content)) {
                    this.type = MESSAGE_TYPE_EMOJI;
                    this.key = content;
                    this.url = hmEmojiServer.get(content);
                } else {
                    type = MESSAGE_TYPE_TEXT;
                }
            }
        } else {
            type = MESSAGE_TYPE_TEXT;
        }
    }

    /**
     * Parses a sample image message and prints each extracted field.
     */
    public static void main(String[] args) {

        LPChatMessageParser lpChatMessageParser = LPChatMessageParser.parse("[img:http://sdfsdfsfdsfdsfdsf/sdfsdfs.dsf]");
        System.out.println("name" + lpChatMessageParser.getName());
        System.out.println("key" + lpChatMessageParser.getKey());
        System.out.println("type" + lpChatMessageParser.getType());
        System.out.println("url" + lpChatMessageParser.getUrl());
    }

    public LPMessageDataModel getDataFromContent(String content, int width, int height) {
        parseMessage(content);
        // Text and named emoji give null. An emoji model carries only type and key, and an image
        // model carries the url plus the caller's width and height. Every branch of analyzeMessage
        // sets type, so -1 cannot reach this point.
        if (type == LPChatMessageParser.MESSAGE_TYPE_TEXT || type == LPChatMessageParser.MESSAGE_TYPE_EMOJI_WITH_NAME) {
            return null;
        }

        LPMessageDataModel model = new LPMessageDataModel();
        if (type == LPChatMessageParser.MESSAGE_TYPE_EMOJI) {
            model.type = "emoji";
            model.key = key;
        } else if (type == LPChatMessageParser.MESSAGE_TYPE_IMG) {
            model.type = "image";
            model.url = url;
            model.height = height;
            model.width = width;
        }
        return model;
    }
}
