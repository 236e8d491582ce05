/*
 * Stand-in for the WeChat SDK (libammsdk) class of the same name. WeChat Pay is a payment service
 * whose SDK is not served as a plain jar, so this tree carries only what the app calls.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's handle on WeChat.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * WeChat's interface has more, such as isWXAppInstalled.
	 */
	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
