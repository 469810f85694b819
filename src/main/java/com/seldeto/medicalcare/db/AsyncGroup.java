/*
 * Wraps the app's chat-group and contact server calls. Each method builds RequestParams with a
 * token and hands them to a GetDataFromServer method for one UrlManager endpoint. The
 * ObjectCallBack overrides then forward results to a ValueCallBack or write them locally through
 * DBManager, HtkHelper and the DAO classes. Group sync chains two requests, groups for the current
 * user and then members of those groups, and stores both only after the second succeeds. Deleting
 * a group dismisses its NIM team before posting the server delete. Adding a contact posts a
 * follow, accepts the NIM friend request, sends a tip message and then stores or updates the local
 * Account.
 */
package com.seldeto.medicalcare.db;

import android.content.Context;
import android.text.TextUtils;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ChatContactMedicalCustom;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.ChatGroupMemberCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;

import java.util.List;

/**
 * Instances hold only a Context. Every call creates its own GetDataFromServer, and results reach
 * the caller only through the callbacks.
 */
public class AsyncGroup {
    private static String TAG = "AsyncGroup";
    /**
     * Used only to resolve string resources in addFriend and sentTipMessage; the sync and DAO
     * paths use HtkHelper's app context instead.
     */
    private Context context;

    public AsyncGroup(Context context) {
        this.context = context;
    }

    //同步群和群成员
    public void asyncGroupData(final String loginPassword, final ValueCallBack<List<ChatGroupCustom>> callBack) {
        // Loads the groups of the current user, then the members of all of them in one request,
        // then stores both. If the group list is null or empty, callBack gets it and nothing is stored.
        asyncGroupFromServerByMemberUserId(loginPassword, new ValueCallBack<List<ChatGroupCustom>>() {
            @Override
            public void onSuccess(final List<ChatGroupCustom> groups) {
                // A null or empty list skips the member request and all storage and is passed
                // straight to callBack.onSuccess, so callers must accept null here.
                if (null != groups && groups.size() > 0) {
                    StringBuffer groupids = new StringBuffer();
                    for (ChatGroupCustom groupCustom : groups) {
                        groupids.append(groupCustom.getId() + ",");
                    }
                    // Drops the trailing comma. For example, ids 12 and 34 build "12,34,", and
                    // cutting at lastIndexOf(",") gives "12,34", sent as one groupid value for
                    // every group.
                    String groupid = groupids.toString().substring(0, groupids.toString().lastIndexOf(","));
                    asyncGroupMemberFromServer(groupid, loginPassword, new ValueCallBack<List<ChatGroupMemberCustom>>() {
                        @Override
                        public void onSuccess(List<ChatGroupMemberCustom> groupCustoms) {
                            // Groups are written only once the member request has succeeded. If it
                            // fails, neither groups nor members are stored and callBack.onError
                            // gets the code.
                            Chat_GroupDao chat_groupDao = new Chat_GroupDao(HtkHelper.getInstance().getAppContext());
                            chat_groupDao.saveGroupList(groups);

                            for (ChatGroupCustom groupCustom : groups
                                    ) {
                                Chat_GroupMemberDao chat_groupMemberDao = new Chat_GroupMemberDao(HtkHelper.getInstance().getAppContext());
                                // Every group is passed the same combined member list from the
                                // single request, with flag true.
                                chat_groupMemberDao.saveChatGroupMemberList(true, groupCustom, groupCustoms);
                            }
                            // callBack receives the server groups only after both tables have been
                            // written.
                            callBack.onSuccess(groups);

                        }

                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onError(int code, String msg) {
                            callBack.onError(code, msg);
                        }
                    });
                } else {
                    callBack.onSuccess(groups);
                }
            }

            @Override
            public void onError(String error) {

            }

            // A failed group request is forwarded here, and the member request is then never made.
            @Override
            public void onError(int code, String msg) {
                callBack.onError(code, msg);
            }

        });
    }


    /**
     * Posts the server delete and forwards only the server's message or error to callBack. Unlike
     * the two-argument overload, it neither dismisses the NIM team nor changes local storage.
     */
    public void sysncDeleteGroup(final String groupId, final String groupownerid, final String loginPassword, final ValueCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        params.put("groupownerid", groupownerid);
        params.put("token", loginPassword);
        new GetDataFromServer().postData(params, UrlManager.DELETE_CHATGROUP, new ObjectCallBack<ChatGroupCustom>() {
            @Override
            public void onSuccessMsg(String msg) {
                callBack.onSuccess(msg);
            }

            @Override
            public void onError(int code, String msg) {
                callBack.onError(code, msg);
            }

            @Override
            public void onSuccess(ChatGroupCustom object) {

            }

            @Override
            public void onSuccess(List<ChatGroupCustom> list) {

            }
        });
    }

