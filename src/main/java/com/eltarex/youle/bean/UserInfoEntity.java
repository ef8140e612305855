/*
 * Read-only profile record: every field is a private String with a getter and no setter here. This
 * includes the counts, which stay text and must be parsed before any arithmetic.
 */
package com.eltarex.youle.bean;

import java.io.Serializable;

/**
 * A user's profile and counts; bindQQ and bindWeixin are "1" when bound.
 */
public class UserInfoEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userid;
    private String nickName;
    private String sex;
    private String img;
    private String phoneNumber;
    private String city;
    private String bindQQ;
    private String bindWeixin;
    /**
     * The counts are Strings; NumberUtil.plusOne shows how they are bumped, with "4" giving "5"
     * and null giving "1".
     */
    private String fansCnt;
    private String attentionCnt;
    private String greatCnt;
    private String collectCnt;
    private String contentCnt;
    /**
     * Spelled commnetCont, and the getter getCommnetCont follows that spelling.
     */
    private String commnetCont;

    public String getUserid() { return userid; }
    public String getNickName() { return nickName; }
    public String getSex() { return sex; }
    public String getImg() { return img; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getCity() { return city; }
    public String getBindQQ() { return bindQQ; }
    public String getBindWeixin() { return bindWeixin; }
    public String getFansCnt() { return fansCnt; }
    public String getAttentionCnt() { return attentionCnt; }
    public String getGreatCnt() { return greatCnt; }
    public String getCollectCnt() { return collectCnt; }
    public String getContentCnt() { return contentCnt; }
    public String getCommnetCont() { return commnetCont; }
}
