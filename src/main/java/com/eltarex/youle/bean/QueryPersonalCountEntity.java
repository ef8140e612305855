package com.eltarex.youle.bean;

import java.io.Serializable;

/**
 * Counts of a user: contents and fans, or the one count asked for.
 */
public class QueryPersonalCountEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String contentCnt;
    private String fansCnt;
    private String count;

    public String getContentCnt() { return contentCnt; }
    public String getFansCnt() { return fansCnt; }
    public String getCount() { return count; }
}
