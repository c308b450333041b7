/*
 * Checks how LPChatMessageParser classifies chat text when it knows one expression, which getters
 * are filled after each parse, which contents getDataFromContent turns into message data, and that
 * the static parse knows no expressions. A single parser is reused across parses, so the asserts
 * also show that each parseMessage replaces the last result: getUrl is "u/smile.png" after an
 * emoji and null again after plain text.
 */
package com.baijiayun.livecore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPMessageDataModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LPChatMessageParserTest {

    /**
     * Knows only the key "smile" with url "u/smile.png", so the "frown" cases below count as
     * unknown keys.
     */
    private static LPChatMessageParser parser() {
        LPExpressionModel smile = new LPExpressionModel();
        smile.key = "smile";
        smile.url = "u/smile.png";
        return new LPChatMessageParser(Collections.singletonList(smile));
    }

    @Test
    public void classifiesImagesEmojisAndText() {
        LPChatMessageParser parser = parser();

        parser.parseMessage("[img:http://h/a.png]");
        assertEquals(LPChatMessageParser.MESSAGE_TYPE_IMG, parser.getType());
        assertEquals("http://h/a.png", parser.getUrl());

        // The bare bracketed key and the "emoji:" form both resolve through the expression list
        // and take the url of its entry.
        parser.parseMessage("[smile]");
        assertEquals(LPChatMessageParser.MESSAGE_TYPE_EMOJI, parser.getType());
        assertEquals("smile", parser.getKey());
        assertEquals("u/smile.png", parser.getUrl());

        parser.parseMessage("[emoji:smile]");
        assertEquals(LPChatMessageParser.MESSAGE_TYPE_EMOJI, parser.getType());
        assertEquals("smile", parser.getKey());
        assertEquals("u/smile.png", parser.getUrl());

        // The name and url joined by "|" come back as written, with no lookup, since "Wave" is not
        // in the list.
        parser.parseMessage("[emoji:Wave|u/wave.gif]");
        assertEquals(LPChatMessageParser.MESSAGE_TYPE_EMOJI_WITH_NAME, parser.getType());
        assertEquals("Wave", parser.getName());
        assertEquals("u/wave.gif", parser.getUrl());

        // Unknown keys, a known key inside other text, the empty string and null all end as text
        // with no url; the message argument names the input that failed.
        for (String text : new String[]{"[frown]", "[emoji:frown]", "hello [smile]", "", null}) {
            parser.parseMessage(text);
            assertEquals(text, LPChatMessageParser.MESSAGE_TYPE_TEXT, parser.getType());
            assertNull(text, parser.getUrl());
        }
    }

    @Test
    public void messageDataCarriesImageSizeAndEmojiKeyOnly() {
        LPChatMessageParser parser = parser();

        // The width and height passed here are copied into the image model unchanged.
        LPMessageDataModel image = parser.getDataFromContent(LPChatMessageParser.toImageMessage("http://h/a.png"), 64, 48);
        assertEquals("image", image.type);
        assertEquals("http://h/a.png", image.url);
        assertEquals(64, image.width);
        assertEquals(48, image.height);

        LPMessageDataModel emoji = parser.getDataFromContent("[smile]", 0, 0);
        assertEquals("emoji", emoji.type);
        assertEquals("smile", emoji.key);

        // Plain text and the named-emoji form both give null, so here only images and keyed emojis
        // become message data.
        assertNull(parser.getDataFromContent("plain words", 10, 10));
        assertNull(parser.getDataFromContent("[emoji:Wave|u/wave.gif]", 10, 10));
    }

    @Test
    public void staticParseKnowsNoExpressions() {
        // The static parse has no expression list, so "[smile]" stays text while image markup is
        // still recognised.
        assertEquals(LPChatMessageParser.MESSAGE_TYPE_TEXT, LPChatMessageParser.parse("[smile]").getType());
        assertEquals(LPChatMessageParser.MESSAGE_TYPE_IMG, LPChatMessageParser.parse("[img:x]").getType());
    }
}
