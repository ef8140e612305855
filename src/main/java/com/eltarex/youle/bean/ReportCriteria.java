/*
 * Request holder with setters only: contentID names the reported item, type holds the reason code
 * and description holds free text. Any field left unset stays null.
 */
package com.eltarex.youle.bean;

/**
 * Request of reportInfo.jhtml: a report on a content (type "1".."6").
 */
public class ReportCriteria {

    /**
     * Spelled contentID, with a capital ID, unlike contentId in the other request classes.
     */
    private String contentID;
    private String ctime;
    private String userid;
    private String description;
    private String type;

    public void setContentID(String contentID) { this.contentID = contentID; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setUserid(String userid) { this.userid = userid; }
    public void setDescription(String description) { this.description = description; }
    public void setType(String type) { this.type = type; }
}
