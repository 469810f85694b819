/*
 * Shows the privacy terms page in a WebView with a loading dialog that closes when the page
 * finishes. Links are loaded in the same view, and SSL errors cancel the load. A main-frame load
 * error swaps the layout for a "no network" screen. Below Android 6.0, an error-like page title
 * does the same. bindNoData rebinds the back button on the new layout's top bar.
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
 * 隐私条款
 */
public class Secret_DitalActivity extends BaseActivity {
	private NormalTopBar normalbar;
	private WebView vebView;
	private TextView tv_tips;
	private ProgressDialogUtils progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_secret_dital);
		// The dialog opens before the WebView is set up and is closed in onPageFinished.
		progress = new ProgressDialogUtils(this);
		progress.show(getString(R.string.comm_loading));
		initView();
		initEvent();
	}

	/** 初始化 */
	private void initView() {
		normalbar = (NormalTopBar) findViewById(R.id.topbar_me_secret);
		normalbar.setTile(R.string.app_secret);
		vebView = (WebView) findViewById(R.id.tx_secret);
		vebView.getSettings().setJavaScriptEnabled(true);
		vebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// With a wide viewport the page's viewport meta tag sets the layout width, and the initial
		// scale below sets the zoom.
		vebView.getSettings().setUseWideViewPort(true); 
		// 解决混合型内容的问题  
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
	    	// From Android 5.0 on, lets an HTTPS page load HTTP resources; older versions skip
	    	// this call.
	    	vebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);  
	    } 
		
		// The screen's width and height are passed to ResolutionMatchUtils to get the initial zoom
		// percentage.
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		int width = d.getWidth();
		int height = d.getHeight();

		vebView.getSettings().setBlockNetworkImage(false);
		vebView.setInitialScale(ResolutionMatchUtils.getWebviewSize(width,
				height));
		// Appends a fixed page key to the article base URL.
		vebView.loadUrl(UrlManager.INTRODUCE_ARTICLE + "app009");
		vebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true after loading the link here, so links stay in this WebView instead
				// of opening another app.
				vebView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress.dismiss();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
					WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only a failure of the page itself switches to the no-data layout; failed images
				// or scripts are ignored.
				if (request.isForMainFrame()) {
					bindNoData();
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling means a page with an invalid certificate is never shown.
				handler.cancel();// 证书无效时不加载页面
			}

		});

		vebView.setWebChromeClient(new WebChromeClient() {
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Android 6.0以下,通过title获取到错误的页面内容
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					// Matches common error titles such as 404, 500 or "Error", plus the localized
					// "not found" and "cannot open" titles.
					if (title.contains("404")
							|| title.contains("500")
							|| title.contains("Error")
							|| title.contains(getResources().getText(
									R.string.comm_notfind).toString())
							|| title.contains(getResources().getText(
									R.string.comm_notopen).toString())) {
						view.loadUrl("about:blank"); // 避免出现默认的错误界面
						bindNoData();
					}
				}

			}
		});
	}

	/**
	 * 返回按钮监听
	 */
	private void initEvent() {
		normalbar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 无网络状态 */
	private void bindNoData() {
		// Replacing the content view discards the WebView layout, so the top bar and tip text are
		// looked up again in the no-data layout.
		setContentView(R.layout.comm_nodata);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_tips.setText(R.string.comm_no_netconnect);
		normalbar = (NormalTopBar) findViewById(R.id.topbar_nodata);
		normalbar.setVisibility(View.VISIBLE);
		normalbar.setTile(R.string.app_secret);
		// The new top bar has no back listener of its own, so initEvent binds one again.
		initEvent();
	}
}