    /**
     * Fetches one group by its server id and saves it through DBManager. Nothing is reported back,
     * and errors are only printed.
     */
    public void sysncGetGroupDetails(String objectId, final String loginPassword) {
        RequestParams params = new RequestParams();
        params.put("id", objectId);
        params.put("token", loginPassword);
        new GetDataFromServer().getSingle(params, UrlManager.FIND_CHATGROUPBYID, new ObjectCallBack<ChatGroupCustom>() {
            @Override
            public void onSuccess(ChatGroupCustom object) {
                DBManager.getInstance().saveGroup(object);
            }

            @Override
            public void onError(int code, String msg) {
                System.out.println(msg);
            }

            @Override
            public void onSuccess(List<ChatGroupCustom> list) {

            }

            @Override
            public void onSuccessMsg(String msg) {

            }
        });
    }

    /**
     * Deletes a group that is known locally, found by grpId. A grpId with no local row does
     * nothing at all.
     */
    public void sysncDeleteGroup(final String grpId, final String loginPassword) {
        final ChatGroupCustom groupCustom = DBManager.getInstance().getGroupByGroupId(grpId);
        if (null != groupCustom) {
            try {
                // thrgroupid serves as the NIM team id. DeleteGroup runs whether or not
                // dismissTeam throws, through the catch branch below.
                NIMClient.getService(TeamService.class).dismissTeam(groupCustom.getThrgroupid());
                DeleteGroup(grpId, groupCustom.getGroupownerid(), loginPassword);
            } catch (Exception e) {
                DeleteGroup(grpId, groupCustom.getGroupownerid(), loginPassword);
            }
        }
    }

