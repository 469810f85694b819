/*
 * Shows the attachment page for the id passed in the arguments inside a WebView with JavaScript
 * enabled. initView installs a WebViewClient that opens each followed link in the same WebView.
 * When an id is present, initView then loads UrlManager.find_AttachmentList with the id appended.
 */
package com.seldeto.medicalcare.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.domain.SysAttachment;
import com.seldeto.medicalcare.utils.UrlManager;

import java.io.File;
import java.util.List;

public class FlvDocFra extends BaseFragment implements View.OnClickListener {

    private View view;
    private String id;
    private List<SysAttachment> sysAttachmentList;
    private String strDoc,strPpt;
    private String url;
    private File filePath,fileDoc,filePpt,downfile;
    private TextView tx_name,tx_url;
    private LinearLayout lin_tx_name;
    private LinearLayout lin_tx_ppt;
    private WebView wv_mycorpus;
    private ImageView img_doc;
    private ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fra_flv_doc,null);
        Bundle arguments = getArguments();
        if(arguments != null){
            id = arguments.getString("id");
        }
        return view;
    }

    @Override
    protected void initView() {
        wv_mycorpus = (WebView) view.findViewById(R.id.wv_mycorpus);
        wv_mycorpus.getSettings().setJavaScriptEnabled(true);
        wv_mycorpus.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing the URL to another app.
                wv_mycorpus.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        // Without an id nothing is loaded and the WebView stays blank.
        if(id != null) {
            wv_mycorpus.loadUrl(UrlManager.find_AttachmentList + id);
        }
    }

    @Override
    protected void setUpView() {

    }

    @Override
    public void onClick(View v) {
    }
}
