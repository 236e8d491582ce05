/*
 * Stand-in for the WeChat SDK (libammsdk) class of the same name. WeChat Pay is a payment service
 * whose SDK is not served as a plain jar, so this tree carries only what the app calls.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request handed to WeChat.
 */
public abstract class BaseReq {
}
