/*
 * Drives a form that creates a new live broadcast or edits an existing one, then submits it as a
 * multipart upload with a cover image and optional attachment files. Each server call first
 * fetches a token through findToken, which posts a handler message with code 5 to 8; the handler
 * then runs getDate, getSingleFlv, updateLive or upload with that token. Form state lives in
 * string fields that dialogs, toggles and onActivityResult fill in and that updateLive and upload
 * read. A SurfaceView shows a camera preview sized by getOptimalPreviewSize, initCamera and
 * onLayout. After a successful create, handler message 0 passes the push address and form values
 * to FlvAnchorActivity.startLive.
 */
package com.seldeto.medicalcare.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.PermissionActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.DocSqcCustom;
import com.seldeto.medicalcare.domain.FlvSpreadCustom;
import com.seldeto.medicalcare.domain.FlvSpreadMemberCustom;
import com.seldeto.medicalcare.domain.SysAttachment;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.service.PermissionListener;
import com.seldeto.medicalcare.utils.BitmapCompressUtils;
import com.seldeto.medicalcare.utils.BitmapUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.DialogUtils;
import com.seldeto.medicalcare.utils.FileUploadUtils;
import com.seldeto.medicalcare.utils.FileUploadUtils.upLoadCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UUIDBuild;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 新建直播
 *
 */
public class FlvCreateActivity extends PermissionActivity implements OnClickListener, OnDateSetListener {

    /**
     * Clickable form rows. initView binds each one and makes this activity its click listener; the
     * one exception is rel_time, which gets no listener in edit mode.
     */
    private RelativeLayout rel_title, rel_time, rel_open_all, rel_text, rel_make_maneys, rel_text_about, rel_make_rec,
            rel_password, rel_live_kind, rel_recommend, rel_sur, rel_station;

    /**
     * lin_set_money is shown when feetype becomes "1" and hidden when it becomes "0". lin_poin is
     * shown when objecttype becomes "4" and hidden for the other audience codes.
     */
    private LinearLayout lin_set_money, lin_poin;

    /**
     * Labels that show each row's current value. The text of tx_time also decides the play date,
     * because upload and handler message 0 compare it with R.string.rightnot_live.
     */
    private TextView te_img, tx_pare_way, tx_time, tx_people, tx_title, tx_text, tx_text_about, tx_someone_name,
            tx_money, tx_live_password, tx_kind, tx_recommend, tx_live_rec, tx_live_station;

    private DatePicker datePicker;
    private TimePicker timePicker;

    /**
     * flvid is the live id from the intent extra "id" in edit mode. pathImage is the local cover
     * file path. dataId is the category id. ids is the comma-joined member list that updateLive
     * and upload rebuild and that message 0 forwards. filePath is set by getImgPath.
     */
    private String title, time, pathImage, flvid, ids = "", dataId, filePath;

    /**
     * calen is taken in onCreate and replaced by a fresh instance in showTimePicker, so the time
     * picker's minute starts at the current minute.
     */
    private Calendar calen;

    /**
     * month holds Calendar.MONTH + 1, so it is 1-based. showDatedialog reads
     * calen.get(Calendar.MONTH) instead, because DatePickerDialog takes a 0-based month.
     */
    private int year, month, day, hour, minute;

    /**
     * Audience labels. For non-patients, the list index equals the objecttype code 0 to 4. For
     * patients there are two entries, and showListDialog maps index 0 to "0" and index 1 to "4".
     */
    private String[] people;

    /**
     * Fee labels built in onCreate; showListDialog uses the chosen index as feetype.
     */
    private String[] feeOptions;

    /**
     * Parses the "date time" string that showDatedialog and showTimePicker assemble, so that the
     * chosen moment can be compared with the current time.
     */
    private SimpleDateFormat format;

    /**
     * Five-row audience dialog from showAllDialog. It is kept in a field so that the onClick cases
     * for its rows can dismiss it.
     */
    private Dialog audienceDialog;

    /**
     * Form values, all sent as strings. The defaults are objecttype "0" (common users), feetype
     * "0" (free), recordtype "1" (matches the model_open_rec label), live_state "0" (matches
     * model_open_state) and recommend "1" (shown as comm_yes). An empty psw or money means the
     * value is not set. data holds the date part built by showDatedialog.
     */
    private String data, intro = "", objecttype = "0", feetype = "0", recordtype = "1", live_state = "0",
            recommend = "1", psw = "", money = "";

    /**
     * Camera capture file name with a leading slash. It is set before the camera intent starts and
     * read again for request 1 to rebuild the full path under the external storage root.
     */
    private String imgID;

    /**
     * isPass starts true and is changed only by iniIsPass and getDate. Both run only for users
     * whose type is 1, so for other users the certification check at create time always succeeds.
     */
    private boolean isEdit, isPass = true;

    /**
     * User ids of the chosen viewers when objecttype is "4". It is filled by the request 5 result
     * or by initNewView, and joined into memberids on submit.
     */
    private List<String> stringList = new ArrayList<>();

    /**
     * Loading dialog. It is shown before token and network work and dismissed in the callbacks of
     * those calls.
     */
    private ProgressDialogUtils progress;

    private NormalTopBar topbar_me_collect;

    // 上传直播封面图
    private ImageView id_clipImageLayout;
    /**
     * Camera preview surface. Its holder callback opens the camera once the surface exists.
     */
    private SurfaceView img_log;

    // 相机
    private SurfaceHolder surfaceholder;
    /**
     * camera is opened after the camera permission is granted. mPreviewSize is the last size
     * chosen by getOptimalPreviewSize, which onLayout reads. isPreview turns true when the preview
     * starts, and surfaceDestroyed releases the camera only while it is true.
     */
    private Camera camera;
    private Camera.Size mPreviewSize;
    private boolean isPreview;

    /**
     * Record loaded by getSingleFlv in edit mode.
     */
    private FlvSpreadCustom flvSpreadCustom;
    /**
     * Date-and-time wheel picker built by initDate and opened from the rel_time row.
     */
    private TimePickerDialog timePickerDialog = null;

    /**
     * Formatted from the date field in upload when the time row still shows rightnot_live. Message
     * 0 reads it under the same check, so the server request and the anchor screen get the same
     * value.
     */
    private String timeNow;
    /**
     * Created once, when the activity object is constructed. timeNow therefore holds that moment,
     * not the moment upload runs.
     */
    Date date = new Date();

