package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;

/**
 * Answer of youleBind.jhtml (status and msg only).
 */
public class BindAccountResponse extends BaseRetData {

}
