/*
 * Lets the user edit an existing health log. The record arrives as JSON in the "list" extra, and
 * its text fills the editor. The URL of its first attached file decides whether the screen shows a
 * voice clip (.amr), a video (.mp4) or an image grid. Media can be added through a bottom dialog
 * and activity results, or removed; removing a server file first fetches a token that posts
 * message 3 to the handler. Saving fetches a token that posts message 4, and postRecordLog then
 * uploads text and files on a worker thread. The back key, the top-bar back button and a
 * successful save each return the record as JSON together with the caller's "pos".
 */
package com.seldeto.medicalcare.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.PermissionActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.PatientHealthlogCustom;
import com.seldeto.medicalcare.domain.PatientHealthlogFile;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopicCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.service.PermissionListener;
import com.seldeto.medicalcare.utils.CamreaUtlis;
import com.seldeto.medicalcare.utils.FileUploadUtils;
import com.seldeto.medicalcare.utils.Lrucache;
import com.seldeto.medicalcare.utils.MyAsyncTaskGetVoice;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SaveBitmapInFile;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UUIDBuild;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.utils.VideoUtils;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.PlayVideoActivity;
import com.seldeto.medicalcare.widget.soundrecording.AudioRecordButton;
import com.seldeto.medicalcare.widget.soundrecording.AudioRecordButton.AudioFinishRecorderListener;
import com.seldeto.medicalcare.widget.soundrecording.MediaManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description:健康日志修改
 */
