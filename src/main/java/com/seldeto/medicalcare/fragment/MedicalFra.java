/*
 * Lists the current user's contacts on top of BaseContactListFra, picking the contact map by role
 * (doctor 0, patient 1), opening a doctor or patient detail screen on tap and offering deletion on
 * long press. Deletion runs dialog, progress, findToken, Handler, then deleteContact, whose server
 * success clears chat, database rows and the contact store before refreshing the list. Two sync
 * listeners are registered with HtkHelper in setUpView and removed in onDestroy; they hide the
 * loading view, and a successful contact-info sync reloads the list.
 */
package com.seldeto.medicalcare.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactDoctorDetailsActivity;
import com.seldeto.medicalcare.activity.ContactPatientDetailsActivity;
import com.seldeto.medicalcare.base.BaseContactListFra;
import com.seldeto.medicalcare.db.AccountDao;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.RefreshUtils;
import com.seldeto.medicalcare.utils.SessionUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.Types;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.ContactItemView;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.List;

/**
 * 简介	医助列表
 */


public class MedicalFra extends BaseContactListFra {
    private static final String TAG = "MedicalFra";
    private Account ac;
    private ProgressDialogUtils progress;
    /**
     * Added on top of the list in initView and hidden once contacts are synced, or when a sync
     * listener fires.
     */
    private View loadingView;
    private ContactItemView applicationItem;
    private ContactSyncListener contactSyncListener;
    private ContactInfoSyncListener contactInfoSyncListener;

