/*
 * Reacts to friend-list change events from the NIM SDK by updating local contact state and then
 * syncing with the app server, which first needs an access token. onEvent turns each added or
 * deleted friend into a handler message with what 6. The handler calls findToken, which on success
 * posts a new message whose what is the requested operation and whose bundle carries the token.
 * The handler then dispatches that message to the matching server call. Server results are written
 * into HtkHelper's contact list or passed on as invite notifications, and successful lookups end
 * in an action_contact_changed broadcast.
 */
package com.seldeto.medicalcare.service.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.Chat_GRQDao;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.Chat_GRQ;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.friend.model.Friend;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyContactListener implements Observer<FriendChangedNotify> {
protected static final String TAG = "MyContactListener";
	
    /**
     * Both DAOs are built once in the constructor from the application context; onEvent uses them
     * to remove rows for deleted friends immediately, before any server call.
     */
    private UserDao userDao;
    private Chat_GRQDao chat_GRQDao;
    
	/**
	 * Needs HtkHelper to already hold an application context, since both DAOs are created from it
	 * here.
	 */
	public MyContactListener(){
		this.userDao = new UserDao(HtkHelper.getInstance().getAppContext());
		this.chat_GRQDao = new Chat_GRQDao(HtkHelper.getInstance().getAppContext());
	}

    
    /**
     * 获取申请人的信息
     * @param userid 申请人ID
     */
    private void getChatGRQFromServer(final String userid, String token, final ValueCallBack<String> vcb){
        // Looks up the pending request in which userid asked the current user, so requester and
        // receiver are the reverse of contactAgreed's query to the same URL.
        RequestParams params = new RequestParams();
        params.put("requestUserid", userid);
        params.put("receiveUserid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", token);
		//异步获取好友请求信息
		new GetDataFromServer().getSingle(params, UrlManager.FIND_CHATGRQ_BYREQUESTUSERID_AND_RECEIVERID, new ObjectCallBack<Chat_GRQ>() {
			
			@Override
			public void onSuccess(final Chat_GRQ grq) {
                // Builds a fresh request record instead of passing the server object on, and gives
                // it status 0, where contactAgreed uses 1 for a request the other side accepted.
                Chat_GRQ grq1 = new Chat_GRQ();
                grq1.setId(grq.getId());
                grq1.setRequestuserid(userid);
                grq1.setReceiveuserid(HtkHelper.getInstance().getCurrentUsernID());
                grq1.setRequesterNickname(grq.getRequesterNickname());
                grq1.setCreatedate(grq.getCreatedate());
                grq1.setReason(grq.getReason());
                grq1.setReceiveuserid(grq.getReceiveuserid());
                grq1.setReceiverNickname(grq.getReceiverNickname());
                Log.d(TAG, userid + "请求加你为好友,reason: " + grq.getReason());
                grq1.setStatus(0);
                
                HtkHelper.getInstance().notifyNewIviteMessage(grq1);
                // The callback gets back the requester id, not the record; the handler only uses
                // success to send a refresh broadcast.
                vcb.onSuccess(userid);
			}
			
			@Override
			public void onSuccessMsg(String msg) {
			}
			
			@Override
			public void onSuccess(List<Chat_GRQ> list) {
				
			}
			
			@Override
			public void onError(int code, String msg) {
				// Errors are passed straight up, and the handler's callbacks ignore them, so a
				// failed lookup produces no notification and no broadcast.
				vcb.onError(code, msg);
			}
		});
	}
	
    /**
     * 好友请求被同意
     * 
     * @param userid
     */
	private void contactadded(final String userid, String token, final ValueCallBack<Account> vcb){
    	
        // Asks the server for the friend's Account by frienduserid, with the current user id sent
        // alongside.
        RequestParams params = new RequestParams();
        params.put("frienduserid", userid);
        params.put("currentuserid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("token", token);
    	new GetDataFromServer().getSingle(params, UrlManager.FIND_ACCOUNTBYID, new ObjectCallBack<Account>() {

			@Override
			public void onSuccess(Account account) {

                // The account is persisted through saveContact only when userid is not already a
                // key, so an existing contact is not saved twice; the map entry is still replaced
                // with the fresh account either way.
                Map<String, Account> localUsers = HtkHelper.getInstance().getContactList();
                Map<String, Account> toAddUsers = new HashMap<String, Account>();
                if (!localUsers.containsKey(userid)) {
                	HtkHelper.getInstance().saveContact(account,1);
                }
                toAddUsers.put(userid, account);
                localUsers.putAll(toAddUsers);
                vcb.onSuccess(account);
			}

            @Override
            public void onSuccess(List<Account> list) {
            }
            @Override
            public void onSuccessMsg(String msg) {
            }
			@Override
			public void onError(int code, String msg) {
				vcb.onError(code, msg);
			}
        });
    }
    /**
     * 我方好友请求被对方同意
     * 
     * @param userid
     */
	private void contactAgreed(final String userid, String token, final ValueCallBack<String> vcb){
    	
        RequestParams params = new RequestParams();
        // Here the current user is the requester and userid the receiver, because this handles the
        // other side agreeing to our own request.
        params.put("requestUserid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("receiveUserid", userid);
        params.put("token", token);
		//异步获取好友请求信息
		new GetDataFromServer().getSingle(params, UrlManager.FIND_CHATGRQ_BYREQUESTUSERID_AND_RECEIVERID, new ObjectCallBack<Chat_GRQ>() {
			
			@Override
			public void onSuccess(Chat_GRQ request) {
                Chat_GRQ grq = new Chat_GRQ();
                Log.d(TAG, userid + "同意了你的好友请求");
                // The server's own request object is reused and marked with status 1 before
                // notification, unlike the new-invite path, which copies into a fresh record.
                request.setStatus(1);
                
                HtkHelper.getInstance().notifyNewIviteMessage(request);
                vcb.onSuccess(userid);
			}
			
			@Override
			public void onSuccessMsg(String msg) {
			}
			
			@Override
			public void onSuccess(List<Chat_GRQ> list) {
				
			}
			
			@Override
			public void onError(int code, String msg) {
				vcb.onError(code, msg);
			}
		});		
    }

    /**
     * 删除好友关系
     * 
     * @param friendid
     */
    private void contactDeleted(final String friendid, String token){
        // Posts the deletion to the server after onEvent has already removed the local rows; every
        // callback is empty, so the result of the post is not used.
        RequestParams params = new RequestParams();
        params.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
        params.put("friendid", friendid);
        params.put("token", token);

		//异步执行删除
		new GetDataFromServer().postData(params, UrlManager.DELETE_CONTACTFRIENDS, new ObjectCallBack<String>() {
			
			@Override
			public void onSuccessMsg(String msg) {
			}
			
			@Override
			public void onSuccess(List<String> list) {
			}
			
			@Override
			public void onSuccess(String result) {
			}
			
			@Override
			public void onError(int code, String msg) {
			}
		});
    	
    }
	
	private void saveContact(String userid){
        
        RequestParams params = new RequestParams();
        params.put("id", userid);
	}
	
   @Override
    public void onEvent(FriendChangedNotify notify) {
       // 对方已成为好友：获取令牌后处理同意事件
       for (Friend f : notify.getAddedOrUpdatedFriends()) {
           // isMyFriend is checked again, so an added-or-updated entry that the SDK does not
           // report as a friend is skipped.
           if (NIMClient.getService(FriendService.class).isMyFriend(f.getAccount())) {
               // what 6 routes to findToken with arg1 left at 0 retries; optType 5 selects
               // contactAgreed once the token arrives, with the account id carried in obj.
               Message message = new Message();
               message.what = 6;
               message.getData().putInt("optType", 5);
               message.obj = f.getAccount();
               handler.sendMessage(message);
           }
       }

       for (String account : notify.getDeletedFriends()) {
           // 删除好友
           HtkHelper.getInstance().getContactList().remove(account);
           userDao.deleteContact(account);
           chat_GRQDao.deleteGRQ(account);
           Message message = new Message();
           message.what = 6;
           message.getData().putInt("optType", 2);
           message.obj = account;
           handler.sendMessage(message);
       }
    }

   /**
    * Resolves a token, then posts back to this handler with what set to optType, the token in the
    * bundle and the same obj, so the handler case for that operation runs next.
    */
   private void findToken(final int optType, final Object object, final int tries){
   		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
   			
   			@Override
   			public void onSuccess(TokenInfo info) {
   				Message message = new Message();
   				message.what = optType;
   				message.getData().putString("token", info.getToken());
   				message.obj = object;
   				handler.sendMessage(message);
   			}
   			
   			// On either error the token request is posted again a few seconds later, up to three
   			// times, so the operation that asked for the token is kept.
   			@Override
   			public void onError(int code, String msg) {
   				retryFindToken(optType, object, tries);
   			}
   			
   			@Override
   			public void onError(String msg) {
   				retryFindToken(optType, object, tries);
   			}
   		});
   }

   private void retryFindToken(int optType, Object object, int tries){
   		// Worked count: the first request carries tries 0; failures then post arg1 1, 2 and 3, and
   		// a failure at tries 3 stops here, so one operation makes at most four token requests.
   		if (tries >= 3) {
   			return;
   		}
   		Message message = new Message();
   		message.what = 6;
   		message.arg1 = tries + 1;
   		message.getData().putInt("optType", optType);
   		message.obj = object;
   		// The retry goes back through case 6, so the five-second wait is kept by the message queue
   		// rather than by a blocked thread.
   		handler.sendMessageDelayed(message, 5000);
   }
   
   /**
    * Created without an explicit Looper, so it binds to the looper of the thread that constructs
    * this listener, and that thread must have one.
    */
   private Handler handler = new Handler() {
       public void handleMessage(Message msg) {
       	
       	// Cases 0, 1, 2 and 5 read the user id from obj and the token from the bundle; case 4 only
       	// refreshes; case 6 fetches a token and re-enters here.
       	switch (msg.what) {
       	// 主动添加好友方面
           case 0:
           	getChatGRQFromServer(msg.obj.toString(), msg.getData().getString("token"), new ValueCallBack<String>() {
   				
   				@Override
   				public void onSuccess(String userid) {
      				// 刷新ui
      	        	HtkHelper.getInstance().getBroadcastManager().sendBroadcast(new Intent("action_contact_changed"));
   				}
   				
   				@Override
   				public void onError(int code, String message) {
   					
   				}
   				
   				@Override
   				public void onError(String message) {
   					
   				}
   			});
               break;
           // 同意方面
           case 1:
           	contactadded((String) msg.obj, msg.getData().getString("token"), new ValueCallBack<Account>() {
   				
   				@Override
   				public void onSuccess(Account account) {
      				// 刷新ui
      	        	HtkHelper.getInstance().getBroadcastManager().sendBroadcast(new Intent("action_contact_changed"));
   				}
   				
   				@Override
   				public void onError(int code, String message) {
   					
   				}
   				
   				@Override
   				public void onError(String message) {
   					
   				}
   			});
               break;
           case 2:
           	contactDeleted((String) msg.obj, msg.getData().getString("token"));
               break;
           case 4:
           	HtkHelper.getInstance().getBroadcastManager()
               .sendBroadcast(new Intent("action_contact_changed"));
               break;
           case 5:
           	contactAgreed((String) msg.obj, msg.getData().getString("token"), new ValueCallBack<String>() {
   				
   				@Override
   				public void onSuccess(String userid) {
      				// 刷新ui
      	        	HtkHelper.getInstance().getBroadcastManager().sendBroadcast(new Intent("action_contact_changed"));
   				}
   				
   				@Override
   				public void onError(int code, String message) {
   					
   				}
   				
   				@Override
   				public void onError(String message) {
   					
   				}
   			});
               break;
           case 6:
           	// arg1 carries the retry count between attempts; first calls from onEvent leave it at
           	// 0.
           	findToken(msg.getData().getInt("optType"), msg.obj, msg.arg1);
               break;

           default:
               break;
       	}
       }
   };
}
