/*
 * Stand-in for the WeChat SDK (libammsdk) class of the same name. WeChat Pay is a payment service
 * whose SDK is not served as a plain jar, so this tree carries only what the app calls. It answers
 * unpaid: nothing reaches a wallet, and a payment comes back as WeChat reports one the user did not
 * complete (errCode -2, cancelled) unless a test sets another answer.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Makes the IWXAPI handle. Registering succeeds; a request is answered as WeChat answers it: the
 * result goes to the app's <package>.wxapi.WXPayEntryActivity in the intent extras that handleIntent
 * reads back.
 */
public class WXAPIFactory {

	private static final String ERR_CODE = "stand_in_pay_err_code";

	private static volatile int errCode = -2;

	/**
	 * For tests only: the errCode every later request answers (0 paid). Nothing in the app calls it.
	 */
	public static void setErrCodeForTest(int code) {
		errCode = code;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * appId and checkSignature are ignored here.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// No wallet here: the user is taken straight back with the result.
				Intent it = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra(ERR_CODE, errCode);
				context.startActivity(it);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Only an intent carrying a WeChat result calls the handler.
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, -1);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