public class HealthRecordLogUpdateActivity extends PermissionActivity implements
        OnItemClickListener, OnItemLongClickListener, OnClickListener {
    // 底部弹出框
    public static final int TAKE_PHOTO = 1;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; TAKE_PHOTO
     * is declared just above. The other request codes there are literals: 4 for video playback, 5,
     * 6 for permission settings and 200 for video recording.
     */
    public static final int CHOOSE_PHOTO = 3;
    public static final int DIALOG_CHOOSEVIEW = 2;
    public static final String SEND_TOPIC = "send_topic";

    private NormalTopBar normalTopBar;
    /**
     * Record being edited. It is parsed from the "list" extra in initView and replaced by the
     * server's response after a successful save. It is written to DBManager whenever permissions
     * or attachments change.
     */
    private PatientHealthlogCustom pc;
    // 查看图片
    private ExpandGridView gridview;
    private GridAdapter adapter;// 查看图片
    // 多张图片
    private Bitmap bit;
    /**
     * File name for the camera output, "/" plus a UUID plus ".jpg". It is chosen when the camera
     * is launched and reused in onActivityResult to rebuild the same path under external storage,
     * so both places must agree.
     */
    private String imagename = null;
    private Uri imageUri = null;
    private TextView btn_takephoto, btn_choose, btn_srcvideo, btn_voice;// 弹出框
    private LineEditText appear_context;
    private String pathImage;
    /**
     * Which kind of media the log currently holds. The save button checks them in the order image,
     * video, sound to pick the upload type. The dialog uses them to keep images from mixing with
     * video or voice.
     */
    private boolean getimage = false;
    private boolean getvideo = false;
    private boolean getsound = false;
    /**
     * True when the voice clip or video came from the loaded record rather than being recorded
     * here. Deleting such a file needs a server call instead of a local clear.
     */
    private boolean soundfrom = false;
    private boolean videofrom = false;
    Date date = new Date();
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Grid contents: server URLs and local paths, with the "img" sentinel at the end that renders
     * the add tile. The adapter holds this same list object, so replacing the field requires a new
     * adapter.
     */
    private List<String> urlList = new ArrayList<String>();// 网络图片下载地址
    /**
     * Local files written from the server images by the background thread in initView. On save
     * they are uploaded in place of the server URLs.
     */
    private List<String> bdurl = new ArrayList<String>();// 本地图片地址
    // 视频
    private String videopath = "";
    private int open = 1;
    /**
     * One flag per grid image, in the same order as urlList without the sentinel. A 1 marks a file
     * already on the server and a 0 marks a local file. A long press uses the flag to choose
     * between a server delete and a local removal.
     */
    private List<Integer> urlposition = new ArrayList<Integer>();
    // 录音
    private RelativeLayout rl_sound;
    private TextView tips;// 录音提示
    /**
     * Server URLs of the original voice clip and video. postRecordLog compares them with soundpath
     * and videopath so that an unchanged file is not uploaded again.
     */
    private String soundurl = "";
    private String videourl = "";
    /**
     * Path or URL played when the voice row is tapped. It is set to the server URL on load and to
     * the recorded file after a new recording.
     */
    private String soundpath;
    private String voiceTime;//上传声音文件的时间；
    private TextView soundtime;
    private ImageView sound;

    private TextView tv_contextnumbers;
    // 权限
    private RelativeLayout rl_empower;
    /**
     * Five permission values in the order of pc's getters Isauthorityalldoctor,
     * Ispartauthoritydoctor, Isauthorityallfriend, Ispartauthorityfriend and Isprivary. The
     * setters used on exit and on save write them back in the same order. The whole array is
     * replaced by the "check" array returned for request 6.
     */
    int[] power = new int[5];// 权限数字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_healthycircle_appear);
        // Created before initEvent and initView so that every later show and dismiss, including
        // those from token and upload callbacks, finds an instance.
        progress = new ProgressDialogUtils(HealthRecordLogUpdateActivity.this);
        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_topic_send);
        normalTopBar.setTile(R.string.send_healthrecordlog);

        // initEvent runs first, but its listeners read pc and the media flags only when clicked,
        // and by then initView has set them.
        initEvent();
        initView();
    }

    /**
     * Set once request 6 returns new permissions. On exit it decides whether power is copied into
     * pc and saved to the database before the record is returned.
     */
    private boolean isempower = false;


    private ProgressDialogUtils progress;

    private void initView() {
        // 权限
        rl_empower = (RelativeLayout) findViewById(R.id.rl_empower);
        rl_empower.setVisibility(View.VISIBLE);
        rl_empower.setOnClickListener(this);

        // Gson type token for the record. The same pattern is used wherever pc is converted to or
        // from JSON.
        Type type = new TypeToken<PatientHealthlogCustom>() {
        }.getType();
        pc = new PatientHealthlogCustom();
        // The caller must supply the record as JSON under "list". The pc created on the line above
        // is replaced at once by the parsed one.
        String tpcJson = getIntent().getStringExtra("list");
        pc = new Gson().fromJson(tpcJson, type);
        power[0] = pc.getIsauthorityalldoctor();
        power[1] = pc.getIspartauthoritydoctor();
        power[2] = pc.getIsauthorityallfriend();
        power[3] = pc.getIspartauthorityfriend();
        power[4] = pc.getIsprivary();

        tv_contextnumbers = (TextView) findViewById(R.id.tv_contextnumbers);
        // 视频播放
        btn_videoPlay = (ImageButton) findViewById(R.id.play);
        appear_context = (LineEditText) findViewById(R.id.appear_context);
        appear_context.addTextChangedListener(mTextWatcher);
        // 查看图片
        gridview = (ExpandGridView) findViewById(R.id.topic_gridview);
        gridview.setOnItemClickListener(this);
        gridview.setOnItemLongClickListener(this);
        // Bitmap for the add tile; GridAdapter draws it wherever the "img" sentinel appears.
        mBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                R.drawable.em_smiley_add_btn_nor));
        powerLayout = (LinearLayout) findViewById(R.id.health_topic_power);
        powerLayout.setVisibility(View.GONE);
        // 录音
        rl_sound = (RelativeLayout) findViewById(R.id.rl_sound);
        rl_sound.setOnClickListener(this);
        // A long press deletes the voice row. A clip from the server (soundfrom) goes through the
        // server-delete dialog for the first attached file, with type 1 and position 0. A clip
        // recorded here only gets the local confirm dialog.
        rl_sound.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (soundfrom) {
                    delSoundTips(pc.getList().get(0).getId(), 1, 0);
                } else {
                    delSound();
                }
                return true;
            }
        });

        soundtime = (TextView) findViewById(R.id.soundtime);
        sound = (ImageView) findViewById(R.id.sound);
        // The tag starts as "1", and the row's tap handler refuses to play when it reads "error".
        // The view is handed to MyAsyncTaskGetVoice below.
        sound.setTag("1");
        tips = (TextView) findViewById(R.id.healthrecordlog_tips);
        tips.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(pc.getContext())) {
            appear_context.setText(pc.getContext());
        }

        // Only the first file's URL is inspected. A URL containing .amr selects voice, one
        // containing .mp4 selects video, and anything else makes the whole list be treated as
        // images.
        if (pc.getList() != null && pc.getList().size() != 0) {
            // 判断list集合里面下载地址的类型
            if (pc.getList().get(0).getUrl().contains(".amr")) {
                soundfrom = true;
                getsound = true;
                rl_sound.setVisibility(View.VISIBLE);
                gridview.setVisibility(View.GONE);
                btn_videoPlay.setVisibility(View.GONE);
                // The clip URL is stored as the tag of the duration view and handed, together with
                // the icon, to MyAsyncTaskGetVoice. The duration text comes from the record's
                // voicelength followed by a double quote, so 12 is shown as 12".
                soundtime.setTag(pc.getList().get(0).getUrl());
                MyAsyncTaskGetVoice mat = new MyAsyncTaskGetVoice();
                mat.setTopicPri(soundtime);
                mat.setSoundView(sound);
                mat.setTpc(pc.getList().get(0).getUrl());
                mat.execute("");
                soundtime.setText(pc.getList().get(0).getVoicelength() + "\"");
                // Both fields hold the same URL, so postRecordLog skips uploading an unchanged
                // clip.
                soundpath = pc.getList().get(0).getUrl();
                soundurl = pc.getList().get(0).getUrl();
            } else if (pc.getList().get(0).getUrl().contains(".mp4")) {
                tips.setVisibility(View.GONE);
                videofrom = true;
                rl_sound.setVisibility(View.GONE);
                gridview.setVisibility(View.GONE);
                btn_videoPlay.setVisibility(View.VISIBLE);
                getvideo = true;
                // videopath and videourl start equal for the same reason: the save uploads the
                // video only after it has been re-recorded.
                videopath = pc.getList().get(0).getUrl();
                videourl = pc.getList().get(0).getUrl();
                MyAsyncTaskGetVideoImage myAsyncTaskGetVideoImage = new MyAsyncTaskGetVideoImage();
                myAsyncTaskGetVideoImage
                        .setUrl(pc.getList().get(0).getUrl());
                myAsyncTaskGetVideoImage.setVideoView(btn_videoPlay);
                myAsyncTaskGetVideoImage.execute("");
            } else {
                getimage = true;
                rl_sound.setVisibility(View.GONE);
                gridview.setVisibility(View.VISIBLE);
                btn_videoPlay.setVisibility(View.GONE);
                // Each server image enters the grid by URL and gets flag 1 in urlposition, which
                // keeps both lists aligned with the server images in the first slots.
                for (int i = 0; i < pc.getList().size(); i++) {
                    urlList.add(pc.getList().get(i).getUrl());
                    urlposition.add(1);
                }
                // Downloads the server images and saves each one to a local file off the main
                // thread, appending the paths to bdurl as they finish. An image that cannot be
                // downloaded or saved adds nothing, so bdurl can be shorter than the record's
                // list.
                new Thread() {
                    @Override
                    public void run() {
                        for (int i = 0; i < pc.getList().size(); i++) {
                            Bitmap bip1 = Lrucache.downloadBitmap(pc.getList().get(i).getUrl());
                            if (bip1 != null) {
                                String bumPath = null;
                                try {
                                    bumPath = SaveBitmapInFile.saveImageToBenDi(
                                            HealthRecordLogUpdateActivity.this, bip1);
                                    bdurl.add(bumPath);
                                } catch (Exception e) {
                                }
                            }
                        }

                    }
                }.start();
            }
        }
        // The sentinel is appended in every branch. A voice or video log therefore still has a
        // grid holding only the add tile when that view is shown again after a delete.
        urlList.add("img");
        adapter = new GridAdapter(this, 0, urlList);
        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // videoPlay only attaches the click handler; playback also needs a non-empty videopath.
        videoPlay();
    }

    /**
     * Confirms and clears a recording made on this screen. There is no server call; only the flag
     * is cleared and the view switches back to the grid, while soundpath keeps its value.
     */
    protected void delSound() {
        final Dialog d = new Dialog(HealthRecordLogUpdateActivity.this,
                R.style.MyDialogStyle);
        View view = LayoutInflater.from(HealthRecordLogUpdateActivity.this)
                .inflate(R.layout.act_contact_userset_setmsg, null);
        d.setCanceledOnTouchOutside(true);
        TextView context = (TextView) view
                .findViewById(R.id.chat_msg_context);
        context.setText(getString(R.string.delete_healthrecordlog_sound));
        Button okButton = (Button) view.findViewById(R.id.chat_msg_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getsound = false;
                ToastUtil.show(HealthRecordLogUpdateActivity.this,
                        getString(R.string.comm_del_success));
                rl_sound.setVisibility(View.GONE);
                gridview.setVisibility(View.VISIBLE);
                d.dismiss();
            }
        });
        Button cancelButton = (Button) view.findViewById(R.id.chat_msg_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.setContentView(view);
        d.show();
    }

    /**
     * Confirms a server-side delete. OK shows progress and fetches a token with what 3, so the
     * handler later calls delHealthRecordLogFile with the same id, type and position.
     */
    protected void delSoundTips(final String id, final int type,
                                final int position) {// 删除遍历录音
        final Dialog d = new Dialog(HealthRecordLogUpdateActivity.this,
                R.style.MyDialogStyle);
        View view = LayoutInflater.from(HealthRecordLogUpdateActivity.this)
                .inflate(R.layout.act_contact_userset_setmsg, null);
        d.setCanceledOnTouchOutside(true);
        TextView context = (TextView) view
                .findViewById(R.id.chat_msg_context);
        context.setText(getString(R.string.delete_healthrecordlog_sound));
        Button okButton = (Button) view.findViewById(R.id.chat_msg_ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progress.show(getString(R.string.comm_loading));
                findToken(3, id, type, position);
                d.dismiss();
            }
        });
        Button cancelButton = (Button) view.findViewById(R.id.chat_msg_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.setContentView(view);
        d.show();
    }

    /**
     * Posts the file id and token to the delete endpoint. On success, type selects the local
     * cleanup: 1 voice, 2 image, any other value video. Each branch removes the entry at position
     * from pc's list, and the record is then saved to the database. For images, position must also
     * index urlList and urlposition.
     */
    protected void delHealthRecordLogFile(String id, final int type,
                                          final int position, String token) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("token", token);
        GetDataFromServer gd = new GetDataFromServer();
        gd.postData(params, UrlManager.DELETE_PATIENTHEALTHLOGFILE_BY_ID,
                new ObjectCallBack<TopicCustom>() {
                    @Override
                    public void onSuccessMsg(String msg) {
                    }

                    @Override
                    public void onSuccess(TopicCustom obj) {
                        if (type == 1) {// 语音
                            pc.getList().remove(position);
                            getsound = false;
                            soundfrom = false;
                        } else if (type == 2) {// 图片
                            urlList.remove(position);
                            urlposition.remove(position);
                            // bdurl may be shorter than position + 1 when a download has not
                            // finished or produced no file, hence the size check.
                            if (bdurl != null && bdurl.size() > position)
                                bdurl.remove(position);
                            // A size of 1 means only the "img" sentinel is left, so the log no
                            // longer holds images.
                            if (urlList.size() == 1) {
                                getimage = false;
                            }
                            adapter.notifyDataSetChanged();
                            pc.getList().remove(position);
                        } else {// 视频
                            videofrom = false;
                            getvideo = false;
                            pc.getList().remove(position);

                        }
                        DBManager.getInstance().saveHealthyRecord(pc);
                        progress.dismiss();
                        ToastUtil.show(HealthRecordLogUpdateActivity.this,
                                getString(R.string.comm_del_success));
                        // Runs for every type, so the grid becomes the visible media view after
                        // any delete.
                        rl_sound.setVisibility(View.GONE);
                        gridview.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(int status, String msg) {
                        // On failure the progress dialog is closed and the server message is
                        // shown. Nothing is removed locally, so the entry stays in the grid or the
                        // voice row.
                        Log.d("删除日志错误：", msg);
                        progress.dismiss();
                        ToastUtil.show(HealthRecordLogUpdateActivity.this, msg);
                    }

                    @Override
                    public void onSuccess(List<TopicCustom> list) {
                    }
                });
    }

    /**
     * A back press with repeat count 0 ends the screen with the record as JSON under "list" and
     * echoes the caller's int "pos" back; the caller must have put "pos" in the extras. Permission
     * edits (isempower) are first copied into pc and saved to the database. The event is consumed,
     * and other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isempower) {
                pc.setIsauthorityalldoctor(power[0]);
                pc.setIspartauthoritydoctor(power[1]);
                pc.setIsauthorityallfriend(power[2]);
                pc.setIspartauthorityfriend(power[3]);
                pc.setIsprivary(power[4]);
                DBManager.getInstance().saveHealthyRecord(pc);
                Type type = new TypeToken<PatientHealthlogCustom>() {
                }.getType();
                String pcJson = new Gson().toJson(pc, type);
                setResult(
                        RESULT_OK,
                        new Intent().putExtra("list", pcJson).putExtra("pos",
                                getIntent().getExtras().getInt("pos")));
                finish();
            } else {
                Type type = new TypeToken<PatientHealthlogCustom>() {
                }.getType();
                String pcJson = new Gson().toJson(pc, type);
                setResult(
                        RESULT_OK,
                        new Intent().putExtra("list", pcJson).putExtra("pos",
                                getIntent().getExtras().getInt("pos")));
                finish();
            }


            return true;
        }
        return false;
    }

    private void initEvent() {
        // The top-bar back button repeats the back-key exit: the same permission copy, database
        // save and result intent.
        normalTopBar.setOnBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isempower) {
                    pc.setIsauthorityalldoctor(power[0]);
                    pc.setIspartauthoritydoctor(power[1]);
                    pc.setIsauthorityallfriend(power[2]);
                    pc.setIspartauthorityfriend(power[3]);
                    pc.setIsprivary(power[4]);
                    DBManager.getInstance().saveHealthyRecord(pc);
                    Type type = new TypeToken<PatientHealthlogCustom>() {
                    }.getType();
                    String pcJson = new Gson().toJson(pc, type);
                    setResult(
                            RESULT_OK,
                            new Intent().putExtra("list", pcJson)
                                    .putExtra(
                                            "pos",
                                            getIntent().getExtras()
                                                    .getInt("pos")));
                    finish();
                } else {
                    Type type = new TypeToken<PatientHealthlogCustom>() {
                    }.getType();
                    String pcJson = new Gson().toJson(pc, type);
                    setResult(
                            RESULT_OK,
                            new Intent().putExtra("list", pcJson)
                                    .putExtra(
                                            "pos",
                                            getIntent().getExtras()
                                                    .getInt("pos")));
                    finish();
                }

            }
        });
        normalTopBar.setSendVisibility(true);
        normalTopBar.setSendName(R.string.comm_save);
        // Picks the upload type: 0 for text only, which requires no media and non-empty text, then
        // 1 images, 2 video and 3 voice in that order of priority. Empty text with no media does
        // nothing. The type travels to postRecordLog as findToken's isfileUpload argument inside
        // message 4.
        normalTopBar.setOnSendListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getsound && !getimage && !getvideo
                        && !appear_context.getText().toString().equals("")) {
                    progress.show(getString(R.string.comm_loading));
                    findToken(4, null, 0, 0);// 纯文字
                } else if (getimage) {// 有图片
                    progress.show(getString(R.string.comm_loading));
                    findToken(4, null, 1, 0);
                } else if (getvideo) {// 有视频
                    progress.show(getString(R.string.comm_loading));
                    findToken(4, null, 2, 0);
                } else if (getsound) {// 有语音
                    progress.show(getString(R.string.comm_loading));
                    findToken(4, null, 3, 0);
                }
            }
        });
    }

    /**
     * Builds the multipart update and uploads it on a worker thread. The file list starts as a copy
     * of urlList, so the grid keeps its entries for a retry if the upload fails.
     */
    protected void postRecordLog(int topictype, String token) {
        final List<String> urlList = new ArrayList<String>(this.urlList);
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("id", pc.getId()));
        nameValuePairs.add(new BasicNameValuePair("context",
                appear_context.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("token", token));
        // isFileUpload is an empty string for a text-only update and "fileUpload" otherwise.
        if (topictype == 0) {
            nameValuePairs.add(new BasicNameValuePair("isFileUpload", ""));
        } else {
            nameValuePairs
                    .add(new BasicNameValuePair("isFileUpload", "fileUpload"));
        }
        // Removes the sentinel by value, which takes out the first "img" entry and leaves only
        // real files in the upload list.
        urlList.remove("img");
        switch (topictype) {
            case 0:
                // 无媒体
                break;
            case 1:// 图片
                // Server URLs are replaced by their local copies. For example, [urlA, urlB,
                // /sd/x.jpg] loses urlA and urlB and gains bdurl, giving [/sd/x.jpg, localA,
                // localB]. Every image, old and new, is therefore sent as a file.
                if (pc.getList() != null) {
                    for (int i = 0; i < pc.getList().size(); i++) {
                        urlList.remove(pc.getList().get(i).getUrl());
                    }
                    if (bdurl != null && bdurl.size() != 0) {
                        urlList.addAll(bdurl);
                    }
                }
                break;
            case 2: // 视频 避免多次修改视频文件
                // Adds the video only when videopath differs from the server URL, which happens
                // after a new recording.
                if (!videopath.equals(videourl))
                    urlList.add(videopath);
                break;
            case 3:// 语音
                if (!soundpath.equals(soundurl))
                    urlList.add(soundpath);
                // voicelength is sent with every voice save and takes its value from voiceTime,
                // which the latest recording sets.
                nameValuePairs.add(new BasicNameValuePair("voicelength", voiceTime));
                break;
        }
        // The upload runs on a new thread. Its callback shows toasts through the handler (1 for
        // success, 2 for failure) instead of showing them directly.
        new Thread() {
            @Override
            public void run() {
                new FileUploadUtils(UrlManager.UPDATE_PATIENTHEALTHLOG_BY_ID)
                        .Upload(nameValuePairs, urlList,
                                new FileUploadUtils.upLoadCallBack() {
                                    @Override
                                    public void onup(boolean isSuccess,
                                                     JsonObject jsonObject) {
                                        if (isSuccess) {
                                            progress.dismiss();
                                            PatientHealthlogCustom phlc = new Gson()
                                                    .fromJson(
                                                            jsonObject,
                                                            PatientHealthlogCustom.class);
                                            // The server's JSON replaces pc, and the power values
                                            // are then written over it so that the permission
                                            // choices made on this screen are kept. The record is
                                            // stored, and it is also returned to the caller before
                                            // finish.
                                            pc = phlc;
                                            pc.setIsauthorityalldoctor(power[0]);
                                            pc.setIspartauthoritydoctor(power[1]);
                                            pc.setIsauthorityallfriend(power[2]);
                                            pc.setIspartauthorityfriend(power[3]);
                                            pc.setIsprivary(power[4]);
                                            DBManager.getInstance()
                                                    .saveHealthyRecord(pc);
                                            handler.sendEmptyMessage(1);
                                            Type type = new TypeToken<PatientHealthlogCustom>() {
                                            }.getType();
                                            String pcJson = new Gson().toJson(
                                                    pc, type);
                                            setResult(
                                                    RESULT_OK,
                                                    new Intent()
                                                            .putExtra("list",
                                                                    pcJson)
                                                            .putExtra(
                                                                    "pos",
                                                                    getIntent()
                                                                            .getExtras()
                                                                            .getInt("pos")));
                                            finish();
                                        } else {
                                            progress.dismiss();
                                            handler.sendEmptyMessage(2);
                                        }
                                    }

                                });
            }
        }.start();
    }

    /**
     * Created in a field initializer during construction, so it uses the main thread's looper.
     * Messages 1 and 2 are the save-result toasts. Message 3 starts a file delete and message 4
     * starts the save, both reading the bundle that findToken fills.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.show(HealthRecordLogUpdateActivity.this, getString(R.string.comm_power_update_success));
                    break;
                case 2:
                    ToastUtil.show(HealthRecordLogUpdateActivity.this, getString(R.string.comm_power_update_error));
                    break;
                case 3:
                    delHealthRecordLogFile(msg.getData().getString("fileid"), msg
                            .getData().getInt("type"), msg.getData()
                            .getInt("position"), msg.getData().getString(
                            "token"));
                    break;
                case 4:
                    postRecordLog(msg.getData().getInt("type"), msg.getData()
                            .getString("token"));
                    break;
            }
        }

    };

    /**
     * Fetches a token, then posts a message with the given what so the request starts from the
     * handler. isfileUpload travels under the key "type", and its meaning depends on what: the
     * file type for 3, the topictype for 4. The error callbacks close the dialog and toast.
     */
    private void findToken(final int what, final String fid,
                           final int isfileUpload, final int position) {
        // Every successful token fetch posts a bundle with all four keys; fid is null for a save.
        // Errors never reach the handler, so the pending delete or save simply does not start.
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo obj) {
                Message msg = new Message();
                msg.what = what;
                msg.getData().putString("token", obj.getToken());
                msg.getData().putString("fileid", fid);
                msg.getData().putInt("type", isfileUpload);
                msg.getData().putInt("position", position);
                handler.sendMessage(msg);
            }

            @Override
            public void onError(int status, String msg) {
                progress.dismiss();
                ToastUtil.show(HealthRecordLogUpdateActivity.this, msg);
            }

            @Override
            public void onError(String errorMsg) {
                progress.dismiss();
                ToastUtil.show(HealthRecordLogUpdateActivity.this, errorMsg);
            }

        });
    }

    /**
     * Opens PlayVideoActivity with the path and type 1 under request 4. A RESULT_OK from there is
     * treated in onActivityResult as a request to remove the video.
     */
    private void videoPlay() {
        btn_videoPlay.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (videopath != null
                        && !videopath.equalsIgnoreCase("")) {
                    Intent intent = new Intent();
                    intent.putExtra("path", videopath);
                    intent.putExtra("type", 1);
                    intent.setClass(HealthRecordLogUpdateActivity.this,
                            PlayVideoActivity.class);
                    startActivityForResult(intent, 4);
                }

            }
        });

    }

    /**
     * 弹出到底部的dialog
     */
    private void openDialog() {
        // Builds the bottom media chooser. Each option requests runtime permissions first and acts
        // only when they are granted.
        final Dialog d = new Dialog(HealthRecordLogUpdateActivity.this,
                R.style.MyDialogStyle);
        View view = LayoutInflater.from(HealthRecordLogUpdateActivity.this)
                .inflate(R.layout.act_healthy_sendtopic_dialog, null);
        btn_choose = (TextView) view.findViewById(R.id.btn_choose);
        btn_takephoto = (TextView) view.findViewById(R.id.btn_takephoto);
        btn_srcvideo = (TextView) view.findViewById(R.id.btn_srcvideo);
        btn_voice = (TextView) view.findViewById(R.id.btn_voice);
        btn_voice.setVisibility(View.VISIBLE);

        btn_voice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 录音
                if (!getimage) {
                    requestRuntimePermission(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO
                    }, new PermissionListener() {
                        @Override
                        public void onGranted() {
                            d.dismiss();
                            final Dialog dialog = new Dialog(
                                    HealthRecordLogUpdateActivity.this,
                                    R.style.MyDialogStyle);
                            View view = LayoutInflater
                                    .from(HealthRecordLogUpdateActivity.this)
                                    .inflate(
                                            R.layout.act_healthrecord_soundrecording_button,
                                            null);
                            AudioRecordButton soundbutton = (AudioRecordButton) view
                                    .findViewById(R.id.soundbutton);
                            soundbutton
                                    .setAudioFinishRecorderListener(new AudioFinishRecorderListener() {
                                        @Override
                                        public void onFinished(float seconds,
                                                               String filePath) {
                                            // A recording whose gettime value is "0" is rejected
                                            // with a toast and the dialog stays open. Otherwise
                                            // the clip replaces the grid, and its duration becomes
                                            // voiceTime and the row's label.
                                            if (MediaManager.gettime(filePath)
                                                    .equals("0")) {
                                                ToastUtil
                                                        .show(HealthRecordLogUpdateActivity.this,
                                                                "录音时间过短，请重新录制");
                                            } else {
                                                getsound = true;
                                                gridview.setVisibility(View.GONE);
                                                rl_sound.setVisibility(View.VISIBLE);
                                                voiceTime = MediaManager.gettime(filePath);
                                                soundtime.setText(voiceTime + "\"");
                                                soundpath = filePath;
                                                dialog.dismiss();
                                            }
                                        }
                                    });

                            dialog.setCanceledOnTouchOutside(true);
                            dialog.setContentView(view);
                            dialog.show();
                            // The window attributes are set after show so that the dialog spans
                            // the screen width and sits at the bottom.
                            Window dialogWindow = dialog.getWindow();
                            WindowManager.LayoutParams lp = dialogWindow
                                    .getAttributes();
                            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.gravity = Gravity.BOTTOM;
                            dialogWindow.setAttributes(lp);
                        }

                        @Override
                        public void onDenied(List<String> deniedPermission) {
                            d.dismiss();
                            ToastUtil.show(HealthRecordLogUpdateActivity.this, deniedPermission);
                        }
                    });
                }
            }
        });
        d.setCanceledOnTouchOutside(true);
        d.setContentView(view);
        d.show();
        // Recording video needs no images attached. The camera check and startActivityForResult
        // run on a new thread, and the recorded path comes back under request 200.
        btn_srcvideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRuntimePermission(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                }, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // 录制视频功能
                        if (!getimage) {
                            new Thread() {
                                @Override
                                public void run() {
                                    if (CamreaUtlis.isCameraCanUse()) {
                                        Intent intent = new Intent(
                                                HealthRecordLogUpdateActivity.this,
                                                HealthTopic_RecVideoActivity.class);
                                        startActivityForResult(intent, 200);
                                    } else {
                                        ToastUtil
                                                .show(HealthRecordLogUpdateActivity.this,
                                                        getString(R.string.no_carmea_power));
                                    }
                                    d.dismiss();
                                }
                            }.start();
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        // 选择相机权限未被授予，给出提示
                        ToastUtil.show(HealthRecordLogUpdateActivity.this, deniedPermission);
                    }
                });
            }
        });
        btn_choose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRuntimePermission(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // Gallery picking is blocked while a video is attached. The selector
                        // receives the current urlList, sentinel included, and returns the new
                        // list under CHOOSE_PHOTO.
                        if (!getvideo) {
                            startActivityForResult(
                                    new Intent(HealthRecordLogUpdateActivity.this,
                                            Image_SelectorActivity.class)
                                            .putStringArrayListExtra(
                                                    "list",
                                                    (ArrayList<String>) urlList)
                                            .putExtra("type", 0), CHOOSE_PHOTO);
                            d.dismiss();
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        ToastUtil.show(HealthRecordLogUpdateActivity.this, deniedPermission);
                    }
                });
            }
        });

        btn_takephoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRuntimePermission(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                }, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        if (!getvideo) {
                            // The camera writes to a new UUID-named file in the external storage
                            // root. The file name is kept in imagename because the capture result
                            // does not carry the path.
                            imagename = "/" + UUIDBuild.getUUID() + ".jpg";
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            imageUri = Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), imagename));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, TAKE_PHOTO);
                            d.dismiss();
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedPermission) {
                        ToastUtil.show(HealthRecordLogUpdateActivity.this, deniedPermission);
                    }
                });
            }
        });
    }

    /**
     * Caps the text at 300 characters and keeps the counter label in step.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            temp = s;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {
            editStart = appear_context.getSelectionStart();
            editEnd = appear_context.getSelectionEnd();
            // Below 300 the label shows the live length, for example "(42/300)". At 300 or more it
            // shows "(300/300)".
            if (temp.length() < 300) {
                tv_contextnumbers.setText("("
                        + String.valueOf(appear_context.getText().toString()
                        .length()) + "/300)");
            }
            if (temp.length() >= 300) {
                tv_contextnumbers.setText("(300/300)");
            }
            // When the length is exactly 301, the character before the cursor is deleted. With the
            // cursor at 301, the range 300 to 301 is removed, and then the text and cursor are
            // restored.
            if (temp.length() == 300 + 1) {
                ToastUtil.show(HealthRecordLogUpdateActivity.this, getString(R.string.fra_me_textlong1) + 300
                        + getString(R.string.fra_me_textlong));
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;

                appear_context.setText(s);
                appear_context.setSelection(tempSelection);
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    getimage = true;
                    bit = BitmapFactory.decodeFile(Environment
                            .getExternalStorageDirectory() + imagename);
                    pathImage = Environment.getExternalStorageDirectory()
                            + imagename;
                    // Inserts the photo before the sentinel. With [url, "img"] (size 2) it goes to
                    // index 1, giving [url, path, "img"], and flag 0 marks it as local.
                    urlList.add(urlList.size() - 1, pathImage);
                    urlposition.add(0);
                    adapter = new GridAdapter(HealthRecordLogUpdateActivity.this, 0,
                            urlList);
                    gridview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    open = data.getExtras().getInt("open");
                }
                break;
            case CHOOSE_PHOTO:
                if (resultCode == RESULT_OK) {
                    getimage = true;
                    urlList.clear();
                    // The selector's list replaces urlList. New entries are counted as its size
                    // minus the server file count, so 5 returned with 2 on the server appends
                    // three 0 flags. The sentinel is added back, and a new adapter is built
                    // because the old one holds the replaced list.
                    urlList = data.getStringArrayListExtra("list");
                    System.out.println(urlList.size() + "--");
                    int size = 0;
                    if (pc.getList() != null) {
                        size = urlList.size() - pc.getList().size();
                    } else {
                        size = urlList.size();
                    }
                    for (int i = 0; i < size; i++) {
                        urlposition.add(0);
                    }
                    urlList.add("img");
                    adapter = new GridAdapter(HealthRecordLogUpdateActivity.this, 0,
                            urlList);
                    gridview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    getvideo = true;
                    videopath = data.getStringExtra("path");
                    // The thumbnail from the recorded file becomes the play button's background,
                    // and the grid is hidden while the video is attached.
                    Bitmap bp = VideoUtils.createVideoThumbnails(videopath);
                    BitmapDrawable vbd = new BitmapDrawable(bp);
                    btn_videoPlay.setBackgroundDrawable(vbd);
                    btn_videoPlay.setVisibility(View.VISIBLE);
                    gridview.setVisibility(View.GONE);
                }
                break;
            case 4:// 销毁视频
                if (resultCode == RESULT_OK) {
                    getvideo = false;
                    btn_videoPlay.setVisibility(View.GONE);
                    gridview.setVisibility(View.VISIBLE);
                    videopath = "";
                    // Only a server video needs a delete call. It fetches a token with what 3, the
                    // first file's id and type 3, which delHealthRecordLogFile handles in its
                    // video branch.
                    if (videofrom) {
                        progress.show(getString(R.string.comm_loading));
                        findToken(3, pc.getList().get(0).getId(), 3, 0);
                    }
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    // power is replaced by the returned array; it must hold at least five entries
                    // for the indexes used on exit and on save.
                    power = data.getIntArrayExtra("check");
                    isempower = true;
                }
                break;
        }
    }

    // gridview适配器
    public class GridAdapter extends ArrayAdapter<String> {

        private Context context;
        private List<String> list;
        private int res;

        /**
         * Keeps the same list reference that the ArrayAdapter uses, so getView always reads the
         * live urlList.
         */
        public GridAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.context = context;
            this.list = objects;
            this.res = resource;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            viewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.act_imageview, parent, false);
                holder = new viewHolder();
                holder.iv = (ImageView) convertView
                        .findViewById(R.id.me_details_img);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            if (list.get(position).equals("img")) {
                holder.iv.setImageBitmap(mBitmap);
            } else {
                if (list.get(position).indexOf("http") >= 0) {
                    ImageLoader.getInstance().displayImage(list.get(position),
                            holder.iv);
                } else {
                    ImageLoader.getInstance().displayImage(
                            "file://" + list.get(position), holder.iv);
                }
            }
            return convertView;
        }

        class viewHolder {
            ImageView iv;
        }
    }

    File file = null;

    /** 单击添加项时弹出选择框 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the add tile opens the chooser, and only while urlList has fewer than 10 entries.
        // With 9 images plus the sentinel (size 10), taps are ignored.
        if (urlList.size() < 10) {
            if (urlList.get(position).equals("img")) {
                openDialog();
            }
        }
    }

    /** 长按删除当前图片 */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        // The sentinel tile cannot be deleted; returning true consumes the long press.
        if (urlList.get(position).equals("img")) {
            return true;
        } else {
            final Dialog d = new Dialog(HealthRecordLogUpdateActivity.this,
                    R.style.MyDialogStyle);
            View view1 = LayoutInflater.from(HealthRecordLogUpdateActivity.this)
                    .inflate(R.layout.act_healthcomment_delbutton, null);
            TextView delButton = (TextView) view1
                    .findViewById(R.id.hea_comment_delbutton);
            d.setCanceledOnTouchOutside(true);
            d.setContentView(view1);
            d.show();
            delButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flag 1 sends the delete to the server with type 2 and this position, which
                    // must also index pc's list. Flag 0 removes only the local entry from both
                    // parallel lists.
                    if (urlposition.get(position) == 1) {
                        progress.show(getString(R.string.comm_loading));
                        findToken(3, pc.getList().get(position).getId(), 2,
                                position);
                        d.dismiss();
                    } else {
                        urlposition.remove(position);
                        urlList.remove(position);
                        if (urlList.size() == 1) {
                            getimage = false;
                        }
                        adapter.notifyDataSetChanged();
                        d.dismiss();
                    }

                }
            });
            // Returning false lets the long press pass on while the delete dialog is showing.
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared MediaManager so playback started from the voice row does not outlive
        // the screen.
        MediaManager.release();
    }

    private LinearLayout powerLayout;
    private ImageButton btn_videoPlay;
    private Bitmap mBitmap;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sound:
                // Plays the clip while the icon animates, and restores the still icon when
                // playback completes. Nothing plays if soundpath is null, and an "error" tag on
                // the icon shows a toast instead.
                if (sound.getTag().toString().equals("error")) {
                    ToastUtil.show(HealthRecordLogUpdateActivity.this, getString(R.string.recordsound_error));
                } else {
                    sound.setBackgroundResource(R.anim.play);
                    AnimationDrawable an = (AnimationDrawable) sound
                            .getBackground();
                    an.start();
                    if (soundpath != null) {
                        MediaManager.playSound(soundpath,
                                new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        sound.setBackgroundResource(R.drawable.y1);
                                    }
                                }, null, null);
                    }
                }
                break;
            // Opens EmPowerSetActivity with the record id and type 4. Its result under request 6
            // replaces power and sets isempower.
            case R.id.rl_empower:// 设置权限
                startActivityForResult(new Intent(HealthRecordLogUpdateActivity.this,
                        EmPowerSetActivity.class).putExtra("objid", pc.getId()).putExtra("type", 4),
                        6);
                break;
        }
    }

    /**
     * Builds the video thumbnail off the main thread and sets it as the play button's background.
     * setUrl and setVideoView must be called before execute.
     */
    class MyAsyncTaskGetVideoImage extends
            AsyncTask<String, String, BitmapDrawable> {
        String url;
        ImageButton videoView;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVideoView(ImageButton videoView) {
            this.videoView = videoView;
        }

        @Override
        protected BitmapDrawable doInBackground(String... params) {
            Bitmap bp = VideoUtils.createVideoThumbnail(url);
            return new BitmapDrawable(bp);
        }

        @Override
        protected void onPostExecute(BitmapDrawable result) {
            if (result != null) {
                videoView.setBackgroundDrawable(result);
            }
        }
    }

}
