/*
 * Shows a web page, whose address arrives as the "url" intent extra, in a WebView with a progress
 * bar, and swaps to an error layout when the page title signals a failure. onCreate sets the
 * layout, initView configures and loads the WebView, and initEvent wires the top bar's back button
 * to onBackPressed. The WebViewClient keeps http and https navigation inside the view and hands
 * other schemes to external apps, while the WebChromeClient drives the progress bar and checks
 * each title. The isLoadError flag, set by bindNoData, stops further title checks and makes back
 * leave the activity directly.
 */
package com.seldeto.medicalcare.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.ResolutionMatchUtils;
import com.seldeto.medicalcare.widget.BaseProgressWebView;
import com.seldeto.medicalcare.widget.NormalTopBar;

import java.util.HashMap;
import java.util.Map;

public class WebContextActivity extends BaseActivity {
	private TextView tv_tips;
	private String webUrl;
	private NormalTopBar normalTopBar;
	private BaseProgressWebView progressWebView;

	/**
	 * Set to true only in bindNoData and never reset, because after that the content is the error
	 * layout rather than the web page.
	 */
	private boolean isLoadError = false;// 是否异常错误地址

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The layout must be set before initView, which looks up the top bar and the WebView in
		// it.
		setContentView(R.layout.act_webcontext);
		initView();
		initEvent();
	}

	/**
	 * 设置webview属性
	 */
	private void initView() {

		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_treat_feenotity);
		normalTopBar.setTile(R.string.comm_loading);
		
		progressWebView = (BaseProgressWebView) findViewById(R.id.progresswebview);

		// Narrow columns, a wide viewport and overview mode fit the page to the screen width, and
		// with caching off each load fetches the page again.
		progressWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		progressWebView.getSettings().setUseWideViewPort(true);
		progressWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Mixed content mode exists only from Lollipop on; with NEVER_ALLOW, http resources do not
		// load into an https page.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			progressWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		progressWebView.getSettings().setBlockNetworkImage(false);

		// The initial scale is derived from the screen's pixel width and height by
		// ResolutionMatchUtils.
		Display dm = this.getWindowManager().getDefaultDisplay();
		int width = dm.getWidth();
		int height = dm.getHeight();

		progressWebView
				.setInitialScale(ResolutionMatchUtils.getWebviewSize(width, height));
		/* 设置支持Javascript */
		progressWebView.getSettings().setJavaScriptEnabled(true);
		progressWebView.getSettings().setLoadWithOverviewMode(true);
		// Both clients are field initialisers, so they already exist when initView runs from
		// onCreate.
		progressWebView.setWebViewClient(client);
		progressWebView.setWebChromeClient(webChromeClient);

		// getExtras() is dereferenced directly, so the starting intent must carry a bundle with
		// "url"; onBackPressed also compares against this value.
		webUrl = getIntent().getExtras().getString("url");
		progressWebView.loadUrl(webUrl);
	}

	private void initEvent() {
		// 返回
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (isLoadError) {
			super.onBackPressed();
		} else {
			if (progressWebView.canGoBack()) {
				if (progressWebView.getUrl().contains(webUrl)) {//同一页
					super.onBackPressed();
				} else {
					progressWebView.goBack();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Replaces the whole content with the no-data layout, so the top bar and its back listener are
	 * looked up and wired again on the new views. The old WebView's progress bar is hidden because
	 * a load may still be in progress.
	 */
	private void bindNoData(String mContent) {
		isLoadError = true;
		setContentView(R.layout.comm_nodata);
		
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.setText(mContent);
		
		
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_nodata);
		normalTopBar.setVisibility(View.VISIBLE);
		normalTopBar.setTile(R.string.comm_loading_error);
		
		progressWebView.progressBar.setVisibility(View.GONE);
		initEvent();
	}

	private WebViewClient client = new WebViewClient() {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Blank-page titles are skipped so that the placeholder page loaded on the error path
			// does not overwrite the error title.
			if(!view.getTitle().contains("about:blank")) {
				normalTopBar.setTitle(view.getTitle());
			}
			progressWebView.getSettings().setLoadsImagesAutomatically(true);
			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}


		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
									WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Only the progress bar is hidden here; failed pages are detected from their titles in
			// onReceivedTitle.
			progressWebView.progressBar.setVisibility(View.GONE);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 微信支付地址交给外部应用打开
			if (url.startsWith("weixin://wap/pay?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// When no app can handle the address the exception is swallowed and the tap does
				// nothing.
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 没有可处理该地址的应用
				}
				return true;
			}
			// 非网页地址交给外部应用打开
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// 没有可处理该地址的应用
				}
				return true;
			}
			// 打开指定地址
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Referer", "http://www.webcontext.example");
			view.loadUrl(url, extraHeaders);

			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书校验失败时取消加载
			handler.cancel();
		}
	};

	private WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (isLoadError) {
				return;
			}
			
			if (title.contains("404") || title.contains("500")
					|| title.contains("Error")
					|| title.contains(getResources().getText(R.string.comm_notfind).toString())
					|| title.contains(getResources().getText(R.string.comm_notopen).toString())
					|| title.contains("about:blank")) {
				// 判断服务器返回的状态
				// 异常则页面处理
				view.loadUrl("about:blank");
				bindNoData("出错了，错误提示："+title);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressWebView.progressBar.setVisibility(View.GONE);
			} else {
				if (progressWebView.progressBar.getVisibility() == View.GONE)
					progressWebView.progressBar.setVisibility(View.VISIBLE);
				progressWebView.progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	};

}
