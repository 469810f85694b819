/*
 * Shows a registration web page for one of several hospital and doctor entries, which arrive as a
 * JSON array string in the "response" intent extra. onCreate parses that array into
 * mofantasySimples, configures the WebView, then loads the page for the entry at index. The same
 * index is read by the register button handler and set by the picker in changeHospital. The back
 * key walks web history before leaving, and onDestroy empties and detaches the WebView before
 * destroying it.
 */
package com.seldeto.medicalcare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.mofantasy.MofantasySimple;
import com.seldeto.medicalcare.utils.UrlManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeWorkLogTreatmentActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	/**
	 * Position in mofantasySimples of the entry whose page and register data are in use; only the
	 * picker in changeHospital changes it.
	 */
	private int index=0;
	private MofantasySimple[] mofantasySimples;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_worklog_treatment);
		String response=getIntent().getStringExtra("response");
		initialHospital(response);
		initialWebView();
		findViewById(R.id.iv_me_workLog_treatment).setOnClickListener(this);
		// initialHospital has to run before setPage, which reads mofantasySimples[index]. Index
		// starts at 0, so the first entry is shown first. A reply that is no list, or an empty one,
		// closes the screen with the error.
		if (mofantasySimples == null || mofantasySimples.length == 0) {
			Toast.makeText(this, "获取医院列表失败", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setPage(mofantasySimples[index]);
	}

	private void initialWebView() {
		webView=(WebView) findViewById(R.id.twv_me_worklog_treatment);
		webView.getSettings().setCacheMode(1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String s) {
				view.loadUrl(s);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView webView, String content) {
			}
		});
	}
	/**
	 * Each array element needs a "data" field whose value is a JSON object encoded as a string, so
	 * it is parsed a second time before its fields are read; getString throws on a missing key,
	 * which lands in the catch. Every entry gets the same avatar, the current user's from
	 * HtkHelper, not one from the reply.
	 */
	private void initialHospital(String response){
		try {
			JSONArray array=new JSONArray(response);
			mofantasySimples=new MofantasySimple[array.length()];
			for(int i=0;i<array.length();i++){
				JSONObject obj=new JSONObject(array.getJSONObject(i).getString("data"));
				MofantasySimple simple=new MofantasySimple();
				simple.setHospitalId(obj.getString("hospitalid"));
				simple.setHospitalName(obj.getString("syshospitalname"));
				simple.setDivisionId(obj.getString("divisionid"));
				simple.setDivisionName(obj.getString("sysdivisionname"));
				simple.setDoctorId(obj.getString("doctorid"));
				simple.setDoctorName(obj.getString("truename"));
				simple.setDoctorAvatar(HtkHelper.getInstance().getCurrentUserInfo().getShrinkavatar());
				mofantasySimples[i]=simple;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse failure, even after some entries were filled, discards the whole list, so
			// onCreate sees null rather than a partly filled array.
			mofantasySimples = null;
		}
	}

	private void setPage(MofantasySimple simple) {
		// Only the doctor and division names pass through Uri.encode; the three ids are appended
		// as they are. For example, a division name "A B" becomes "A%20B" in the query.
		String url=UrlManager.RTK_HTTP+"page/register.html?doctorid="+simple.getDoctorId()+"&clinicid="+simple.getHospitalId()
				+"&doctorname="+Uri.encode(simple.getDoctorName())+"&divisionname="+Uri.encode(simple.getDivisionName())+"&divisionid="+simple.getDivisionId();
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_me_workLog_treatment:
				Intent intent = new Intent();
				// All extras come from the entry at index, the same one whose page was loaded; the
				// avatar goes out under the key "imgurl".
				intent.putExtra("clinicid", mofantasySimples[index].getHospitalId());
				intent.putExtra("doctorid", mofantasySimples[index].getDoctorId());
				intent.putExtra("divisionname", mofantasySimples[index].getDivisionName());
				intent.putExtra("doctorname", mofantasySimples[index].getDoctorName());
				intent.putExtra("imgurl", mofantasySimples[index].getDoctorAvatar());
				intent.setClass(getBaseContext(), RegisterOnLineActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void changeHospital() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		// Names are copied in array order, so the dialog's position which maps straight back to an
		// index into mofantasySimples, and the current index starts checked.
		String[] hospitalNames=new String[mofantasySimples.length];
		int i;
		for( i=0;i< mofantasySimples.length;i++){
			hospitalNames[i]= mofantasySimples[i].getHospitalName();
		}
		builder.setTitle("选择切换的医院")
				.setSingleChoiceItems(hospitalNames, index, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						index=which;
						webView.clearHistory();
						Toast.makeText(getBaseContext(), "切换为："+mofantasySimples[which].getHospitalName(),
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// Back first steps through pages opened in the WebView; the default handling runs only
			// when no history is left.
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {		
	    if (webView != null) {
	        webView.clearCache(true);
	        // Loading empty content, then removing the view from its parent before destroy(),
	        // leaves the view tree with no reference to it; nulling the field makes a second pass
	        // skip the block.
	        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
	        webView.clearHistory();

	        ((ViewGroup) webView.getParent()).removeView(webView);
	        webView.destroy();
	        webView = null;
	    }
		super.onDestroy();
	}

}
