/*
 * Read-only share payload: ShareData holds one nested Info, whose title, text and imageUrl have
 * getters, but nothing in this file sets them.
 */
package com.eltarex.youle.share;

import java.io.Serializable;

/**
 * What ShareFrag shares: the title, text and picture of its Info.
 */
public class ShareData implements Serializable {

    /**
     * Stays null until filled elsewhere; getInfo returns it unchecked.
     */
    private Info info;

    public Info getInfo() {
        return info;
    }

    public static class Info implements Serializable {
        private String title;
        private String text;
        private String imageUrl;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
