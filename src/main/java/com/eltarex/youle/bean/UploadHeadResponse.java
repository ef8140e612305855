package com.eltarex.youle.bean;

import com.eltarex.youle.net.BaseRetData;

/**
 * Answer of headImg.jhtml (status and msg only).
 */
public class UploadHeadResponse extends BaseRetData {

}