    /**
     * The local group row is removed only when onSuccessMsg arrives, so a server error leaves
     * local data unchanged.
     */
    public void DeleteGroup(final String groupId, String groupownerid, final String loginPassword) {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        params.put("groupownerid", groupownerid);
        params.put("token", loginPassword);
        new GetDataFromServer().postData(params, UrlManager.DELETE_CHATGROUP, new ObjectCallBack<ChatGroupCustom>() {
            @Override
            public void onSuccess(ChatGroupCustom object) {

            }

            @Override
            public void onSuccess(List<ChatGroupCustom> list) {

            }

            @Override
            public void onSuccessMsg(String msg) {
                DBManager.getInstance().deleteGroup(groupId);
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }

    /**
     * Lists the groups containing the current user, taking the user id from HtkHelper rather than
     * from a parameter; the list is forwarded unchanged.
     */
    public void asyncGroupFromServerByMemberUserId(final String loginPassword, final ValueCallBack<List<ChatGroupCustom>> callBack) {
        RequestParams params = new RequestParams();
        params.put("groupMemberUserId", HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", loginPassword);
        new GetDataFromServer().getList(params, UrlManager.FIND_CHATGROUP_BY_MEMBERUSERID, new ObjectCallBack<ChatGroupCustom>() {
            @Override
            public void onSuccess(ChatGroupCustom object) {

            }

            @Override
            public void onSuccess(List<ChatGroupCustom> list) {
                callBack.onSuccess(list);
            }

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onError(int code, String msg) {
                callBack.onError(code, msg);
            }


        });
    }

    /**
     * groupId may hold several ids joined by commas, as asyncGroupData sends it; the returned
     * member list is forwarded unchanged.
     */
    public void asyncGroupMemberFromServer(String groupId, final String loginPassword, final ValueCallBack<List<ChatGroupMemberCustom>> callBack) {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        params.put("token", loginPassword);
        new GetDataFromServer().getList(params, UrlManager.FIND_CHATGROUP_MEMBERLIST_BYGROUPID, new ObjectCallBack<ChatGroupMemberCustom>() {
            @Override
            public void onSuccess(ChatGroupMemberCustom object) {

            }

            @Override
            public void onSuccess(List<ChatGroupMemberCustom> list) {
                callBack.onSuccess(list);
            }

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onError(int code, String msg) {
                callBack.onError(code, msg);
            }
        });
    }

    /**
     * Looks up one group by its thrgroupid and forwards it to callBack without storing it.
     */
    public void asyncGroupFromServerByThrGroupId(String thrgroupid, final String loginPassword, final ValueCallBack<ChatGroupCustom> callBack) {
        RequestParams paramms = new RequestParams();
        paramms.put("thrgroupid", thrgroupid);
        paramms.put("token", loginPassword);
        new GetDataFromServer().getSingle(paramms, UrlManager.FIND_CHATGROUP_BY_THRGROUPID, new ObjectCallBack<ChatGroupCustom>() {
            @Override
            public void onSuccess(ChatGroupCustom object) {
                callBack.onSuccess(object);
            }

            @Override
            public void onSuccess(List<ChatGroupCustom> list) {

            }

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onError(int code, String msg) {
                callBack.onError(code, msg);
            }
        });
    }

    /**
     * Adds members on behalf of the current user. menberList is sent exactly as given, and the
     * server's member list is forwarded without being stored locally.
     */
    public void asyncInsertGroupMember(String groupId, String menberList, final String loginPassword, final ValueCallBack<List<ChatGroupMemberCustom>> callBack) {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        params.put("menberList", menberList);
        params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", loginPassword);
        new GetDataFromServer().postListData(params, UrlManager.INSERT_CHARGROUP_MEMBER, new ObjectCallBack<ChatGroupMemberCustom>() {
            @Override
            public void onSuccess(ChatGroupMemberCustom object) {

            }

            @Override
            public void onSuccess(List<ChatGroupMemberCustom> list) {
                callBack.onSuccess(list);
            }

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onError(int code, String msg) {
                callBack.onError(code, msg);
            }

        });
    }

    /**
     * Both outcomes reach callBack.onSuccess: the comm_success text on a list result and the
     * comm_fail text on an error. Callers tell them apart by the string, since callBack.onError is
     * never called here.
     */
    public void asyncDeleteGroupMember(String groupId, String groupUserId, final String loginPassword, final ValueCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.put("groupid", groupId);
        params.put("groupUserid", groupUserId);
        params.put("token", loginPassword);
        new GetDataFromServer().postData(params, UrlManager.DELETE_CHATGROUP_MEMBER, new ObjectCallBack<ChatGroupMemberCustom>() {
            @Override
            public void onSuccess(List<ChatGroupMemberCustom> list) {
                callBack.onSuccess(HtkHelper.getInstance().getAppContext().getResources().getString(R.string.comm_success));
            }

            @Override
            public void onError(int code, String msg) {
                callBack.onSuccess(HtkHelper.getInstance().getAppContext().getResources().getString(R.string.comm_fail));
            }

            @Override
            public void onSuccess(ChatGroupMemberCustom object) {

            }

            @Override
            public void onSuccessMsg(String msg) {

            }
        });
    }

    /**
     * Follows account via attentionDoctor. Then, unless isMyAndYourContactMedicalFriend(account,
     * 3) already holds, it accepts the NIM friend request, sends a tip message and stores the
     * contact. An error whose message is the is_contact string takes the same path with account as
     * the id, and other errors are dropped. If no user is logged in, none of this runs.
     */
    public void addFriend(final String account, final int qrCodeType, final String loginPassword) {
        attentionDoctor(account, loginPassword, new ValueCallBack<ChatContactMedicalCustom>() {
            // Assigned in onSuccess, or set to account on the is_contact error path.
            private String name;

            @Override
            public void onSuccess(ChatContactMedicalCustom custom) {
                try {
                    if (!HtkHelper.getInstance().isMyAndYourContactMedicalFriend(account, 3)) {
                        // Accepts using the member user id from the server's record rather than
                        // the raw account argument.
                        NIMClient.getService(FriendService.class).ackAddFriendRequest(custom.getMemberuserid(), true);
                        name = custom.getMembername();
                        // Falls back to the user id so the tip text never carries an empty name.
                        if (TextUtils.isEmpty(name)) {
                            name = custom.getMemberuserid();
                        }

                        sentTipMessage(account, qrCodeType, name);
                        // A contact missing locally is fetched through findAccount. A known one
                        // gets relation type 3 if isMyAndYourContactMedicalFriend(account, 2)
                        // holds, else 1, and is saved with saveContact mode 0.
                        Account user = DBManager.getInstance().getContactById(account);
                        if (null == user) {
                            findAccount(account, true, loginPassword);
                        } else {
                            if (HtkHelper.getInstance().isMyAndYourContactMedicalFriend(account, 2)) {
                                user.setRelationtype(3);
                            } else {
                                user.setRelationtype(1);
                            }
                            HtkHelper.getInstance().saveContact(user, 0);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String error) {
                System.out.println(error);
            }

            @Override
            public void onError(int code, String msg) {
                // Compared with the is_contact resource resolved from context; any other message
                // ends the handling silently.
                if (msg.equals(context.getString(R.string.is_contact))) {
                    name = account;
                    try {
                        if (!HtkHelper.getInstance().isMyAndYourContactMedicalFriend(account, 3)) {
                            NIMClient.getService(FriendService.class).ackAddFriendRequest(account, true);
                            sentTipMessage(account, qrCodeType, name);
                            Account user = DBManager.getInstance().getContactById(account);
                            if (null == user) {
                                findAccount(account, true, loginPassword);
                            } else {
                                if (HtkHelper.getInstance().isMyAndYourContactMedicalFriend(account, 2)) {
                                    user.setRelationtype(3);
                                } else {
                                    user.setRelationtype(1);
                                }
                                HtkHelper.getInstance().saveContact(user, 0);
                            }
                        }
                    } catch (Exception e) {
                        // If any step above throws, the tip is still sent, with account as the
                        // name.
                        sentTipMessage(account, qrCodeType, name);

                    }
                }
            }
        });

    }

    /**
     * Builds a P2P tip to account whose text depends on qrCodeType and the current user's role.
     * For qrCodeType 0, or a user who is not a doctor, the text is send_tip_msg_attention
     * formatted with the current nickname, then name.
     */
    public void sentTipMessage(String account, int qrCodeType, String name) {
        IMMessage msg = MessageBuilder.createTipMessage(account, SessionTypeEnum.P2P);
        String nickName = HtkHelper.getInstance().getCurrentUserInfo().getNickname();
        String content = "";
        if (qrCodeType == 0) {
            content = String.format(context.getString(R.string.send_tip_msg_attention), nickName, name);
        } else {
            if (HtkHelper.getInstance().isDoctor()) {
                // A doctor gets name followed by send_msg_submitids if account already matches
                // type 1 or 3, else name followed by send_msg_attention_and_submitids.
                boolean isMyfriend = HtkHelper.getInstance().isMyAndYourContactMedicalFriend(account, 1);
                boolean isAddfriend = HtkHelper.getInstance().isMyAndYourContactMedicalFriend(account, 3);
                if (isMyfriend || isAddfriend) {
                    // Only in this branch is an empty name replaced by the current user's own
                    // nickname.
                    if (TextUtils.isEmpty(name)) {
                        name = HtkHelper.getInstance().getCurrentUserInfo().getNickname();
                    }
                    content = name + context.getString(R.string.send_msg_submitids);
                } else {
                    content = name + context.getString(R.string.send_msg_attention_and_submitids);
                }
            } else {
                content = String.format(context.getString(R.string.send_tip_msg_attention), nickName, name);
            }
        }
        msg.setContent(content);
        // Marked as success so it appears as sent; with enableUnreadCount off, it is not counted
        // as unread.
        msg.setStatus(MsgStatusEnum.success);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        msg.setConfig(config);
        NIMClient.getService(MsgService.class).sendMessage(msg, false);
    }

    /**
     * Fetches account data for userId relative to the current user and saves it with saveContact
     * mode 1. isRelationshipFriend is unboxed at the check, so it must not be null. Errors are
     * ignored.
     */
    public void findAccount(String userId, final Boolean isRelationshipFriend, final String loginPassword) {
        RequestParams params = new RequestParams();
        params.put("frienduserid", userId);
        params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", loginPassword);
        new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {
            @Override
            public void onSuccess(Account object) {
                // When true, the relation type is forced to 1 before saving, which is how
                // addFriend stores newly found contacts.
                if (isRelationshipFriend) {
                    object.setRelationtype(1);
                }
                HtkHelper.getInstance().saveContact(object, 1);
            }

            @Override
            public void onSuccess(List<Account> list) {

            }

            @Override
            public void onSuccessMsg(String msg) {

            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * Posts a follow of memberUserId by the current user only while logged in. Otherwise it
     * returns without calling callback, so callers get neither success nor error.
     */
    private void attentionDoctor(String memberUserId, String loginPassword, final ValueCallBack<ChatContactMedicalCustom> callback) {
        if (HtkHelper.getInstance().isLoggedIn()) {
            RequestParams params = new RequestParams();
            params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
            params.put("memberuserid", memberUserId);
            params.put("token", loginPassword);
            new GetDataFromServer().postData(params, UrlManager.INSERT_CHATCONTACTMEDICAL, new ObjectCallBack<ChatContactMedicalCustom>() {
                @Override
                public void onSuccess(ChatContactMedicalCustom custom) {
                    callback.onSuccess(custom);
                }

                @Override
                public void onSuccess(List<ChatContactMedicalCustom> list) {

                }


                @Override
                public void onSuccessMsg(String msg) {

                }

                @Override
                public void onError(int code, String msg) {
                    callback.onError(code, msg);
                }
            });
        }
    }
}
