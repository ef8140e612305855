package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;

/**
 * Answer of savePersonalInfo.jhtml (status and msg only).
 */
public class ModifyUserinfoResponse extends BaseRetData {

}
