package com.eltarex.youle.bean;

/**
 * Request of contentList.jhtml: a page of the feed (freshType "up"/"down", dataTime the ptime cursor).
 */
public class DataListCriteria {

    private String freshType;
    private String label;
    private String menu;
    private String dataTime;
    private String ctime;
    private String uuid;

    public void setFreshType(String freshType) { this.freshType = freshType; }
    public void setLabel(String label) { this.label = label; }
    public void setMenu(String menu) { this.menu = menu; }
    public void setDataTime(String dataTime) { this.dataTime = dataTime; }
    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
