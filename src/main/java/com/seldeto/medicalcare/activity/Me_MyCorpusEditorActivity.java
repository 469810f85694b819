/*
 * Shows one fixed web page (INTRODUCE_ARTICLE plus "app005") in a WebView for publishing an
 * article, with a progress dialog that stays up until the page finishes. A main-frame load error,
 * or on API levels below 23 an error-like page title, replaces the whole layout with a no-data
 * screen through bindNoData. A top-bar menu opens the same address in an external app. The
 * activity finishes itself in onStop, so leaving it closes it.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ResolutionMatchUtils;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PopMenu;

/**
 * 资料库编辑展示
 */
public class Me_MyCorpusEditorActivity extends BaseActivity{
    private NormalTopBar normalTopBar;//顶部bar
    private ProgressDialogUtils progress;//正在加载
    private WebView vebView;//用于显示文章详情
    private TextView tv_tips;//加载失败
    private PopMenu popMenu;//右上角弹出窗口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_me_mycorpus_editor);
        progress=new ProgressDialogUtils(this);
        normalTopBar=(NormalTopBar)findViewById(R.id.topbar_mycorpus);
        normalTopBar.setTile(R.string.healthy_send);//发表论文
        initEvent();
        // Shown before initView starts loading; only onPageFinished dismisses it.
        progress.show(getString(R.string.comm_loading));
        initView();
    }

    private void initView() {
        vebView=(WebView)findViewById(R.id.wv_mycorpus);
        vebView.getSettings().setJavaScriptEnabled(true);
        vebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局算法
        vebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        // setMixedContentMode exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            vebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        Display display = getWindowManager().getDefaultDisplay();
        // Screen width and height in pixels feed ResolutionMatchUtils to pick the initial zoom.
        int widthPixels = display.getWidth();
        int heightPixels = display.getHeight();
        vebView.getSettings().setBlockNetworkImage(false);//是否显示网络图像
        vebView.setInitialScale(ResolutionMatchUtils.getWebviewSize(widthPixels,heightPixels));//设置默认缩放
        vebView.loadUrl(UrlManager.INTRODUCE_ARTICLE + "app005");//加载url

        vebView.setWebViewClient(new WebViewClient() {//重新WebViewClient的方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page is loaded into this same WebView; returning
                // true stops the default handling.
                vebView.loadUrl(url);
                return true;//链接在当前WebView中打开
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.dismiss();//结束加载
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself swaps in the no-data screen; failed images or
                // scripts are ignored.
                if (request.isForMainFrame()) {
                    bindNoData();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书错误时停止加载
                handler.cancel();
            }
        });

        vebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The request-based onReceivedError is not delivered below API 23, so on those
                // devices an error is detected by the page title containing an error code, "Error"
                // or one of two localized messages.
                if (Build.VERSION.SDK_INT < 23 && (title.contains("404") || title.contains("500")
                        || title.contains("Error") || title.contains(getResources().getText(R.string.comm_notfind).toString())
                        || title.contains(getResources().getText(R.string.comm_notopen).toString()))) {
                    view.loadUrl("about:blank"); // 避免出现默认的错误界面
                    bindNoData();
                }
            }
        });
    }

    //加载失败
    private void bindNoData() {
        // Replacing the content view discards the WebView layout, so the top bar is looked up
        // again in the new layout and its back listener re-attached.
        setContentView(R.layout.comm_nodata);
        tv_tips = (TextView)findViewById(R.id.tv_tips);//提示框
        tv_tips.setText(R.string.comm_no_netconnect);
        normalTopBar = (NormalTopBar)findViewById(R.id.topbar_nodata);
        normalTopBar.setVisibility(View.VISIBLE);
        normalTopBar.setTile(R.string.healthy_send);
        normalTopBarEvent();
    }

    @Override
    protected void onStop() {
        // Finishing in onStop means that after the menu opens the external app, returning finds
        // this screen closed.
        finish();
        super.onStop();
    }

    private void initEvent() {
        normalTopBarEvent();
        // One menu item is added, so the click listener only needs position 0.
        popMenu = new PopMenu(this,3);
        popMenu.addItem(getString(R.string.me_open_croups_fromweb), 1);
        popMenu.setOnItemClickListener(popmenuItemClickListener);//弹窗跳转到网络编辑
        normalTopBar.setImgRightVisibility(true);
        normalTopBar.setImgRightResource(R.drawable.more);
        normalTopBar.setOnClickRightImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popMenu.showAsDropDown(view);
            }
        });
    }

    private void normalTopBarEvent() {
        normalTopBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 切换菜单
     */
    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Position 0 opens the same article address with ACTION_VIEW in whichever app handles
            // it.
            switch (position) {
                case 0:
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(UrlManager.INTRODUCE_ARTICLE + "app005");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
            }
            // The menu is dismissed after any item click, not only handled ones.
            popMenu.dismiss();
        }
    };
}