    /**
     * Created with the thread of the activity's construction, so messages run on the main thread.
     * Upload callbacks post here before touching views. Code 0 starts the live, 1 to 4 only show
     * toasts, and 5 to 8 run token-driven calls with the bundle from findToken.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                // msg.obj is the push address that upload read from the create response.
                String flvadd = (String) msg.obj;
                Bundle data = new Bundle();
                data.putString("title", title);

                // 选择立即直播时 直播时间为当前时间
                if (tx_time.getText().toString().equals(getString(R.string.rightnot_live))) {
                    data.putString("playdate", timeNow);
                } else {
                    data.putString("playdate", tx_time.getText().toString());
                }

                // ids is rebuilt by upload only for objecttype "4" with at least one member;
                // otherwise it keeps its earlier value, which is "" unless set before.
                data.putString("memberids", ids);
                data.putString("objecttype", objecttype);
                data.putString("feetype", feetype);
                data.putString("free", money);
                data.putString("pwd", psw);
                // id is the field that upload's callback sets just before it sends this message.
                data.putString("id", id);
                data.putString("isrecommend", recommend);
                data.putString("flvcategoryid", dataId);
                data.putString("intro", intro);
                // finish right after starting the anchor screen removes the form from the back
                // stack, so back from the live does not return here.
                FlvAnchorActivity.startLive(FlvCreateActivity.this, flvadd, data);
                finish();

            }

            // Codes 1 to 4 are toasts. 1 is a failed create or save, 2 a failed attachment upload,
            // 3 a successful attachment upload, and 4 a successful save in edit mode.
            if (msg.what == 1) {
                ToastUtil.show(FlvCreateActivity.this, R.string.comm_fail);
            }
            if (msg.what == 2) {
                ToastUtil.show(FlvCreateActivity.this, R.string.topic_send_error);
            }
            if (msg.what == 3) {
                ToastUtil.show(FlvCreateActivity.this, R.string.upload_succeed);
            }
            if (msg.what == 4) {
                ToastUtil.show(FlvCreateActivity.this, R.string.comm_success);
            }

            // Codes 5 to 8 read the "token" and "flvid" strings that findToken put into the
            // message bundle.
            if (msg.what == 5) {
                getDate(msg.getData().getString("token"));
            }
            if (msg.what == 6) {
                getSingleFlv(msg.getData().getString("flvid"), msg.getData().getString("token"));
            }
            if (msg.what == 7) {
                updateLive(msg.getData().getString("flvid"), msg.getData().getString("token"));
            }
            if (msg.what == 8) {
                upload(msg.getData().getString("token"));
            }
        }
    };

    private List<String> pathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_flv_create);
        // Keeps the screen on while the camera preview and the form are open.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        progress = new ProgressDialogUtils(this);

        // ===判断是编辑直播还是新建直播

        isEdit = getIntent().getBooleanExtra("isEdit", false);
        // The record is loaded, through message 6, only when isEdit is true and an id extra is
        // present.
        flvid = getIntent().getStringExtra("id");
        if (isEdit && flvid != null) {
            // findToken answers through the message queue, so getSingleFlv and initNewView run
            // after onCreate has built the views below.
            findToken(6, flvid);
        }

        if (HtkHelper.getInstance().isPatient()) {
            // Patients get two audience choices, common users and chosen people. The order must
            // match the index mapping in showListDialog.
            people = new String[]{getString(R.string.regist_common_user), getString(R.string.poin_some_people)};
        } else {
            // Index order is the objecttype code: 0 users, 1 doctors, 2 brokers, 3 everyone, 4
            // chosen people. showListDialog stores the index directly.
            people = new String[]{getString(R.string.regist_common_user), getString(R.string.regist_doctor),
                    getString(R.string.broker_objtype), getString(R.string.all_msgandpeople),
                    getString(R.string.poin_some_people)};
        }

        // Index 0 free, index 1 paid. The index becomes feetype.
        feeOptions = new String[]{getString(R.string.live_feer), getString(R.string.pay_title)};

        topbar_me_collect = (NormalTopBar) findViewById(R.id.topbar_me_collect);
        // In edit mode the send button saves and a second button opens the live. In create mode
        // only the send button exists, and it creates the live.
        topbar_me_collect.setSendVisibility(true);
        if (isEdit) {
            topbar_me_collect.setTile(R.string.me_collect_edit_video);
            topbar_me_collect.setSendName(R.string.comm_save);
            // 右侧按钮功能
            topbar_me_collect.setSecondSendVisibility(true);
            topbar_me_collect.setSecondSendName(R.string.open_live);
        } else {
            topbar_me_collect.setTile(R.string.me_collect_video);
            topbar_me_collect.setSendName(R.string.me_collect_creat_video);
        }

        // Snapshot of the current time. year, day and hour seed the system pickers in
        // showDatedialog and showTimePicker.
        calen = Calendar.getInstance();
        year = calen.get(Calendar.YEAR);
        month = calen.get(Calendar.MONTH) + 1;
        day = calen.get(Calendar.DAY_OF_MONTH);
        hour = calen.get(Calendar.HOUR_OF_DAY);
        minute = calen.get(Calendar.MINUTE);
        // Same pattern that DateUtils formatting uses elsewhere in this class, so parsed and
        // formatted play dates match.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // initView reads isEdit to hide the preview and skip the time listener, so isEdit must be
        // set before this call.
        initView();
        initEvent();
        
        //*****同步一次用户认证状态*****
        
        if (HtkHelper.getInstance().getCurrentUserInfo().getType() == 1) {
            // With no cached status, the server is asked through message 5. Otherwise the cached
            // code is interpreted by iniIsPass.
            if (TextUtils.isEmpty(HtkHelper.getInstance().getCurrentUserIds()))
                findToken(5, null);
            else {
                String ids = HtkHelper.getInstance().getCurrentUserIds();
                iniIsPass(ids);
            }
        }

    }

    /**
     * 根据传递的ids确定是否通过认证
     */
    private void iniIsPass(String ids) {
        // Codes are the ones getDate caches: "0" and "2" block, "1" allows. Any other value,
        // including "3", which getDate also caches, triggers a new server lookup. A cached "3"
        // therefore goes to findToken(5), then getDate, which stores "3" again, so the lookup
        // repeats on every open.
        if (ids.equals("0")) {
            isPass = false;
        } else if (ids.equals("1")) {
            isPass = true;
        } else if (ids.equals("2")) {
            isPass = false;
        } else {
            findToken(5, null);
        }
    }

    /**
     * 根据token请求数据是否通过认证
     */
    private void getDate(String token) {
        // Looks up the current user's certification record by user id. Codes 0 to 3 set isPass and
        // cache the code; other codes leave both unchanged.
        RequestParams params = new RequestParams();
        params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", token);
        new GetDataFromServer().getSingle(params, UrlManager.FIND_DOCSQCCUSTOM_BY_DOCTORID, new ObjectCallBack<DocSqcCustom>() {

            @Override
            public void onSuccess(DocSqcCustom dta) {
                switch (dta.getIspass()) {
                    case 0:
                        isPass = false;
                        HtkHelper.getInstance().setCurrentUserIds("0");
                        break;
                    case 1:
                        isPass = true;
                        HtkHelper.getInstance().setCurrentUserIds("1");
                        break;
                    case 2:
                        HtkHelper.getInstance().setCurrentUserIds("2");
                        isPass = false;
                        break;
                    case 3:
                        isPass = false;
                        HtkHelper.getInstance().setCurrentUserIds("3");
                        break;
                }
            }

            @Override
            public void onSuccess(List<DocSqcCustom> listDta) {
            }

            @Override
            public void onSuccessMsg(String resultMsg) {
                // A reply with a message but no object counts as not certified and caches "0".
                isPass = false;
                HtkHelper.getInstance().setCurrentUserIds("0");
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error only a toast appears, so isPass keeps its previous value, which is true
                // at first.
                ToastUtil.show(FlvCreateActivity.this, message);
            }
        });
    }

