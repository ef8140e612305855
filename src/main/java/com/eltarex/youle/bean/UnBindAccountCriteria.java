package com.eltarex.youle.bean;

/**
 * Request of youleUnBind.jhtml: removes the binding of the given type.
 */
public class UnBindAccountCriteria {

    private String ctime;
    private String type;
    private UuidEntity uuid;

    public void setCtime(String ctime) { this.ctime = ctime; }
    public void setType(String type) { this.type = type; }
    public void setUuid(UuidEntity uuid) { this.uuid = uuid; }
}
