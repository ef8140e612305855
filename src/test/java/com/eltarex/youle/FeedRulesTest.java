/*
 * Checks two rules without an Android runtime: the row type a Gson-built DataListEntity reports
 * for its contentType and url, and how NumberUtil.plusOne counts a like.
 */
package com.eltarex.youle;

import static org.junit.Assert.assertEquals;

import com.eltarex.youle.bean.DataListEntity;
import com.eltarex.youle.util.NumberUtil;
import com.google.gson.Gson;

import org.junit.Test;

/** The rules the feed rows rest on: the row type of a content and the count after a like. */
public class FeedRulesTest {

    /**
     * Builds the entity from JSON holding only these two fields, so getItemType() depends on them
     * alone.
     */
    static int type(String contentType, String url) {
        return new Gson().fromJson("{\"contentType\":\"" + contentType + "\",\"url\":\"" + url + "\"}",
                DataListEntity.class).getItemType();
    }

    @Test
    public void rowTypeFollowsContentTypeAndGifUrl() {
        assertEquals(4, type("vedio", "http://h/media/video_1.mp4"));
        assertEquals(6, type("funnyText", ""));
        assertEquals(2, type("image", "http://h/media/pic_1.png"));
        // An image whose url ends in an upper-case GIF still takes the GIF row type 5 instead of
        // picture type 2.
        assertEquals(5, type("image", "http://h/media/ANIM.GIF"));
    }

    @Test
    public void plusOneCountsUpAndStartsAnEmptyCountAtOne() {
        assertEquals("5", NumberUtil.plusOne("4"));
        // An empty count and a null count both become 1.
        assertEquals("1", NumberUtil.plusOne(""));
        assertEquals("1", NumberUtil.plusOne(null));
    }
}
