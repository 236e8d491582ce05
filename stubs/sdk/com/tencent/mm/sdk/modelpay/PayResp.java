/*
 * Stand-in for the WeChat SDK (libammsdk) class of the same name. WeChat Pay is a payment service
 * whose SDK is not served as a plain jar, so this tree carries only what the app calls.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's answer to a PayReq, handed to IWXAPIEventHandler.onResp.
 */
public class PayResp extends BaseResp {
}
