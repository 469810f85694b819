/*
 * Screen for adding or editing one practice place, a hospital plus a division, of the current
 * doctor. The intent extra "type" picks the mode: 1 adds, 2 preloads an existing entry for
 * editing. Hospital and division are chosen in All_ListViewActivity through activity results that
 * fill hospitalID and divID. Saving first fetches a token asynchronously. Its callback posts a
 * Handler message whose what code selects insert (0) or update (1). On success the saved record
 * goes back as JSON in the "list" extra with RESULT_OK.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocPracticeplaceCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class AddWorkExceptionActivity extends BaseActivity implements android.view.View.OnClickListener {
    private NormalTopBar normalTopBar;
    /**
     * Row index of the edited entry, read from "pos" in edit mode and returned as "position" after
     * an update.
     */
    int postion = 0;
    /**
     * Mode from the intent. Only 1 takes the add path; every other value, including a missing
     * extra read as 0, saves through update.
     */
    private int type = 0;
    private RelativeLayout btn_div;
    private TextView jobview;
    private RelativeLayout btn_hospital;
    private TextView hospital;
    /**
     * Hospital and division ids sent to the server, set from the intent in edit mode or from
     * picker results.
     */
    private String hospitalID;
    private String divID;
    private String hospitalName;
    private ProgressDialogUtils progress;
    /**
     * Server id of the record being edited. It is set only in edit mode and sent as "id" by
     * upDateDoctorPlace.
     */
    private String itemId;

    /**
     * Created with the no-arg constructor during activity construction, so it runs on the main
     * thread's looper. It maps what 0 to addDoctorPlace and 1 to upDateDoctorPlace, each with the
     * token from the message bundle.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    String token = msg.getData().getString("token");
                    addDoctorPlace(token);
                    break;
                case 1:
                    String mToken = msg.getData().getString("token");
                    upDateDoctorPlace(mToken);
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_workexp);
        progress = new ProgressDialogUtils(this);
        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_add_workexp);
        normalTopBar.setTile(R.string.work_exception);
        // getExtras() must be non-null, so callers always have to pass extras.
        type = getIntent().getExtras().getInt("type");
        initEvent();
        // initView must run before the type 2 block, which writes into hospital and jobview;
        // initEvent only reads those views later, on click.
        initView();
        if (type == 2) {
            postion = getIntent().getExtras().getInt("pos");
            hospitalID = getIntent().getStringExtra("id");
            divID = getIntent().getStringExtra("divid");
            // Edit mode fills the labels and ids from the entry passed in, so the save check below
            // does not apply to it.
            hospital.setText(getIntent().getStringExtra("hospital"));
            jobview.setText(getIntent().getStringExtra("div"));
            itemId = getIntent().getStringExtra("itemID");
        }
    }

    private void initView() {
        btn_div = (RelativeLayout) findViewById(R.id.me_job_div);
        btn_div.setOnClickListener(this);
        jobview = (TextView) findViewById(R.id.me_details_job_divshow);
        btn_hospital = (RelativeLayout) findViewById(R.id.me_job_hospital);
        btn_hospital.setOnClickListener(this);
        hospital = (TextView) findViewById(R.id.me_details_job_hospitalshow);
    }

    private void initEvent() {
        normalTopBar.setOnBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        normalTopBar.setSendVisibility(true);
        normalTopBar.setSendName(R.string.comm_save);
        normalTopBar.setOnSendListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adding needs both labels to differ from the "not set" placeholder text. If
                // either still shows it, a toast asks for all fields and no request is sent.
                if (type == 1) {
                    if (!hospital.getText().equals(getString(R.string.fra_me_job_noset)) &&
                            !jobview.getText().equals(getString(R.string.fra_me_job_noset))) {
                        progress.show(getString(R.string.comm_loading));
                        findToken(0);
                    } else {
                        ToastUtil.show(AddWorkExceptionActivity.this, getString(R.string.fra_me_job_setall));
                    }
                } else {
                    // Edit mode saves without checking, relying on the preloaded values.
                    progress.show(getString(R.string.comm_loading));
                    findToken(1);
                }

            }
        });
    }

    /**
     * Sends the record id, the chosen hospital and division, an empty placename and the token to
     * the update endpoint.
     */
    protected void upDateDoctorPlace(String token) {
        RequestParams rp = new RequestParams();
        rp.put("id", itemId);
        rp.put("hospitalid", hospitalID);
        rp.put("divisionid", divID);
        rp.put("placename", "");
        rp.put("token", token);
        GetDataFromServer gds = new GetDataFromServer();
        ObjectCallBack<DocPracticeplaceCustom> asyncCallBack = new ObjectCallBack<DocPracticeplaceCustom>() {
            @Override
            public void onSuccessMsg(String msg) {
                Log.d("上传成功信息：", msg);
            }

            @Override
            public void onSuccess(List<DocPracticeplaceCustom> t) {
            }

            // Returns the updated record plus its position so the caller can replace that row,
            // then closes the screen.
            @Override
            public void onSuccess(DocPracticeplaceCustom t) {
                progress.dismiss();
                Intent data = new Intent();
                Gson gson = new Gson();
                // The explicit TypeToken makes Gson serialise t as DocPracticeplaceCustom.
                Type type = new TypeToken<DocPracticeplaceCustom>() {
                }.getType();
                data.putExtra("list", gson.toJson(t, type));
                data.putExtra("position", postion);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(int error, String msg) {
                Log.d("修改医生信息错误信息：", msg);
                ToastUtil.show(AddWorkExceptionActivity.this, msg);
                progress.dismiss();
            }
        };
        gds.postData(rp, UrlManager.UPDATE_DOCPRACTICEPLACE, asyncCallBack);
    }

    /**
     * Inserts a new practice place for the logged-in doctor with isselfwork fixed at 0; no record
     * id is sent.
     */
    protected void addDoctorPlace(String token) {
        RequestParams rp = new RequestParams();
        rp.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
        rp.put("hospitalid", hospitalID);
        rp.put("divisionid", divID);
        rp.put("token", token);
        rp.put("isselfwork", 0);
        GetDataFromServer gds = new GetDataFromServer();
        ObjectCallBack<DocPracticeplaceCustom> asyncCallBack = new ObjectCallBack<DocPracticeplaceCustom>() {
            @Override
            public void onSuccessMsg(String msg) {
                Log.d("上传成功信息：", msg);
            }

            @Override
            public void onSuccess(List<DocPracticeplaceCustom> t) {
            }

            // Returns the created record as JSON with no position, since it has no row yet.
            @Override
            public void onSuccess(DocPracticeplaceCustom t) {
                progress.dismiss();
                Intent data = new Intent();
                Gson gson = new Gson();
                Type type = new TypeToken<DocPracticeplaceCustom>() {
                }.getType();
                data.putExtra("list", gson.toJson(t, type));
                setResult(RESULT_OK, data);
                finish();
            }

            // Server errors keep the screen open and show the server message so the user can
            // retry.
            @Override
            public void onError(int error, String msg) {
                Log.d("上传医生信息错误信息：", msg);
                ToastUtil.show(AddWorkExceptionActivity.this, msg);
                progress.dismiss();
            }
        };
        gds.postData(rp, UrlManager.INSERT_DOCPRACTICEPLACE, asyncCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The division list depends on a hospital, so it opens only after a hospital id is
            // set. It uses list type 2 and request code 1.
            case R.id.me_job_div:
                if (hospitalID != null && !hospitalID.isEmpty()) {
                    Intent data = new Intent(this, All_ListViewActivity.class);
                    data.putExtra("type", 2);
                    data.putExtra("hospitalid", hospitalID);
                    startActivityForResult(data, 1);
                } else {
                    ToastUtil.show(this, R.string.select_hospital);
                }
                break;
            case R.id.me_job_hospital:
                // Hospital picker uses list type 4 with address 2, under request code 2; its
                // result can also carry a division.
                Intent intent = new Intent(this, All_ListViewActivity.class).putExtra("type", 4).putExtra("address", 2);
                startActivityForResult(intent, 2);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Cancelled results skip all updates. Within a result, any empty extra leaves the
                // previous id or label unchanged.
                if (resultCode == RESULT_OK) {
                    if (!TextUtils.isEmpty(data.getStringExtra("divname"))) {
                        jobview.setText(data.getStringExtra("divname"));
                    }
                    if (!TextUtils.isEmpty(data.getStringExtra("divid"))) {
                        divID = data.getStringExtra("divid");
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // A new hospital id does not clear the old divID. If the result has no
                    // "divid", the earlier division stays selected.
                    if (!TextUtils.isEmpty(data.getStringExtra("hospitalid"))) {
                        hospitalID = data.getStringExtra("hospitalid");
                    }
                    if (!TextUtils.isEmpty(data.getStringExtra("divid"))) {
                        divID = data.getStringExtra("divid");
                    }
                    if (!TextUtils.isEmpty(data.getStringExtra("divname"))) {
                        jobview.setText(data.getStringExtra("divname"));
                    }
                    if (!TextUtils.isEmpty(data.getStringExtra("hospitalname"))) {
                        hospitalName = data.getStringExtra("hospitalname");
                        hospital.setText(hospitalName);
                    }
                }
                break;

        }
    }

    /**
     * optType becomes the message's what code, 0 for add and 1 for update. Posting through
     * mHandler starts the server request on the main thread whatever thread the token callback
     * uses.
     */
    private void findToken(final int optType) {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo mTokenInfo) {
                Message msg = new Message();
                msg.what = optType;
                // Message.getData() creates an empty Bundle when none exists, so putString is safe
                // on a new Message.
                msg.getData().putString("token", mTokenInfo.getToken());
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(String error) {
                progress.dismiss();
            }

            @Override
            public void onError(int type, String msg) {
                progress.dismiss();
            }
        });
    }
}
