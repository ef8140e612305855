package com.eltarex.youle.bean;

/**
 * Request of content.jhtml: one content by id.
 */
public class DataDetailCriteria {

    private String uuid;
    private String contentId;

    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setContentId(String contentId) { this.contentId = contentId; }
}
