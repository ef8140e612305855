package com.eltarex.youle.net;

import java.io.Serializable;

/**
 * Common part of every API answer: status 1 is success, 0 a refusal whose reason is msg.
 */
public class BaseRetData implements Serializable {

    private static final long serialVersionUID = 1L;

    public int status;
    public String msg;
}
