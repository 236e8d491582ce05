/*
 * Stand-in for the WeChat SDK (libammsdk) class of the same name. WeChat Pay is a payment service
 * whose SDK is not served as a plain jar, so this tree carries only what the app calls.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A WeChat Pay order, filled from the server's signed answer.
 */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
