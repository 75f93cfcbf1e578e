/*
 * Checks that JsonParser.parseIatResult takes each entry of ws, keeps only the w of its first cw
 * candidate and joins these in order. It also checks that an empty ws, a missing ws or text that
 * is not JSON gives an empty string rather than an exception.
 */
package com.huaerlala.voice.speech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Dictation results of the speech SDK become the text that the editor inserts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonParserTest {

    @Test
    public void firstCandidateOfEachSegmentInOrder() {
        // The second segment has two candidates: only 天气 is kept and 添加 is dropped, giving 今天天气不错。
        String json = "{\"sn\":1,\"ls\":false,\"bg\":0,\"ed\":0,\"ws\":["
                + "{\"bg\":0,\"cw\":[{\"sc\":0.0,\"w\":\"今天\"}]},"
                + "{\"bg\":0,\"cw\":[{\"sc\":0.0,\"w\":\"天气\"},{\"sc\":0.0,\"w\":\"添加\"}]},"
                + "{\"bg\":0,\"cw\":[{\"sc\":0.0,\"w\":\"不错\"}]},"
                + "{\"bg\":0,\"cw\":[{\"sc\":0.0,\"w\":\"。\"}]}]}";
        assertEquals("今天天气不错。", JsonParser.parseIatResult(json));
        assertEquals("", JsonParser.parseIatResult("{\"sn\":2,\"ls\":true,\"ws\":[]}"));
    }

    @Test
    public void unreadableResultGivesEmptyText() {
        assertEquals("", JsonParser.parseIatResult("not json"));
        assertEquals("", JsonParser.parseIatResult("{\"sn\":3}"));
    }
}
