package com.cm.account.biz;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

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
		new AsyncHttpClient().post(url, new RequestParams(params), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				l.onSuccess(responseBody == null ? "" : new String(responseBody, Charset.forName("UTF-8")));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				l.onFailes(statusCode);
			}
		});
	}
}
