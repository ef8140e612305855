/*
 * Choice model for a gender list. The name is fixed when the object is built, and checked is false
 * until the list sets it.
 */
package com.eltarex.youle.bean;

import java.io.Serializable;

/**
 * A gender choice in the gender list.
 */
public class GenderEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean checked;

    public GenderEntity(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
