/*
 * Shows the comments passed in the arguments for a stream, lets a logged-in user post a new
 * comment from a bottom dialog, and opens a share screen. Tapping edit_tx opens the dialog through
 * postComment, or the login screen if no user is logged in. The dialog's send button returns to
 * onClick, which fetches a token through findToken. The token arrives in mHandler, and
 * postComminText sends the dialog text with the stream id, user id and token. The server's list
 * then replaces the adapter's data. dialog and edText are created by postComment and read by the
 * send path, so the dialog must be open before a comment is sent.
 */
package com.seldeto.medicalcare.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.FlvSpreadCommentCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.wxapi.WXEntryActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FlvCommentFra extends BaseFragment implements View.OnClickListener {
    private View view;
    private ListView listView;
    private TextView edit_tx;
    private Listadapter adapter;
    /**
     * Starts as the "commentList" argument from onCreateView and is later replaced by the server's
     * list after a post.
     */
    private List<FlvSpreadCommentCustom> commentList = new ArrayList<FlvSpreadCommentCustom>();
    /**
     * Stream id. It is sent as "flvspreadid", passed to the share screen, and when null it stops
     * the dialog from opening and blocks posting.
     */
    private String id;
    private RelativeLayout rel_edit;
    /**
     * title, avatar and into are only forwarded to the share screen.
     */
    private String title,avatar,into;
    private EditText edText;
    private Dialog dialog;
    private ImageView img_share;
    private Button sendComment,comment_send;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fra_flv_comment, container, false);
        Bundle arguments = getArguments();
        if(arguments != null){
            id = arguments.getString("id");
            title = arguments.getString("title");
            into = arguments.getString("into");
            avatar = arguments.getString("avatar");
            commentList = (List<FlvSpreadCommentCustom>) arguments.getSerializable("commentList");
        }
        return view;
    }

    @Override
    protected void initView() {
        listView = (ListView) view.findViewById(R.id.comminListView);
        edit_tx = (TextView) view.findViewById(R.id.edit_tx);
        rel_edit = (RelativeLayout) view.findViewById(R.id.rel_edit);
        img_share = (ImageView) view.findViewById(R.id.img_share);
        img_share.setOnClickListener(this);
        edit_tx.setOnClickListener(this);
        adapter = new Listadapter(commentList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setUpView() {

    }

    @Override
    public void onClick(View v) {
        String titles;
        switch (v.getId()){
            case R.id.edit_tx://弹窗
                // Users who are not logged in get a toast and the login screen instead of the
                // dialog.
                if (HtkHelper.getInstance().isLoggedIn()) {
                    if (id != null) {
                        postComment();
                    }
                } else {
                    ToastUtil.show(getActivity(), R.string.no_loadin);
                    startActivity(new Intent(getActivity(), Me_LogInActivity.class));

                }
                break;
            // The send button's listener is set in postComment, so this case only fires from an
            // open dialog.
            case R.id.comment_send:
                if (id != null) {
                    findToken(0);
                }
                break;
            case R.id.img_share:
                // Picks the share title prefix by role, checked in order: patient, doctor, medical
                // agent, then the patient wording as the default. A doctor, for example, gets
                // health_dcotor_live + ": " + title.
                if(HtkHelper.getInstance().isPatient()){
                    titles = getString(R.string.health_live);
                }else if(HtkHelper.getInstance().isDoctor()){
                    titles = getString(R.string.health_dcotor_live);
                }else if(HtkHelper.getInstance().isDocAgent()){
                    titles = getString(R.string.health_medical_live);
                }else {
                    titles = getString(R.string.health_live);
                }
                // Starts the share screen with request code 1, passing the stream id,
                // shareLive=true, the built title, into, avatar and type 1.
                startActivityForResult(new Intent(getActivity(), WXEntryActivity.class).putExtra("liveid", id)
                        .putExtra("shareLive", true).putExtra("titles", titles + ": " + title)
                        .putExtra("into",into).putExtra("avatar",avatar).putExtra("type",1),1);
                break;
        }
    }

    /**
     * Runs on mHandler's thread once a token is known, and reads the text from the open dialog's
     * edText.
     */
    private void postComminText(String token) {
        if (id != null) {
            RequestParams params = new RequestParams();
            params.add("flvspreadid", id);
            String content = edText.getText().toString();
            // Blank text sends nothing: the user sees a "content required" toast and the dialog
            // closes.
            if (content != null && !TextUtils.isEmpty(content)) {
                params.add("content", edText.getText().toString());
                params.add("userid", HtkHelper.getInstance().getCurrentUsernID());
                params.put("token", token);
                new GetDataFromServer().getList(params, UrlManager.INSERT_FLVSPREADCOMMENT, new ObjectCallBack<FlvSpreadCommentCustom>() {
                    @Override
                    public void onSuccess(List<FlvSpreadCommentCustom> list) {
                        if (list != null && list.size() > 0) {
                            // The response is taken as the full comment list, not as the one new
                            // comment. The adapter's list is swapped, redrawn and scrolled back to
                            // the first row.
                            commentList = list;
                            if (list != null && list.size() > 0) {
                                adapter.addAllData(list);
                                adapter.notifyDataSetChanged();
                                listView.setSelection(0);
                            }
                        }
                        // Each result callback closes the dialog, so it does not stay open after a
                        // reply.
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(FlvSpreadCommentCustom t) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccessMsg(String string) {
                        dialog.dismiss();
                        ToastUtil.show(getActivity(), string);
                    }

                    @Override
                    public void onError(int errorNo, String strMsg) {
                        dialog.dismiss();
                        ToastUtil.show(getActivity(), strMsg);
                    }
                });
            } else {
                ToastUtil.show(getActivity(), R.string.healthrecord_context_nonull);
                dialog.dismiss();
            }
        } else {
            ToastUtil.show(getActivity(), R.string.send_fail);
        }
    }

    public class Listadapter extends BaseAdapter {
        List<FlvSpreadCommentCustom> list = new ArrayList<FlvSpreadCommentCustom>();

        public Listadapter(List<FlvSpreadCommentCustom> list) {
            this.list = list;
        }

        /**
         * Replaces the list instead of appending to it, so the caller must pass the complete list
         * and then call notifyDataSetChanged.
         */
        public void addAllData(List<FlvSpreadCommentCustom> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.act_commin_fra, null);
                holder.img_circle = (CircleImageView) view.findViewById(R.id.img_circle);
                holder.nickname = (TextView) view.findViewById(R.id.nickname);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.text = (TextView) view.findViewById(R.id.text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Guards against drawing from an empty list; a recycled view then keeps its old
            // contents.
            if (list != null && list.size() > 0) {
                FlvSpreadCommentCustom comment = list.get(i);
                String nickname = comment.getNickname();
                String context = comment.getContent();
                String time = comment.getCreatedate();
                String avatar = comment.getAvatar();
                holder.nickname.setText(nickname);
                holder.text.setText(context);
                // createdate is parsed by DateUtils.StringToDate and shown through
                // DateUtils.getTimestampString.
                holder.time.setText(DateUtils.getTimestampString(DateUtils.StringToDate(time, null)));
                // The avatar loads asynchronously through Universal Image Loader, and each bind
                // issues a new request for the recycled view.
                ImageLoader.getInstance().displayImage(avatar, holder.img_circle);
            }
            return view;
        }
    }

    public class ViewHolder {
        public CircleImageView img_circle;
        public TextView nickname, time, text;
    }

    /**
     * Brings the token from AsyncAccount's callback to the thread that created this Handler. Case
     * 0 matches findToken(0) from the send button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    postComminText(msg.getData().getString("token"));
                    break;
            }
        }
    };

    /**
     * Creates a new dialog each time and overwrites dialog and edText, so the send path always
     * reads the most recently opened dialog.
     */
    protected void postComment() {
        dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.act_me_details_info_dialog, null);
        edText = (EditText) view.findViewById(R.id.health_editor);
        comment_send = (Button) view.findViewById(R.id.comment_send);
        comment_send.setText(R.string.comment);
        comment_send.setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
        edText.setOnClickListener(this);
        edText.setHint(R.string.say_some);
        // The keyboard request is delayed 100 ms so it runs after the dialog has been shown and
        // the editor is attached to its window.
        edText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edText, 0);
            }
        }, 100);

        // Sets the dialog window to full width, content height and the bottom of the screen, so
        // the editor sits above the keyboard like an input bar.
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(p);
    }
    /**
     * Token errors close the dialog and show a send failure message.
     */
    private void findToken(final int optType) {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo t) {
                // Only the token is packed; postComminText reads the id and text from fields.
                Message message = new Message();
                message.what = optType;
                message.getData().putString("token", t.getToken());
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                onTokenError();
            }

            @Override
            public void onError(String content) {
                onTokenError();
            }
        });
    }

    private void onTokenError() {
        // Posting to mHandler runs the dismiss and the toast on the handler's thread, whatever
        // thread the token callback used.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // dialog is null if the dialog was never opened, so it is checked before
                // dismissing.
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.show(getActivity(), R.string.send_fail);
            }
        });
    }
}
