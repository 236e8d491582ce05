/*
 * Sends form-encoded POST requests with AsyncHttpClient and hands the caller's listener either the
 * reply body decoded as UTF-8 or the HTTP status. saved then reads such a JSON reply, where code 1
 * means success.
 */
package com.cm.account.biz;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 表单POST请求，结果回调在调用线程（UI线程）
 */
public class AccountBiz {

	public interface OnLiserner {
		void onSuccess(String responseBody);

		void onFailes(int status);
	}

	public void HttpPost(String url, Map<String, String> params, final OnLiserner l) {
		// A new client is made for each request, and RequestParams turns the map entries into form
		// fields.
		new AsyncHttpClient().post(url, new RequestParams(params), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A null body reaches the listener as an empty string, never as null.
				l.onSuccess(responseBody == null ? "" : new String(responseBody, Charset.forName("UTF-8")));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				l.onFailes(statusCode);
			}
		});
	}

	/** 保存类请求的应答：code为1时返回true，否则提示应答中的msg */
	public static boolean saved(Context context, String result) {
		try {
			JSONObject ob = new JSONObject(result);
			if (ob.getInt("code") == 1) {
				return true;
			}
			// Any code other than 1 shows the server's msg text; bad JSON or a missing key goes to
			// the catch and returns false with no toast.
			Toast.makeText(context, ob.getString("msg"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
