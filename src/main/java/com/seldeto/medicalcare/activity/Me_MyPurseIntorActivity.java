/*
 * Shows a service description page in a WebView with a loading dialog. onCreate shows the dialog
 * and sets the title, then intView configures the WebView, loads the article URL and installs both
 * clients, and intEvent wires the back button. The dialog is dismissed when a page finishes
 * loading. A main-frame load error, or on versions before Android 6.0 a page title that looks like
 * an error, calls bindNoData. bindNoData replaces the whole layout with a no-data screen and
 * rebinds its top bar.
 */
package com.seldeto.medicalcare.activity;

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
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ResolutionMatchUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;

/**
 * 服务说明
 */

public class Me_MyPurseIntorActivity extends BaseActivity {

	private NormalTopBar normalbar;

	private WebView vebView;

	private ProgressDialogUtils progressDialogUtils;

	private TextView tv_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_money_server);
		normalbar = (NormalTopBar) findViewById(R.id.normalbar);
		normalbar.setTile(R.string.doctor_server_about);
		progressDialogUtils = new ProgressDialogUtils(Me_MyPurseIntorActivity.this);
		// Shown before the WebView starts loading; onPageFinished in the WebViewClient dismisses
		// it.
		progressDialogUtils.show(R.string.comm_loading);
		
		intView();
		intEvent();
	}

	private void intEvent() {
		normalbar.setOnBackListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					finish();

			}
		});

	}

	private void intView() {
		vebView = (WebView) findViewById(R.id.webView);
		vebView.getSettings().setJavaScriptEnabled(true);
		vebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		vebView.getSettings().setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= 21) {
			// On API 21 and above, mixed content is never allowed, so a secure page does not load
			// insecure subresources.
			vebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		Display display = getWindowManager().getDefaultDisplay();
		// Screen width and height go to ResolutionMatchUtils.getWebviewSize, whose result becomes
		// the WebView's initial scale.
		int width = display.getWidth();
		int height = display.getHeight();
		vebView.getSettings().setBlockNetworkImage(false);
		vebView.setInitialScale(ResolutionMatchUtils
				.getWebviewSize(width, height));
		// The page address is INTRODUCE_ARTICLE with the fixed suffix "app010" appended.
		vebView.loadUrl(UrlManager.INTRODUCE_ARTICLE + "app010");
		vebView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded in this same WebView, and returning true tells the
				// WebView that the link has been handled.
				vebView.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialogUtils.dismiss();

			}

			// Only failures of the main page switch to the no-data screen; failed subresources
			// such as images are ignored here.
			public void onReceivedError(WebView webview, WebResourceRequest webresourcerequest, WebResourceError weberror) {
				super.onReceivedError(webview, webresourcerequest, weberror);
				if (webresourcerequest.isForMainFrame()) {
					bindNoData();
				}
			};
			
			// Cancelling the handler stops loading whenever the certificate is invalid, so such
			// pages are never shown.
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			    // 证书无效时不继续加载
			    handler.cancel();
			    }
		});

		vebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// android 6.0 以下通过title获取
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					// A title containing "404", "500", "Error" or either localized
					// not-found/cannot-open string is treated as a failed load.
					if (title.contains("404") || title.contains("500")|| title.contains("Error") 
							|| title.contains(getResources().getText(R.string.comm_notfind).toString())
							|| title.contains(getResources().getText(R.string.comm_notopen).toString())) {
						// Loading about:blank first replaces the WebView's built-in error page
						// before the layout is swapped.
						view.loadUrl("about:blank");// 避免出现默认的错误界面
						
						bindNoData();
					}
				}
			}
		});
	}

	private void bindNoData() {
		// setContentView discards the WebView layout, so the old normalbar reference no longer
		// points to a visible view; it is reassigned to the no-data layout's bar.
		setContentView(R.layout.comm_nodata);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.setText(R.string.comm_no_netconnect);

		normalbar = (NormalTopBar) findViewById(R.id.topbar_nodata);

		normalbar.setVisibility(View.VISIBLE);
		normalbar.setTile(R.string.doctor_server_about);

		// intEvent runs again so the back button on the new top bar also finishes the activity.
		intEvent();
	}

}