    /**
     * 编辑状态，读取直播的内容
     */
    private void getSingleFlv(String id, String token) {
        // The loading dialog is dismissed on success and on error. Only a non-null record is
        // stored and shown.
        progress.show(R.string.comm_loading);
        RequestParams params = new RequestParams();
        params.add("id", id);
        params.add("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
        params.add("token", token);
        new GetDataFromServer().getSingle(params, UrlManager.FIND_FLVSPREADCUSTOM, new ObjectCallBack<FlvSpreadCustom>() {

            @Override
            public void onSuccess(FlvSpreadCustom dta) {
                progress.dismiss();
                if (dta != null) {
                    flvSpreadCustom = dta;
                    // Fills the form from the record. From then on, saving sends these loaded
                    // values unless the user changes them.
                    initNewView(dta);
                }
            }

            @Override
            public void onSuccess(List<FlvSpreadCustom> listDta) {
            }

            @Override
            public void onSuccessMsg(String resultMsg) {
            }

            @Override
            public void onError(int errorCode, String message) {
                progress.dismiss();
                ToastUtil.show(FlvCreateActivity.this, message);
            }
        });
    }

    private void initEvent() {

        // Back goes to FlvMyListActivity and closes this form, in both modes.
        topbar_me_collect.setOnBackListener(new OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(FlvCreateActivity.this, FlvMyListActivity.class));
                finish();
            }
        });

        // 编辑直播
        if (isEdit) {
            // In edit mode, save checks only the member list for objecttype "4" and the amount for
            // feetype "1". Title, cover and category come from the loaded record.
            topbar_me_collect.setOnSendListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (objecttype == "4" || objecttype.equals("4")) {
                        if (stringList == null || stringList.size() == 0) {
                            ToastUtil.show(FlvCreateActivity.this, R.string.live_setPeople_id);
                            return;
                        }
                    }

                    if (feetype == "1" || feetype.equals("1")) {
                        if (money == null || TextUtils.isEmpty(money)) {
                            ToastUtil.show(FlvCreateActivity.this, R.string.live_setMoney_num);
                            return;
                        }
                    }
                    if (flvid == null && TextUtils.isEmpty(flvid)) {
                        ToastUtil.show(FlvCreateActivity.this, R.string.me_Live_error);
                    } else {
                        // The id from the intent is passed through message 7 to updateLive.
                        findToken(7, flvid);
                    }
                }
            });

            topbar_me_collect.setOnSecondSendListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flvid == null && TextUtils.isEmpty(flvid)) {
                        ToastUtil.show(FlvCreateActivity.this, R.string.me_Live_error);
                    } else {
                        // The second top-bar button plays the existing live in FlvPlayActivity and
                        // closes the form.
                        startActivity(new Intent(FlvCreateActivity.this, FlvPlayActivity.class).putExtra("id",
                                flvid));
                        finish();
                    }

                }
            });

        } else {
            topbar_me_collect.setOnSendListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Create checks run in this order and stop at the first failure:
                    // certification, title, cover path, category, members for objecttype "4",
                    // amount for feetype "1".
                    if (!isPass) {
                        DialogUtils.showDialog(FlvCreateActivity.this, R.string.prompt, R.string.doc_not_pass_tip, null, false, new ValueCallBack<Boolean>() {

                            @Override
                            public void onSuccess(Boolean object) {
                                // true from the dialog callback means the user confirmed, and the
                                // certification screen opens.
                                if (object) {
                                    // 去认证页面
                                    startActivity(new Intent(FlvCreateActivity.this,
                                            Me_details_doctorIdentificationActivity.class));
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                            }

                            @Override
                            public void onError(String errorMsg) {
                            }
                        });

                    } else if (title == null) {
                        ToastUtil.show(FlvCreateActivity.this, R.string.live_dital_null);
                    } else if (pathImage == null) {
                        ToastUtil.show(FlvCreateActivity.this, R.string.live_imgpath_null);
                    } else if (dataId == null) {
                        ToastUtil.show(FlvCreateActivity.this, R.string.live_recommend);
                    } else if ((objecttype == "4" || objecttype.equals("4"))
                            && (stringList == null || stringList.size() == 0)) {
                        ToastUtil.show(FlvCreateActivity.this, R.string.live_setPeople_id);
                    } else if ((feetype == "1" || feetype.equals("1"))
                            && (money == null || TextUtils.isEmpty(money))) {
                        ToastUtil.show(FlvCreateActivity.this, R.string.live_setMoney_num);
                    } else {
                        // The loading dialog is shown before the token request. The error path of
                        // findToken or the upload callback dismisses it.
                        progress.show(R.string.comm_loading);
                        if (NetUtils.hasNetwork(FlvCreateActivity.this))
                            findToken(8, null);
                        else
                            ToastUtil.show(FlvCreateActivity.this,
                                    getString(R.string.comm_no_netconnect));
                    }
                }
            });
        }

    }

    /**
     * 编辑直播上传
     *
     * @param flvid
     * @param token
     */
    private void updateLive(String flvid, String token) {

        List<String> list = new ArrayList<String>();
        // pathImage stays null in edit mode until a new cover is picked. The loop below skips null
        // entries, so an unchanged cover sends no file.
        list.add(pathImage);

        progress.show(R.string.comm_loading);
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("title", title));
        parameters.add(new BasicNameValuePair("id", flvid));
        // "uploadimg" is sent only when a new cover path exists; otherwise the parameter is
        // present with a null value.
        if (pathImage != null && !TextUtils.isEmpty(pathImage) && pathImage != "") {
            parameters.add(new BasicNameValuePair("isFileUpload", "uploadimg"));
        } else {
            parameters.add(new BasicNameValuePair("isFileUpload", null));
        }
        // The play date is sent exactly as displayed. In edit mode initNewView filled tx_time from
        // the stored date and the row cannot be changed.
        parameters.add(new BasicNameValuePair("playdate", tx_time.getText().toString()));
        parameters.add(new BasicNameValuePair("objecttype", objecttype));
        parameters.add(new BasicNameValuePair("feetype", feetype));
        parameters.add(new BasicNameValuePair("intro", intro));
        parameters.add(new BasicNameValuePair("curuserid", HtkHelper.getInstance().getCurrentUsernID()));
        // isplay is "2" here and "1" in upload.
        parameters.add(new BasicNameValuePair("isplay", "2"));
        parameters.add(new BasicNameValuePair("isrecommend", recommend));
        parameters.add(new BasicNameValuePair("flvcategoryid", dataId));
        // status comes from live_state, which the rel_station row toggles.
        parameters.add(new BasicNameValuePair("status", live_state));
        parameters.add(new BasicNameValuePair("token", token));
        if (!TextUtils.isEmpty(psw)) {
            if (psw != "") {
                parameters.add(new BasicNameValuePair("pwd", psw));
            }
        }
        if (feetype == "1" || feetype.equals("1")) {
            parameters.add(new BasicNameValuePair("fee", money));
        }
        if (objecttype == "4" || objecttype.equals("4")) {
            if (stringList != null && stringList.size() > 0) {
                // ids is reset and then joined with a trailing comma: a stringList of [a, b] gives
                // "a,b,".
                ids = "";
                for (String id : stringList) {
                    ids = ids + id + ",";
                }
                parameters.add(new BasicNameValuePair("memberids", ids));
            }
        }
        final List<String> filesList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i) != "") {
                // Each cover path is replaced by the string BitmapCompressUtils returns for it.
                // This runs on the calling thread, before the upload thread starts.
                filesList.add(BitmapCompressUtils.uploadFileInThreadByOkHttp(this, list.get(i)));
            }
        }
        // The multipart request runs on a new thread. The callback reports through handler code 4
        // on success or 1 on failure.
        new Thread() {
            public void run() {
                new FileUploadUtils(UrlManager.UPDATE_FLVSPREAD).Upload(parameters, filesList,
                        new upLoadCallBack() {
                            @Override
                            public void onup(boolean success, JsonObject result) {
                                progress.dismiss();
                                if (success) {
                                    // Attachments picked through request 6 are uploaded after the
                                    // record saves, tied to the activity's flvid.
                                    if (pathList != null && pathList.size() > 0)
                                        addUploadFile(FlvCreateActivity.this.flvid, pathList, token);
                                    handler.sendEmptyMessage(4);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            }

                        });
            }

        }.start();
    }

    private void upload(String token) {

        List<String> list = new ArrayList<String>();
        // Create validation already required pathImage to be non-null, so this single entry always
        // names a file.
        list.add(pathImage);
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("title", title));
        parameters.add(new BasicNameValuePair("isFileUpload", "uploadimg"));
        // 选择立即直播时 直播时间为当前时间
        if (tx_time.getText().toString().equals(getString(R.string.rightnot_live))) {
            // Formats the date field, so the value is the moment the activity was built.
            timeNow = DateUtils.dateFormat(date, "yyyy-MM-dd HH:mm:ss");
            parameters.add(new BasicNameValuePair("playdate", timeNow));
        } else {
            parameters.add(new BasicNameValuePair("playdate", tx_time.getText().toString()));
        }
        parameters.add(new BasicNameValuePair("objecttype", objecttype));
        parameters.add(new BasicNameValuePair("feetype", feetype));
        parameters.add(new BasicNameValuePair("isplay", "1"));
        parameters.add(new BasicNameValuePair("curuserid", HtkHelper.getInstance().getCurrentUsernID()));
        parameters.add(new BasicNameValuePair("token", token));
        // intro and pwd are added only when non-empty. updateLive always sends intro.
        if (!TextUtils.isEmpty(intro)) {
            parameters.add(new BasicNameValuePair("intro", intro));
        }
        if (!TextUtils.isEmpty(psw)) {
            parameters.add(new BasicNameValuePair("pwd", psw));
        }
        if (feetype == "1" || feetype.equals("1")) {
            parameters.add(new BasicNameValuePair("fee", money));
        }
        if (objecttype == "4" || objecttype.equals("4")) {
            if (stringList != null && stringList.size() > 0) {
                ids = "";
                for (String id : stringList) {
                    ids = ids + id + ",";
                }
                parameters.add(new BasicNameValuePair("memberids", ids));
            }
        }

        // recordtype is sent only on create; edit mode hides the record row.
        parameters.add(new BasicNameValuePair("recordtype", recordtype));

        parameters.add(new BasicNameValuePair("isrecommend", recommend));

        parameters.add(new BasicNameValuePair("flvcategoryid", dataId));

        final List<String> filesList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            filesList.add(BitmapCompressUtils.uploadFileInThreadByOkHttp(this, list.get(i)));
        }
        new Thread() {
            public void run() {
                new FileUploadUtils(UrlManager.INSERT_FLVSPREAD).Upload(parameters, filesList,
                        new upLoadCallBack() {
                            @Override
                            public void onup(boolean success, JsonObject result) {
                                progress.dismiss();
                                if (success) {
                                    // The response JSON is mapped with Gson. Its id goes to the
                                    // field that message 0 reads, and its push address goes into
                                    // msg.obj.
                                    FlvSpreadCustom dta = new Gson().fromJson(result, FlvSpreadCustom.class);
                                    id = dta.getId();
                                    String flvadd = dta.getPushurl();
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = flvadd;
                                    // Attachments are sent with the new id before message 0 is
                                    // posted, and message 0 finishes this screen.
                                    if (pathList != null && pathList.size() > 0)
                                        addUploadFile(id, pathList, token);
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            }
                        });
            }
        }.start();
    }

    /**
     * Server id of the live created by upload. Message 0 forwards it as "id".
     */
    private String id;

    /**
     * 添加附件到接口
     */
    private void addUploadFile(String fid, List<String> list, String token) {
        List<NameValuePair> params = new ArrayList<>();
        // objectid ties every file in this request to the given live id.
        params.add(new BasicNameValuePair("objectid", fid));
        params.add(new BasicNameValuePair("isFileUpload", "uploadfile"));
        params.add(new BasicNameValuePair("token", token));
        List<String> lis = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // A substring test: ".jpg" or ".png" anywhere in the path sends the file through
            // BitmapCompressUtils first. Other files go as picked.
            if (list.get(i).contains(".jpg") || list.get(i).contains(".png")) {
                lis.add(BitmapCompressUtils.uploadFileInThreadByOkHttp(this, list.get(i)));
            } else {
                lis.add(list.get(i));
            }
        }
        FileUploadUtils util = new FileUploadUtils(UrlManager.insert_attachment);
        // The result becomes handler code 3 on success or 2 on failure; nothing else changes.
        util.Upload(params, lis, new upLoadCallBack() {

            @Override
            public void onup(boolean success, JsonObject result) {
                if (success)
                    handler.sendEmptyMessage(3);
                else
                    handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * 用读取到的直播内容初始化控件
     */

    private void initNewView(FlvSpreadCustom dta) {
        // Has an effect only in edit mode; the loaded record fills both the labels and the form
        // fields.
        if (isEdit) {
            // In edit mode the preview and the record row are hidden and the live-state row is
            // shown.
            img_log.setVisibility(View.GONE);
            rel_make_rec.setVisibility(View.GONE);
            rel_station.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().displayImage(dta.getCoverurl(), id_clipImageLayout);
            tx_title.setText(dta.getTitle());
            title = dta.getTitle();
            tx_kind.setText(dta.getFlvCategoryName());
            dataId = dta.getFlvcategoryid();
            // In edit mode the time row shows the stored play date, and rel_time has no click
            // listener. updateLive sends this text back as playdate.
            tx_time.setText(dta.getPlaydate());
            // 哪些人可见 类型(0用户 1医生 2经纪人 3所有 4某些人)

            String obj = dta.getObjecttype().toString();
            // The code is stored so that saving sends the same audience unless the user changes
            // it.
            objecttype = obj;

            if (obj.equals("0")) {
                tx_people.setText(R.string.regist_common_user);
            } else if (obj.equals("1")) {
                tx_people.setText(R.string.regist_doctor);
            } else if (obj.equals("2")) {
                tx_people.setText(R.string.broker_objtype);
            } else if (obj.equals("3")) {
                tx_people.setText(R.string.all_msgandpeople);
            } else if (obj.equals("4")) {
                tx_people.setText(R.string.poin_some_people);
                lin_poin.setVisibility(View.VISIBLE);
                List<FlvSpreadMemberCustom> list = dta.getFlvSpreadMemberList();
                String name = "";
                stringList.clear();
                // Nicknames are joined with ";" and user ids go to stringList. Members A and B
                // show "A;B;".
                for (FlvSpreadMemberCustom dto : list) {
                    name = name + dto.getMemberNickName() + ";";
                    stringList.add(dto.getUserid());
                }
                tx_someone_name.setText(name);
            }

            // 支付方式 0免费 1收费

            String pay = dta.getFeetype().toString();
            feetype = pay;

            if (pay.equals("0")) {
                tx_pare_way.setText(R.string.live_feer);
            } else if (pay.equals("1")) {
                tx_pare_way.setText(R.string.pay_title);
                lin_set_money.setVisibility(View.VISIBLE);
                // The label gets a "¥ " prefix, but money keeps the plain amount that updateLive
                // sends as fee.
                tx_money.setText("¥ " + dta.getFee().toString());
                money = dta.getFee().toString();
            }

            if (dta.getPwd() != null && !TextUtils.isEmpty(dta.getPwd())) {
                tx_live_password.setText(dta.getPwd());
                psw = dta.getPwd();
            } else {
                tx_live_password.setText(R.string.fra_me_job_noset);
            }

            // The label is reset to the open state, matching the default live_state "0"; the
            // record's own status is not read.
            tx_live_station.setText(R.string.model_open_state);

            // 获取资料

            List<SysAttachment> list = dta.getSysAttachmentList();

            // Existing attachments only change the label. pathList stays empty, so a save does not
            // resend them.
            if (list != null && list.size() > 0) {
                tx_text.setText(R.string.has_to_upload);
            } else {
                tx_text.setText(R.string.not_update);
            }

            // 首页推荐0 否 1是

            String recomen = dta.getIsrecommend().toString();
            // Keeps the loaded flag, so a save sends it back unchanged unless rel_recommend
            // toggles it.
            recommend = recomen;

            if (recomen.equals("0")) {
                tx_recommend.setText(R.string.comm_no);
            } else if (recomen.equals("1")) {
                tx_recommend.setText(R.string.comm_yes);
            }

            if (dta.getIntro() != null && !TextUtils.isEmpty(dta.getIntro())) {
                tx_text_about.setText(dta.getIntro());
                intro = dta.getIntro();
            } else {
                tx_text_about.setText(R.string.fra_me_job_noset);
            }
        }
    }

    private void initView() {
        img_log = (SurfaceView) findViewById(R.id.img_log);
        // 如果是编辑直播
        if (isEdit) {
            // The preview is hidden in edit mode, but the surface callback is still registered
            // below.
            img_log.setVisibility(View.GONE);
        }
        id_clipImageLayout = (ImageView) findViewById(R.id.id_clipImageLayout);
        rel_title = (RelativeLayout) findViewById(R.id.rel_title);
        rel_title.setOnClickListener(this);

        rel_time = (RelativeLayout) findViewById(R.id.rel_time);
        // Without this listener in edit mode, the play date cannot be changed.
        if (!isEdit) {
            rel_time.setOnClickListener(this);
        }

        rel_open_all = (RelativeLayout) findViewById(R.id.rel_open_all);
        rel_open_all.setOnClickListener(this);
        rel_text = (RelativeLayout) findViewById(R.id.rel_text);
        rel_text.setOnClickListener(this);
        rel_make_maneys = (RelativeLayout) findViewById(R.id.rel_make_maneys);
        rel_make_maneys.setOnClickListener(this);
        rel_text_about = (RelativeLayout) findViewById(R.id.rel_text_about);
        rel_text_about.setOnClickListener(this);
        // 是否录制
        rel_make_rec = (RelativeLayout) findViewById(R.id.rel_make_rec);
        // Tapping toggles recordtype between "1" and "0"; see the rel_make_rec case in onClick.
        rel_make_rec.setOnClickListener(this);
        tx_live_rec = (TextView) findViewById(R.id.tx_live_rec);
        // 添加点击对象
        lin_poin = (LinearLayout) findViewById(R.id.lin_poin);
        lin_poin.setOnClickListener(this);

        rel_sur = (RelativeLayout) findViewById(R.id.rel_sur);
        rel_sur.setOnClickListener(this);
        rel_station = (RelativeLayout) findViewById(R.id.rel_station);
        rel_station.setOnClickListener(this);
        tx_live_station = (TextView) findViewById(R.id.tx_live_station);
        tx_title = (TextView) findViewById(R.id.tx_title);
        tx_time = (TextView) findViewById(R.id.tx_time);
        tx_people = (TextView) findViewById(R.id.tx_people);
        tx_pare_way = (TextView) findViewById(R.id.tx_pare_way);
        tx_text = (TextView) findViewById(R.id.tx_text);
        tx_text_about = (TextView) findViewById(R.id.tx_text_about);
        te_img = (TextView) findViewById(R.id.te_img);

        lin_set_money = (LinearLayout) findViewById(R.id.lin_set_money);
        lin_set_money.setOnClickListener(this);
        rel_password = (RelativeLayout) findViewById(R.id.rel_password);
        rel_password.setOnClickListener(this);
        rel_live_kind = (RelativeLayout) findViewById(R.id.rel_live_kind);
        rel_live_kind.setOnClickListener(this);
        rel_recommend = (RelativeLayout) findViewById(R.id.rel_recommend);
        rel_recommend.setOnClickListener(this);

        tx_money = (TextView) findViewById(R.id.tx_money);
        tx_live_password = (TextView) findViewById(R.id.tx_live_password);
        tx_someone_name = (TextView) findViewById(R.id.tx_someone_name);
        tx_recommend = (TextView) findViewById(R.id.tx_recommend);
        tx_kind = (TextView) findViewById(R.id.tx_kind);
        // 初始化相机
        surfaceholder = img_log.getHolder();
        img_log.getHolder().addCallback(new SurfaceCallback());
        // 初始化时间插件
        initDate();
    }

    private void initDate() {
        // The selectable range runs from the moment the picker is built to 315360000000 ms later,
        // which is 3650 days. Type.ALL shows date and time wheels, and the result arrives in
        // onDateSet.
        timePickerDialog = new TimePickerDialog.Builder().setCallBack(this).setCancelStringId("取消").setSureStringId("确定")
                .setTitleStringId("").setYearText("年").setMonthText("月").setDayText("日").setHourText("时")
                .setMinuteText("分")
                .setCyclic(false).setMinMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(System.currentTimeMillis() + 315360000000L)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.top_bar_normal_bg))// 头部颜色
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(
                        getResources().getColor(R.color.timetimepicker_default_text_color))// 数据文字颜色
                .setWheelItemTextSelectorColor(
                        getResources().getColor(R.color.black))// 数据选中文字颜色
                .setWheelItemTextSize(15).build();
    }

    /***
     * 时间返回
     */

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Date date = new Date(millseconds);
        // Uses the same pattern as format and timeNow, so upload sends this text in the form the
        // other paths use.
        tx_time.setText(DateUtils.dateFormat(date, "yyyy-MM-dd HH:mm:ss"));
    }

    public class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The permission is requested each time the surface is created. On grant, the camera
            // opens, preview parameters are applied and the surface is attached.
            requestRuntimePermission(new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                @Override
                public void onGranted() {
                    try {
                        // Camera.open() with no argument opens the first back-facing camera.
                        camera = Camera.open();
                        initCamera();
                        camera.setPreviewDisplay(surfaceholder);
                    } catch (IOException e) {
                    }
                }

                @Override
                public void onDenied(List<String> deniedList) {
                    // A denied permission only shows a toast; camera stays null, and initCamera
                    // then does nothing.
                    ToastUtil.show(FlvCreateActivity.this, deniedList);
                }
            });
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Reapplies the preview size for the new surface size. This is a no-op until the
            // camera has been opened.
            initCamera();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // 如果camera不为null且正在预览，释放摄像头
            if (camera != null && isPreview) {
                // The preview callback is cleared before stopping and releasing, so no frame
                // arrives after release.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    private void initCamera() {
        // Without an open camera, nothing happens; surfaceChanged can run before permission is
        // granted.
        if (camera != null) {
            Parameters params = camera.getParameters();
            // 选择与SurfaceView比例相近、高度最接近的预览尺寸
            Size previewSize = getOptimalPreviewSize(params.getSupportedPreviewSizes(), img_log.getWidth(),
                    img_log.getHeight());
            // 调整surfaceView的比例
            onLayout(true, 0, 0, img_log.getWidth(), img_log.getHeight());
            // Sets the dimensions for preview pictures, width and height
            params.setPreviewSize(previewSize.width, previewSize.height);
            // The chosen size is applied before startPreview, so the preview starts at that size.
            camera.setParameters(params);
            // 开始预览
            camera.startPreview();
            // surfaceDestroyed checks this flag before it releases the camera.
            isPreview = true;
            // 预览画面旋转90度
            camera.setDisplayOrientation(90);
        }
    }

    private Size getOptimalPreviewSize(List<Size> sizes, int width, int height) {
        // A size counts as matching when its ratio is within 0.1 of the surface ratio.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        // A null size list yields null and leaves mPreviewSize unchanged.
        if (sizes == null) {
            return null;
        }
        Size res = null;
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // Example: surface 1080x1920 gives a target of 0.5625. Sizes 1920x1080 (1.78),
            // 1280x720 (1.78) and 640x480 (1.33) are all more than 0.1 away, so the first pass
            // picks nothing.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - height) < minDiff) {
                res = size;
                minDiff = Math.abs(size.height - height);
            }
        }
        // Fallback ignores the ratio and takes the height nearest the surface height. In the
        // example, heights 1080, 720 and 480 against 1920 pick 1920x1080.
        if (res == null) {
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - height) < minDiff) {
                    res = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        // Stored for onLayout, which initCamera calls right after this method.
        this.mPreviewSize = res;
        return res;
    }

    /**
     * Called by initCamera with changed true and a left and top of 0. It resizes the preview
     * surface toward the camera's aspect.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int newHeight = 0;
        // 获得当前屏幕方向
        int currentOrientation = getResources().getConfiguration().orientation;
        if (changed) {
            int width = right - left;
            int height = bottom - top;
            int previewWidth = width;
            int previewHeight = height;
            // 如果已得到可预览尺寸
            if (mPreviewSize != null) {
                previewWidth = mPreviewSize.width;
                previewHeight = mPreviewSize.height;
                // 如果屏幕是竖直放置的，交换宽高的值
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    previewHeight = mPreviewSize.width;
                    previewWidth = mPreviewSize.height;
                }
            }
            // 通过现有的 surface 尺寸和 preview 尺寸计算出新的高度
            newHeight = previewHeight * width / previewWidth;
            // The surface height becomes the average of its current height and the height the
            // preview ratio needs. Width 1080, height 1600 with a 1920x1080 preview in portrait
            // gives newHeight = 1920*1080/1080 = 1920, and the layout height is (1600+1920)/2 =
            // 1760.
            img_log.layout(0, 0, width, (height + newHeight) / 2);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the form rows and also the rows of audienceDialog, whose ids come from the
        // reused menu layout. Request codes: 3 title, 4 intro, 5 people, 6 attachments, 7
        // category, 8 password, 9 amount.
        switch (v.getId()) {
            // 点击标题
            case R.id.rel_title:
                startActivityForResult(new Intent(this, FlvEditActivity.class).putExtra("title", true).putExtra(
                        "text", title), 3);
                break;
            // 时间
            case R.id.rel_time:
                // The wheel picker writes its result to tx_time through onDateSet.
                timePickerDialog.show(getSupportFragmentManager(), "all");
                break;
            // 哪些人可见
            case R.id.rel_open_all:
                // Patients get the two-choice dialog; others get the five-row audienceDialog.
                if (HtkHelper.getInstance().isPatient())
                    showPeopleDialog(tx_people);
                else
                    showAllDialog();
                break;
            // 收费方式
            case R.id.rel_make_maneys:
                showPeopleDialog(tx_pare_way);
                break;

            case R.id.lin_set_money:
                // The money editor gets the current amount and returns a new one under "money"
                // with result code 4.
                startActivityForResult(new Intent(this, FlvEditActivity.class).putExtra("money", true).putExtra("text",
                        money), 9);
                break;
            // 密码编辑
            case R.id.rel_password:
                startActivityForResult(new Intent(this, FlvEditActivity.class).putExtra("psw", true).putExtra("text",
                        psw), 8);
                break;
            case R.id.rel_text_about:
                // 上传资料
                ArrayList<String> flvList = new ArrayList<>();
                // Launches the image selector with an empty list. Picked paths return under "list"
                // for request 6.
                startActivityForResult(
                        new Intent(FlvCreateActivity.this, Image_SelectorActivity.class).putStringArrayListExtra(
                                "list",
                                flvList).putExtra("type", 0).putExtra("isShowAllFile", 1).putExtra("selectOne", true), 6);
                break;
            // 是否首页推荐
            case R.id.rel_recommend:
                // Toggles between "0" and "1"; any other value is left as it is.
                if (recommend.equals("0")) {
                    recommend = "1";
                    tx_recommend.setText(R.string.comm_yes);
                } else if (recommend.equals("1")) {
                    recommend = "0";
                    tx_recommend.setText(R.string.comm_no);
                }
                break;
            // 直播内容描述
            case R.id.rel_text:
                // Opens the intro editor for request 4. The returned intro is written to
                // tx_text_about.
                startActivityForResult(new Intent(this, FlvEditActivity.class).putExtra("intro", true).putExtra("text",
                        intro), 4);
                break;
            // 直播点对点
            case R.id.lin_poin:
                // The contact picker returns user ids under "list" for request 5.
                startActivityForResult(new Intent(this, ContactFeirndSelectActivity.class).putExtra("toUserId",
                        HtkHelper.getInstance().getCurrentUsernID()).putExtra("isLive", true), 5);
                break;
            // 直播分类
            case R.id.rel_live_kind:
                startActivityForResult(new Intent(this, FlvCategoryActivity.class), 7);
                break;
            // 视频封面上传
            case R.id.rel_sur:
                // Storage and camera permissions are required before the cover source dialog
                // opens.
                requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        avatarDialog();
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                        ToastUtil.show(FlvCreateActivity.this, deniedList);
                    }
                });
                break;
            case R.id.rel_make_rec:
                // Flips recordtype between "1" and "0" and updates its label.
                if (recordtype.equals("1")) {
                    tx_live_rec.setText(R.string.model_close_rec);
                    recordtype = "0";
                } else if (recordtype.equals("0")) {
                    tx_live_rec.setText(R.string.model_open_rec);
                    recordtype = "1";
                }
                break;
            case R.id.rel_station:
                // Flips live_state between "0" and "1". updateLive sends it as status.
                if (live_state.equals("0")) {
                    tx_live_station.setText(R.string.model_close_state);
                    live_state = "1";
                } else if (live_state.equals("1")) {
                    tx_live_station.setText(R.string.model_open_state);
                    live_state = "0";
                }
                break;

            case R.id.copy:
                // 用户
                objecttype = String.valueOf(0);
                lin_poin.setVisibility(View.GONE);
                tx_people.setText(R.string.regist_common_user);
                if (audienceDialog != null) {
                    audienceDialog.dismiss();
                }
                break;
            case R.id.tv_cacle:
                // 医生
                objecttype = String.valueOf(1);
                lin_poin.setVisibility(View.GONE);
                tx_people.setText(R.string.regist_doctor);
                if (audienceDialog != null) {
                    audienceDialog.dismiss();
                }
                break;
            case R.id.send:
                // 经纪人
                objecttype = String.valueOf(2);
                lin_poin.setVisibility(View.GONE);
                tx_people.setText(R.string.broker_objtype);
                if (audienceDialog != null) {
                    audienceDialog.dismiss();
                }
                break;
            case R.id.other:
                // 所有人
                objecttype = String.valueOf(3);
                lin_poin.setVisibility(View.GONE);
                tx_people.setText(R.string.all_msgandpeople);
                if (audienceDialog != null) {
                    audienceDialog.dismiss();
                }
                break;
            case R.id.del:
                // 某个人
                objecttype = String.valueOf(4);
                // Only this choice shows lin_poin, where the chosen people are picked for request
                // 5.
                lin_poin.setVisibility(View.VISIBLE);
                tx_people.setText(R.string.poin_some_people);
                if (audienceDialog != null) {
                    audienceDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void showDatedialog() {
        // Builds the date part without zero padding and with a trailing space, so a time can be
        // appended. Month index 2 and day 5 end the string with "-3-5 ".
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " ";
            }
        }, year, calen.get(Calendar.MONTH), day);
        // Confirming the date opens the time picker.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 选完日期再选时间
                showTimePicker();
                dialog.dismiss();
            }
        });
        // Cancelling sets the time label to rightnot_live; upload then uses timeNow as the play
        // date.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tx_time.setText(R.string.rightnot_live);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showTimePicker() {
        // Refreshed so that the minute starts at the current minute; the hour still comes from
        // onCreate.
        calen = Calendar.getInstance();
        android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(this,
                new android.app.TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Unpadded, so 9:05 becomes "9:5:00". SimpleDateFormat accepts such
                        // numbers when parsing data + time.
                        time = hourOfDay + ":" + minute + ":00";
                        try {
                            // 直播时间不能早于当前时间
                            if (Long.valueOf(format.parse(data + time).getTime()) <= System.currentTimeMillis()) {
                                ToastUtil.show(FlvCreateActivity.this, R.string.comm_livetime_error);
                            } else {
                                tx_time.setText(data + time);
                            }
                        } catch (ParseException e) {
                            // A parse failure is only logged, and tx_time keeps its previous text.
                            e.printStackTrace();
                        }
                    }
                }, hour, calen.get(Calendar.MINUTE), true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                tx_time.setText(R.string.rightnot_live);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showListDialog(final TextView tx_view) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyDialogClearStyle);
        // The same list dialog serves both rows. The TextView passed in decides whether it lists
        // audience or fee labels.
        builder.setItems(tx_view.equals(tx_people) ? people : feeOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = tx_view.equals(tx_people) ? people[which] : feeOptions[which];
                tx_view.setText(text);

                if (tx_view.equals(tx_people)) {
                    if (HtkHelper.getInstance().isPatient()) {

                        if (which == 0) {
                            // 用户
                            objecttype = String.valueOf(0);
                            lin_poin.setVisibility(View.GONE);
                        } else if (which == 1) {
                            // 点对点
                            objecttype = String.valueOf(4);
                            lin_poin.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Relies on the non-patient order of people, where the index is the
                        // objecttype code.
                        objecttype = String.valueOf(which);
                        if (which == 4) {
                            lin_poin.setVisibility(View.VISIBLE);
                        } else {
                            lin_poin.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The fee list index is feetype, so feeOptions must stay in the order free (0), paid
                    // (1).
                    feetype = String.valueOf(which);
                    // 收费设置
                    if (which == 1) {
                        lin_set_money.setVisibility(View.VISIBLE);
                    } else {
                        lin_set_money.setVisibility(View.GONE);
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * 可见人群选择dialog
     */

    private void showAllDialog() {
        // Reuses a chat text-menu layout as the audience chooser.
        audienceDialog = new Dialog(this, R.style.MyDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.menu_context_for_text, null);
        audienceDialog.setCanceledOnTouchOutside(true);
        TextView commonUsersRow = (TextView) view.findViewById(R.id.copy);
        TextView doctorsRow = (TextView) view.findViewById(R.id.tv_cacle);
        TextView brokersRow = (TextView) view.findViewById(R.id.send);
        TextView everyoneRow = (TextView) view.findViewById(R.id.other);
        // The five rows are taken from the reused layout; the onClick cases for copy, tv_cacle,
        // send, other and del set the audience.
        everyoneRow.setVisibility(View.VISIBLE);
        TextView chosenPeopleRow = (TextView) view.findViewById(R.id.del);
        // The chat text menu's own rows (forward, delete) are not audience choices.
        brokersRow.setVisibility(View.VISIBLE);
        chosenPeopleRow.setVisibility(View.VISIBLE);
        view.findViewById(R.id.forward).setVisibility(View.GONE);
        view.findViewById(R.id.delter).setVisibility(View.GONE);

        // This activity handles the row clicks. Each case sets objecttype, updates tx_people and
        // dismisses audienceDialog.
        commonUsersRow.setOnClickListener(this);
        doctorsRow.setOnClickListener(this);
        brokersRow.setOnClickListener(this);
        everyoneRow.setOnClickListener(this);
        chosenPeopleRow.setOnClickListener(this);

        commonUsersRow.setText(R.string.regist_common_user);
        doctorsRow.setText(R.string.regist_doctor);
        brokersRow.setText(R.string.broker_objtype);

        everyoneRow.setText(R.string.all_msgandpeople);
        chosenPeopleRow.setText(R.string.poin_some_people);
        audienceDialog.setCanceledOnTouchOutside(true);
        audienceDialog.setContentView(view);
        audienceDialog.show();
    }

    /**
     * The parameter shadows the field tx_people. Comparing it with this.tx_people picks audience
     * mode or fee mode.
     */
    private void showPeopleDialog(final TextView tx_people) {
        final Dialog d = new Dialog(this, R.style.MyDialogStyle);
        // Reuses a two-row chat delete dialog: the first row means common users or free, the
        // second chosen people or paid.
        View view = LayoutInflater.from(this).inflate(R.layout.chat_msgdelete_dialog, null);
        d.setCanceledOnTouchOutside(true);
        TextView tv_m_all_free = (TextView) view.findViewById(R.id.delete_conversation);
        TextView del_mes = (TextView) view.findViewById(R.id.delete_conversation_messages);

        if (tx_people.equals(this.tx_people)) {
            tv_m_all_free.setText(R.string.regist_common_user);
            del_mes.setText(R.string.poin_some_people);
        } else {
            tv_m_all_free.setText(R.string.live_feer);
            del_mes.setText(R.string.pay_title);
        }

        tv_m_all_free.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户

                if (tx_people.equals(FlvCreateActivity.this.tx_people)) {
                    // Audience mode: common users, code "0", member picker hidden.
                    tx_people.setText(R.string.regist_common_user);
                    objecttype = String.valueOf(0);
                    lin_poin.setVisibility(View.GONE);
                } else {
                    tx_people.setText(R.string.live_feer);
                    // 收费方式
                    feetype = String.valueOf(0);
                    lin_set_money.setVisibility(View.GONE);
                }
                d.dismiss();
            }
        });
        del_mes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点对点

                if (tx_people.equals(FlvCreateActivity.this.tx_people)) {
                    // Audience mode: chosen people, code "4", member picker shown.
                    tx_people.setText(R.string.poin_some_people);
                    objecttype = String.valueOf(4);
                    lin_poin.setVisibility(View.VISIBLE);
                } else {
                    tx_people.setText(R.string.pay_title);
                    // 收费方式
                    feetype = String.valueOf(1);
                    lin_set_money.setVisibility(View.VISIBLE);
                }
                d.dismiss();
            }
        });

        d.setCanceledOnTouchOutside(true);
        d.setContentView(view);
        d.show();
    }

    /**
     * 视频封面图片
     */

    private void avatarDialog() {
        // Two-option dialog for the cover source: gallery pick (request 2) or camera capture
        // (request 1).
        final Dialog d = new Dialog(this, R.style.MyDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.act_me_details_avatarchoose_dialog, null);
        TextView btn_choose = (TextView) view.findViewById(R.id.btn_choose);
        TextView btn_takephoto = (TextView) view.findViewById(R.id.btn_takephoto);
        d.setCanceledOnTouchOutside(true);
        d.setContentView(view);
        d.show();

        btn_choose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // Gallery pick of an image; the result arrives as a content Uri for
                        // request 2.
                        Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(getImage, 2);
                        d.dismiss();
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                        ToastUtil.show(FlvCreateActivity.this, deniedList);
                    }
                });
            }
        });

        btn_takephoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // A random file name keeps each capture in a new file under the external
                        // storage root.
                        imgID = "/" + UUIDBuild.getUUID() + ".jpg";
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgID)));
                        // The camera writes the photo to the EXTRA_OUTPUT file. Request 1 rebuilds
                        // that path from imgID.
                        startActivityForResult(intent, 1);
                        d.dismiss();
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                        ToastUtil.show(FlvCreateActivity.this, deniedList);
                    }
                });
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Routes results by request code. Codes 3, 4, 8 and 9 expect the editor's own result codes
        // 1, 2, 3 and 4 rather than RESULT_OK.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    requestRuntimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            // The path is rebuilt from imgID, because the capture intent returns
                            // no path.
                            pathImage = Environment.getExternalStorageDirectory() + imgID;
                            img_log.setVisibility(View.GONE);
                            // The image is decoded to fit the measured width of the cover view,
                            // with 0 passed as height.
                            Bitmap loadBitmap = BitmapUtils.decodeSampledBitmapFromFd(pathImage,
                                    id_clipImageLayout.getMeasuredWidth(), 0);
                            id_clipImageLayout.setImageBitmap(loadBitmap);
                        }

                        @Override
                        public void onDenied(List<String> deniedList) {
                            ToastUtil.show(FlvCreateActivity.this, deniedList);
                        }
                    });
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    requestRuntimePermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            Uri uri = data.getData();
                            uri.getAuthority();
                            String authority = uri.getAuthority();
                            // With an empty authority, pathImage keeps its previous value and that
                            // image is shown again.
                            if (!TextUtils.isEmpty(authority)) {
                                // 查询选择图片
                                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null,
                                        null, null);
                                if (null == cursor) {
                                    return;
                                }
                                // 光标移动至开头 获取图片路径
                                cursor.moveToFirst();
                                // Reads the file path from the DATA column of the first row.
                                pathImage = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            }
                            img_log.setVisibility(View.GONE);
                            Bitmap loadBitmap = BitmapUtils.decodeSampledBitmapFromFd(pathImage,
                                    id_clipImageLayout.getMeasuredWidth(), 0);
                            id_clipImageLayout.setImageBitmap(loadBitmap);
                        }

                        @Override
                        public void onDenied(List<String> deniedList) {
                            ToastUtil.show(FlvCreateActivity.this, deniedList);
                        }
                    });
                }
                break;
            case 3:
                if (resultCode == 1) {
                    // 标题
                    title = data.getStringExtra("title");
                    // An empty or missing title leaves the label unchanged, but the field still
                    // takes the returned value.
                    if (title != null && title != "" && !TextUtils.isEmpty(title)) {
                        tx_title.setText(title);
                    }
                }
                break;
            case 4:
                if (resultCode == 2) {
                    // 介绍
                    intro = data.getStringExtra("intro");
                    // An empty intro leaves the label unchanged; the field takes the returned
                    // value.
                    if (intro != null && intro != "" && !TextUtils.isEmpty(intro)) {
                        tx_text_about.setText(intro);
                    }
                }
                break;
            case 5:
                // This case does not check resultCode; any non-null result with a non-empty "list"
                // replaces the chosen people.
                if (data != null) {
                    // 点对点 人员集合
                    ArrayList<String> myContactsId = new ArrayList<>();
                    ArrayList<String> selectedIds = data.getStringArrayListExtra("list");
                    if (selectedIds != null && selectedIds.size() > 0) {
                        myContactsId.addAll(selectedIds);
                        String name = "";
                        if (myContactsId != null && myContactsId.size() > 0) {
                            stringList.clear();
                            for (String id : myContactsId) {
                                // Nicknames and ids come from the local contact lookup for each
                                // selected id.
                                Account user = HtkHelper.getInstance().getContactMsg(
                                        id);
                                name = name + user.getNickname() + ";";
                                stringList.add(user.getId());
                            }
                            tx_someone_name.setText(name);
                        }
                    }
                }

                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> flvList = data.getStringArrayListExtra("list");
                    if (flvList != null && flvList.size() > 0) {
                        // Replaces the attachment list; an empty or missing list keeps the
                        // previous one.
                        pathList = flvList;
                        tx_text.setText(R.string.read_to_upload);
                    }
                }
                break;
            case 7:
                if (resultCode == RESULT_OK) {
                    // 直播分类
                    String kind = data.getStringExtra("name");
                    // dataId takes the returned id even when the name is empty; the label changes
                    // only for a non-empty name.
                    dataId = data.getStringExtra("id");
                    if (!TextUtils.isEmpty(kind)) {
                        tx_kind.setText(kind);
                    }
                }
                break;
            case 8:
                if (resultCode == 3) {
                    // 密码
                    psw = data.getStringExtra("psw");
                    // An empty password leaves the label as it was; psw takes the returned value.
                    if (psw != null && psw != "" && !TextUtils.isEmpty(psw)) {
                        tx_live_password.setText(psw);
                    }
                }
                break;
            case 9:
                if (resultCode == 4) {
                    // 收费金额
                    money = data.getStringExtra("money");
                    // The label gets a "¥ " prefix; money keeps the plain amount.
                    if (money != null && !TextUtils.isEmpty(money)) {
                        tx_money.setText("¥ " + money);
                    }
                }
                break;
        }
    }

    private void getImgPath(Uri uri) {
        // file and content Uris are resolved and added to pathList. Other schemes set filePath to
        // null and add nothing.
        if (uri.getScheme().equalsIgnoreCase("file")) {
            filePath = getPathWithFile(uri);
            pathList.add(filePath);
        } else if (uri.getScheme().equalsIgnoreCase("content")) {
            filePath = getPathWithCon(uri);
            pathList.add(filePath);
        } else {
            filePath = null;
        }
    }

    /**
     * 通过类型为content的URL方式获取图片获取真实的路径
     *
     * @param uri
     *            图片的uri
     * @return 真实的路径
     */
    private String getPathWithCon(Uri uri) {
        String imgPath = null;
        String[] proj = new String[]{MediaStore.Images.Media.DATA};
        // loadInBackground is called directly, so the query runs on the calling thread. A null
        // cursor returns null.
        CursorLoader loader = new CursorLoader(this, uri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor != null) {
            cursor.moveToFirst();
            imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
            cursor.close();
        }
        return imgPath;
    }

    /**
     * 通过类型为file的URL获取图片获取真实的路径
     *
     * @param uri
     *            图片的uri
     * @return 真实的路径
     */
    private String getPathWithFile(Uri uri) {
        String strUri = uri.toString();
        return strUri.substring(strUri.indexOf(":") + 3);
    }

    private void openCutImage(String picPath) {
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        defaultDisplay.getWidth();
        defaultDisplay.getHeight();
        // Hides the preview and the cover hint, and shows the cover image view.
        img_log.setVisibility(View.GONE);
        te_img.setVisibility(View.GONE);
        id_clipImageLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Fetches a token without blocking, then posts a handler message whose what is opt and whose
     * data bundle carries "token" and "flvid". The opt values 5 to 8 must match the handler
     * branches: 5 checks certification, 6 loads the live for editing, 7 saves the edit and 8
     * creates the live. On failure no message is posted; the loading dialog is dismissed and the
     * error is shown.
     */
    private void findToken(final int opt, final String id) {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

            @Override
            public void onSuccess(TokenInfo object) {
                Message msg = new Message();
                msg.what = opt;
                // Message.getData creates the bundle when none exists, so both strings go into the
                // message's own bundle.
                msg.getData().putString("token", object.getToken());
                msg.getData().putString("flvid", id);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int errorCode, String message) {
                progress.dismiss();
                ToastUtil.show(FlvCreateActivity.this, message);
            }

            @Override
            public void onError(String errorMsg) {
                progress.dismiss();
                ToastUtil.show(FlvCreateActivity.this, errorMsg);
            }
        });
    }

}
