/*
 * Displays a web page whose address comes from the CURRENT_LINK_URL intent extra, with JavaScript,
 * zoom and fit-to-screen layout turned on. A loading indicator is shown in onCreate and hidden
 * when the WebViewClient reports a finished page. Links followed inside the page load into the
 * same view.
 */
package com.cm.home.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cm.Util.ActivityManagerUtil;
import com.cm.Util.LogUtil;
import com.cm.common.inft.ui.DGBaseActivity;
import com.cm.http.entity.Entity;
import com.cm.viewinject.ViewInject;
import com.renvenia.ui.R;

@SuppressLint("SetJavaScriptEnabled")
public class CommonWebviewActivity extends DGBaseActivity<Entity> {

	private static final String TAG = CommonWebviewActivity.class
			.getSimpleName();

	/**
	 * Intent extra keys; callers put the link under CURRENT_LINK_URL before starting this screen.
	 */
	public static final String CURRENT_WEBVIEW_TYPE = "commonwebview.webview.type";
	public static final String CURRENT_LINK_URL = "CommonWebview.link.url";
	public static final int ADVERTASE_LINK = 1002;

	private static final String APP_CACAHE_DIRNAME = null;
	@ViewInject(id = R.id.webview_common)
	private WebView commonWebview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.getInstance().addActivity(this);
		setContentLayout(R.layout.dg_common_webview);
		rightIv.setVisibility(View.GONE);
		titleRl.setVisibility(View.GONE);
		showCustomLoading();

		String linkUrl = getIntent().getStringExtra(CURRENT_LINK_URL);
		LogUtil.i(TAG, "当前链接地址为：" + linkUrl);
		WebSettings webSettings = commonWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		// Wide viewport with overview mode lays a page out at its own width and then zooms out to
		// fit the screen, and single-column layout narrows text to the view's width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true); 
		commonWebview.loadUrl(linkUrl);
		commonWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this same WebView rather than handing it to another app.
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each finished page, including later link loads, not only the first
				// one.
				hideCustomLoading();
				super.onPageFinished(view, url);
			}

		});
		commonWebview.setWebChromeClient(new WebChromeClient());
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		commonWebview.getSettings().setJavaScriptEnabled(true);
		commonWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		commonWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		commonWebview.getSettings().setDomStorageEnabled(true);
		commonWebview.getSettings().setDatabaseEnabled(true);
		String cacheDirPath = getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		LogUtil.i(TAG, "cacheDirPath=" + cacheDirPath);
		commonWebview.getSettings().setDatabasePath(cacheDirPath);
		commonWebview.getSettings().setAppCachePath(cacheDirPath);
		commonWebview.getSettings().setAppCacheEnabled(true);
	}

}
