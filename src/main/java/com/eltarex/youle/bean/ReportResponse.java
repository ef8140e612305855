package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;

/**
 * Answer of reportInfo.jhtml (status and msg only).
 */
public class ReportResponse extends BaseRetData {

}