    @Override
    protected void initView() {
        super.initView();
        // Inflated with a null root because contentContainer.addView attaches it below.
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.em_loading_data, null);
        progress = new ProgressDialogUtils(getActivity());
        contentContainer.addView(loadingView);
        registerForContextMenu(listView);
        ac = new AccountDao(getActivity()).getAccountById(HtkHelper.getInstance().getCurrentUsernID());

    }

    @Override
    public void refresh() {
        RefreshUtils refreshUtils = new RefreshUtils();
        if (HtkHelper.getInstance().isDoctor())
            setContactsMap(refreshUtils.getContactMap(0));
        else if (HtkHelper.getInstance().isPatient())
            setContactsMap(refreshUtils.getContactMap(1));
        else
            setContactsMap(null);
        super.refresh();
    }

    @Override
    protected void setUpView() {

        RefreshUtils refreshUtils = new RefreshUtils();
        // Unlike refresh, this sets no null map for other users. If both checks were true, the
        // patient map set second would win.
        if (HtkHelper.getInstance().isDoctor())
            setContactsMap(refreshUtils.getContactMap(0));
        if (HtkHelper.getInstance().isPatient())
            setContactsMap(refreshUtils.getContactMap(1));
        super.setUpView();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Account user = (Account) listView.getItemAtPosition(position);
                // The two checks are independent, so an account that matches both opens both
                // screens. The doctor screen gets type "0"; the patient screen gets type "1", the
                // whole Account under "date" and cantalk "1".
                if (user.getUsertype().equals(Types.医生.toString()) || user.getType() == 1) {
                    startActivity(new Intent(getActivity(), ContactDoctorDetailsActivity.class)
                            .putExtra("userId", user.getId())
                            .putExtra("type", "0"));
                }
                if (user.getUsertype().equals(Types.患者.toString()) || user.getType() == 0) {
                    startActivity(new Intent(getActivity(), ContactPatientDetailsActivity.class)
                            .putExtra("userId", user.getId())
                            .putExtra("type", "1")
                            .putExtra("date", (Account) listView.getItemAtPosition(position))
                            .putExtra("cantalk", "1"));
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen account is kept in the base-class fields so the delete button's
                // callback can reach it after the dialog closes.
                toBeProcessUser = (Account) listView.getItemAtPosition(position);
                toBeProcessUsername = toBeProcessUser.getNickname();
                final Dialog dialog = new Dialog(getActivity(),
                        R.style.MyDialogStyle);
                View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.chat_contactdelete_dialog, null);
                dialog.setCanceledOnTouchOutside(true);
                TextView delete_user = (TextView) inflate.findViewById(R.id.delete_user);
                // Only patients get the delete_contact text; other users keep the text from the
                // layout.
                if (HtkHelper.getInstance().isPatient())
                    delete_user.setText(getString(R.string.delete_contact));
                delete_user.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress is shown before the asynchronous token lookup, and is
                        // closed by findToken's error paths or by deleteContact's callbacks.
                        progress.show(getString(R.string.comm_loading));
                        try {
                            findToken(0, toBeProcessUser);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            progress.dismiss();
                            ToastUtil.show(getActivity(), getString(R.string.contact_delete_failed));
                        }
                        // The dialog closes at once. The progress closes in deleteContact's
                        // callbacks, on a token error or in the catch above.
                        dialog.dismiss();
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(inflate);
                dialog.show();
                return true;
            }
        });

        contactSyncListener = new ContactSyncListener();
        HtkHelper.getInstance().addSyncContactListener(contactSyncListener);

        contactInfoSyncListener = new ContactInfoSyncListener();
        HtkHelper.getInstance().getUserProfileManager().addSyncContactInfoListener(contactInfoSyncListener);

        // If contacts are neither synced nor syncing, the loading view keeps its inflated
        // visibility until a listener fires.
        if (HtkHelper.getInstance().isContactsSyncedWithServer()) {
            loadingView.setVisibility(View.GONE);
        } else if (HtkHelper.getInstance().isSyncingContactsWithServer()) {
            loadingView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners must be removed, or HtkHelper keeps references to this fragment after it
        // is destroyed.
        if (contactSyncListener != null) {
            HtkHelper.getInstance().removeSyncContactListener(contactSyncListener);
            contactSyncListener = null;
        }

        if (contactInfoSyncListener != null) {
            HtkHelper.getInstance().getUserProfileManager().removeSyncContactInfoListener(contactInfoSyncListener);
        }
    }

    class ContactSyncListener implements HtkHelper.DataSyncListener {
        @Override
        public void onSyncComplete(final boolean success) {
            Log.d(TAG, "联系人列表同步成功:" + success);
            // The contact list sync hides the loading view only on success; a failed sync leaves
            // it visible.
            if (success) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    class ContactInfoSyncListener implements HtkHelper.DataSyncListener {

        @Override
        public void onSyncComplete(boolean success) {
            Log.d(TAG, "联系人信息列表同步成功:" + success);
            // The info sync hides the loading view whatever the outcome, and reloads the list only
            // on success.
            loadingView.setVisibility(View.GONE);
            if (success)
                refresh();
        }
    }

    public void deleteContact(final Account user, String token) {
        RequestParams params = new RequestParams();
        String url = "";
        // Patients always use the friends endpoint. For others, type 0 uses friends and any other
        // type uses the medical endpoint; for example, a doctor deleting a type 1 account posts to
        // DELETE_CONTACTMEDICAL.
        if (HtkHelper.getInstance().isPatient())
            url = UrlManager.DELETE_CONTACTFRIENDS;
        else {
            if (user.getType() == 0)
                url = UrlManager.DELETE_CONTACTFRIENDS;
            else
                url = UrlManager.DELETE_CONTACTMEDICAL;
        }
        // The two endpoints name the other user differently: memberUserid for the medical one,
        // friendid for the friends one.
        if (url.equals(UrlManager.DELETE_CONTACTMEDICAL)) {
            params.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
            params.put("memberUserid", user.getId());
        } else {
            params.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
            params.put("friendid", user.getId());
        }
        params.put("token", token);
        new GetDataFromServer().postData(params, url, new ObjectCallBack<Account>() {

            @Override
            public void onSuccess(List<Account> list) {
            }

            @Override
            public void onSuccess(final Account account) {
                try {
                    // A failure from the NIM friend service closes the progress and shows a toast,
                    // but the local cleanup below still runs.
                    NIMClient.getService(FriendService.class).deleteFriend(user.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    progress.dismiss();
                    ToastUtil.show(getActivity(), e.getMessage());
                }
                // 删除相关数据
                DBManager.getInstance().deleteUserUnReadTopic(user.getId());
                DBManager.getInstance().deleteGRQ(user.getId());
                DBManager.getInstance().deleteEmPowerUserByID(user.getId());
                // Peer-to-peer chat history with the removed user is cleared from the NIM message
                // store.
                NIMClient.getService(MsgService.class).clearChattingHistory(user.getId(), SessionTypeEnum.P2P);

                // The account returned by the server decides the store update: type 0 is removed
                // from the contacts, any other type is saved again with 0.
                if (account.getType() == 0)
                    HtkHelper.getInstance().deleteContact(account);
                else
                    HtkHelper.getInstance().saveContact(account, 0);
                // The account is removed from the list the base class displays before
                // contactListLayout.refresh redraws it.
                contactList.remove(user);
                // 更新相关UI
                SessionUtils.deleteRecentContactSession(account.getId());
                contactListLayout.refresh();
                progress.dismiss();
            }

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onError(int errCode, String errMsg) {
                progress.dismiss();
                ToastUtil.show(getActivity(), errMsg);

            }
        });
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // msg.obj carries the Account that findToken was given, so it is cast back
                    // here; the token is read from the message Bundle.
                    deleteContact((Account) msg.obj, msg.getData().getString("token"));
                    break;
            }
        }
    };

    private void findToken(final int optType, final Object obj) {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo token) {
                Message msg = new Message();
                msg.what = optType;
                msg.getData().putString("token", token.getToken());
                // The target account rides in msg.obj alongside the token, so one Handler message
                // carries everything deleteContact needs.
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onError(String errMsg) {
                // Both error callbacks close the progress opened by the delete button and show the
                // message, ending the delete attempt.
                progress.dismiss();
                ToastUtil.show(getActivity(), errMsg);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                progress.dismiss();
                ToastUtil.show(getActivity(), errMsg);
            }
        });
    }
}
