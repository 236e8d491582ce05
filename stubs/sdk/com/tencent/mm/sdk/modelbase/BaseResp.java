/*
 * Stand-in for the WeChat SDK (libammsdk) class of the same name. WeChat Pay is a payment service
 * whose SDK is not served as a plain jar, so this tree carries only what the app calls.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request. errCode 0 means OK, -2 means cancelled.
 */
public abstract class BaseResp {

	/**
	 * Only errCode here; WeChat's BaseResp also has errStr.
	 */
	public int errCode;
}
