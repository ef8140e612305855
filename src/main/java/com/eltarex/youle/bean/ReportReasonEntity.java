/*
 * One selectable report reason: the constructor fixes reasonname and type, and afterwards only
 * checked can change, through setChecked.
 */
package com.eltarex.youle.bean;

import java.io.Serializable;

/**
 * A report reason and its type code.
 */
public class ReportReasonEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String reasonname;
    private String type;
    /**
     * Starts false for every new instance, since the constructor does not set it.
     */
    private boolean checked;

    public ReportReasonEntity(String reasonname, String type) {
        this.reasonname = reasonname;
        this.type = type;
    }

    public String getReasonname() { return reasonname; }
    public String getType() { return type; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
