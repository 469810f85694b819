/*
 * Shows the user agreement page from the server in a WebView, with a top bar whose back button
 * closes the activity. Page events drive a progress bar. Each progress report animates the bar up
 * from its current value. The first report of 100 fades the bar out while filling it, then hides
 * and resets it so the next page start can show it again. A main-frame load error, or an
 * error-looking page title below API 23, replaces the whole layout with a no-network view through
 * bindNoData.
 */
package com.seldeto.medicalcare.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.ResolutionMatchUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;

/**
 * 用户协议
 */
public class Agreement_DitalActivity extends BaseActivity {

	private WebView vebView;
	private 	String url;
	private NormalTopBar normalbar;
	private TextView tv_tips;//网络视图中文本框
	private ProgressBar mProgressBar;
	/**
	 * Progress read from the bar just before each animation and used as that animation's start
	 * value, so the bar moves on from where it is.
	 */
	private int currentProgress;
	/**
	 * Set when the fade-out starts and cleared in its end listener, so repeated 100% reports do
	 * not start a second fade while one runs; while it is set, such reports take the normal
	 * progress-animation branch instead.
	 */
	private boolean isAnimStart = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_agreement_dital);
		initView();
		// initView must run first, because initEvent attaches the back listener to the top bar
		// that initView looks up.
		initEvent();
	}

	private void initEvent() {
		normalbar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		normalbar = (NormalTopBar) findViewById(R.id.topbar_me_agree);
		normalbar.setTile(R.string.app_agree);
		vebView = (WebView) findViewById(R.id.tx_agree);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

		vebView.getSettings().setJavaScriptEnabled(true);
        vebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        vebView.getSettings().setUseWideViewPort(true);
		// 解决5.0以上https,http混合问题
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			vebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// 是否阻止网络图像
		vebView.getSettings().setBlockNetworkImage(false);
		// The initial zoom comes from the screen size in pixels through ResolutionMatchUtils, and
		// it is set before loadUrl.
		vebView.setInitialScale(ResolutionMatchUtils.getWebviewSize(width, height));
		vebView.loadUrl(UrlManager.INTRODUCE_ARTICLE + "app008");
		vebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView not to navigate to the requested address, so
				// links tapped inside the page are not followed.
				return true;
			}
			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				super.onReceivedHttpError(view, request, errorResponse);
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书无效时不继续加载
				handler.cancel();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each page start makes the bar visible and opaque again, undoing the GONE state
				// and zero alpha left by a finished fade.
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setAlpha(1f);
			}
			
			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
			}
			
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
                // Only a failure of the page itself switches to the error view; a failing image or
                // script inside it does not. This request-based callback is delivered from API 23,
                // which is why older versions use the title check below.
                if (request.isForMainFrame()) {
                    bindNoData();
                }
			}
		});
		vebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Below API 23 failures are recognised from the page title instead, by matching
                // status codes, the word Error or two localized strings.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains(getResources().getText(R.string.comm_notfind).toString())
                            || title.contains(getResources().getText(R.string.comm_notopen).toString())) {
                        view.loadUrl("about:blank");// 避免出现默认的错误界面
                        bindNoData();
                    }
                }
            }
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Captured before the branch so either animation starts from the bar's current
				// value.
				currentProgress = mProgressBar.getProgress();
				if (newProgress >= 100 && !isAnimStart) {
					// 防止调用多次动画
					isAnimStart = true;
					// Forces the bar to full before the fade, so the fade's fill step starts with
					// no offset left (100 - 100 = 0).
					mProgressBar.setProgress(newProgress);
					// 开启属性动画让进度条平滑消失
					startDismissAnimation(mProgressBar.getProgress());
				} else {
					// 开启属性动画让进度条平滑递增
					startProgressAnimation(newProgress);
				}
			}
        });
	}


	

	/**无网络时，调到此页面
	 * 
	 */
    private void bindNoData(){
        // Replaces the whole content view, so the top bar and its back listener must be looked up
        // and attached again; the earlier references belong to the discarded layout.
        setContentView(R.layout.comm_nodata);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_tips.setText(R.string.comm_no_netconnect);
        normalbar = (NormalTopBar) findViewById(R.id.topbar_nodata);
        normalbar.setVisibility(View.VISIBLE);
        normalbar.setTile(R.string.app_agree);
        initEvent();
    }
   
    /**
	 * 进度条动画效果
	 */
	private void startProgressAnimation(int newProgress) {
		// Animates the progress property from currentProgress to the new value over 300 ms with
		// deceleration; for example, a report of 70 while the bar shows 30 slides it from 30 to
		// 70.
		ObjectAnimator animator = ObjectAnimator.ofInt(mProgressBar, "progress", currentProgress, newProgress);
		animator.setDuration(300);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}

	/**
	 * progressBar递减动画
	 */
	private void startDismissAnimation(final int progress) {
		ValueAnimator anim = ObjectAnimator.ofFloat(mProgressBar, "alpha", 1.0f, 0.0f);
		anim.setDuration(1500);  // 动画时长
		anim.setInterpolator(new DecelerateInterpolator());     // 减速
		// 关键, 添加动画进度监听器
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float fraction = valueAnimator.getAnimatedFraction();      // 0.0f ~ 1.0f
				// Fills the bar toward 100 in step with the fade: with a start progress of 60 at
				// fraction 0.5 the bar shows 60 + 40 * 0.5 = 80.
				int offset = 100 - progress;
				mProgressBar.setProgress((int) (progress + offset * fraction));
			}
		});

		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Reset and hide the bar once it has faded, and clear the flag so the next page
				// load can fade it again.
				mProgressBar.setProgress(0);
				mProgressBar.setVisibility(View.GONE);
				isAnimStart = false;
			}
		});
		anim.start();
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar home button closes the screen, the same as the top bar's back button.
		if (item.getItemId() == android.R.id.home) {
            finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	
		
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {//同返回键的操作
        	// Back first steps back through the WebView's history; only when there is none does it
        	// fall through to the activity's default back handling.
        	if (vebView.canGoBack()) {
				vebView.goBack();//存在历史记录        
				return true;
			} 
        }  
        return super.onKeyDown(keyCode, event);  
    }  
}
