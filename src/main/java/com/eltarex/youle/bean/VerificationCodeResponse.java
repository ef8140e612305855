package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;

/**
 * Answer of getCode.jhtml (status and msg only).
 */
public class VerificationCodeResponse extends BaseRetData {

}
