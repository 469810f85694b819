/*
 * Lets the user write a comment of at most 100 characters on the topic whose id arrives in the
 * "id" intent extra, and posts it to the server. Tapping send checks that the text is not empty,
 * then findToken fetches a token asynchronously and hands it to mHandler in a Message with what 0.
 * mHandler then calls postComment on the thread that created the activity. On success the server's
 * reply is combined with the current user's locally stored nickname into a
 * VCommentCommentreplyCustom. That object is saved through DBManager, returned to the caller as
 * Gson JSON in the "comment" result extra, and the screen closes.
 */
package com.seldeto.medicalcare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.TopiccommentCustom;
import com.seldeto.medicalcare.domain.VCommentCommentreplyCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.LineEditText;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 评论页面
 *
 */
public class Me_MyTopicCommentActivity extends BaseActivity {
    private NormalTopBar normalTopBar;
    private LineEditText topicEdit;

    private ProgressDialogUtils progress;
    /**
     * Read once from the "id" intent extra and sent unchanged as the "topicid" request parameter.
     */
    private String topicID;
    /**
     * Shows the live character count as "(n/100)", kept up to date by mTextWatcher.
     */
    private TextView tx_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_mytopic_details_comment);

        normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_mytopic_details_comment);
        normalTopBar.setTile(R.string.comment);
        topicID = getIntent().getStringExtra("id");

        topicEdit = (LineEditText) findViewById(R.id.me_mytopic_comment);
        tx_num = (TextView) findViewById(R.id.tx_num);

        // The keyboard request is posted to the edit view's queue with a 100 ms delay instead of
        // being made directly inside onCreate.
        topicEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(topicEdit, 0);
            }
        }, 100);
        // From here on every edit updates the counter and is checked against the 100-character
        // limit.
        topicEdit.addTextChangedListener(mTextWatcher);

        progress = new ProgressDialogUtils(Me_MyTopicCommentActivity.this);

        initEvent();
    }

    /**
     * 屏幕文字改变监听
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the text seen by the latest onTextChanged so that afterTextChanged can check its
        // length; editStart and editEnd hold the selection read in afterTextChanged.
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;

            // The count is String length, that is UTF-16 units, so "abc" shows "(3/100)".
            int number = s.toString().length();
            tx_num.setText("(" + number + "/100)");
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = topicEdit.getSelectionStart();
            editEnd = topicEdit.getSelectionEnd();
            // Example: typing a 101st character at the end gives a cursor at 101, so delete(100,
            // 101) removes that one character and leaves exactly 100.
            if (temp.length() > 100) {
                ToastUtil.show(Me_MyTopicCommentActivity.this, R.string.fra_me_textlong_more);
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                topicEdit.setText(s);
                topicEdit.setSelection(tempSelection);
                // Calling setText above runs the watcher again, so the counter is set to the limit
                // explicitly afterwards.
                tx_num.setText("(100/100)");
            }
        }
    };

    /**
     * Wires the top bar: back closes the screen, and the send button is made visible and starts
     * the token-then-post sequence.
     */
    private void initEvent() {
        normalTopBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        normalTopBar.setSendVisibility(true);
        normalTopBar.setSendName(R.string.button_send);
        normalTopBar.setOnSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; text made only of spaces still goes on
                // to be posted.
                if (topicEdit.getText().toString().equals("")) {
                    ToastUtil.show(Me_MyTopicCommentActivity.this, getString(R.string.comm_set_editintext));
                    return;
                }
                // The argument becomes Message.what, and mHandler maps 0 to postComment.
                findToken(0);
            }
        });
    }

    /**
     * Sends the user id, topic id, comment text (as "context") and token to
     * INSERT_TOPICCOMMENTLIST. The progress dialog shown here is dismissed in both
     * onSuccess(TopiccommentCustom) and onError.
     */
    protected void postComment(String token) {
        progress.show(getString(R.string.comm_loading));
        RequestParams params = new RequestParams();
        params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("topicid", topicID);
        params.put("context", topicEdit.getText().toString());
        params.put("token", token);
        new GetDataFromServer().postData(params, UrlManager.INSERT_TOPICCOMMENTLIST, new ObjectCallBack<TopiccommentCustom>() {

            @Override
            public void onSuccess(TopiccommentCustom t) {
                hideSoftKeyboard();
                ToastUtil.show(Me_MyTopicCommentActivity.this, getString(R.string.topic_comment_success));
                progress.dismiss();
                // Builds the entry the caller receives. Content, topic id, update date and id come
                // from the server reply, while the nickname and user id belong to the current
                // user, and the type is fixed at 0.
                VCommentCommentreplyCustom commentCommentreplyCustom = new VCommentCommentreplyCustom();

                commentCommentreplyCustom.setContext(t.getContext());
                // The nickname is looked up in the local account table by the current user id, not
                // taken from the server reply.
                commentCommentreplyCustom.setCommentnickname(DBManager.getInstance().getAccountById(HtkHelper.getInstance().getCurrentUsernID()).getNickname());
                commentCommentreplyCustom.setType(0);
                commentCommentreplyCustom.setCommentuserid(HtkHelper.getInstance().getCurrentUsernID());
                commentCommentreplyCustom.setTopicid(t.getTopicid());
                commentCommentreplyCustom.setUpdatedate(t.getUpdatedate());
                commentCommentreplyCustom.setId(t.getId());

                Type type = new TypeToken<VCommentCommentreplyCustom>() {
                }.getType();
                String comment = new Gson().toJson(commentCommentreplyCustom, type);

                // The result is set before finish so that the launching screen receives the JSON
                // in its result.
                setResult(Activity.RESULT_OK, new Intent().putExtra("comment", comment));
                DBManager.getInstance().saveHealthyTopicCommect(commentCommentreplyCustom);
                finish();
            }

            // Only the single-object callback is used for this request; the list and raw-message
            // callbacks do nothing.
            @Override
            public void onSuccess(List<TopiccommentCustom> t) {
            }

            @Override
            public void onError(int error, String msg) {
                // A network check decides the message: the server's message is shown when a
                // network is available, otherwise a generic no-connection string.
                Log.d("提交评论错误信息：", msg);
                if (NetUtils.hasNetwork(Me_MyTopicCommentActivity.this)) {
                    ToastUtil.show(Me_MyTopicCommentActivity.this, msg);
                } else {
                    ToastUtil.show(Me_MyTopicCommentActivity.this, getString(R.string.comm_no_netconnect));
                }
                progress.dismiss();
            }

            @Override
            public void onSuccessMsg(String result) {
            }

        });
    }

    /**
     * 本地Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 0 is handled, and it posts the comment with the token stored under "token"
            // in the message data; other codes are ignored.
            if (msg.what == 0) {
                postComment(msg.getData().getString("token"));
            }
        }
    };

    /**
     * 获取Token
     */
    private void findToken(final int optType) {
        // Fetches a token asynchronously and forwards it through mHandler with what set to
        // optType. Both error callbacks are empty, so a failed token lookup shows nothing and
        // sends no request.
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

            @Override
            public void onSuccess(TokenInfo value) {
                Message uMessage = new Message();
                uMessage.what = optType;
                // Message.getData creates an empty Bundle when none exists, so the token can be
                // put straight into it.
                uMessage.getData().putString("token", value.getToken());
                mHandler.sendMessage(uMessage);
            }

            @Override
            public void onError(int errorCode, String msg) {

            }

            @Override
            public void onError(String msg) {
            }
        });
    }

}
