package com.eltarex.youle.bean;

import java.io.Serializable;

/**
 * The link to share for a content.
 */
public class ShareEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String transmitUrl;

    public String getTransmitUrl() { return transmitUrl; }
}
