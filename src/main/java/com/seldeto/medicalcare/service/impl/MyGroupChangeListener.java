/*
 * Keeps the local group tables in step with NIM team events. A team update is turned into handler
 * messages that first fetch a token, then load the group and its members from the app server and
 * store both. The final step inserts a local incoming text message announcing the invite in that
 * team session. Team removal deletes the matching local group and broadcasts action_group_changed.
 * The team-remove and team-update methods cache their SDK observer, so repeated calls register or
 * unregister the same instance.
 */
package com.seldeto.medicalcare.service.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncGroup;
import com.seldeto.medicalcare.db.Chat_GroupDao;
import com.seldeto.medicalcare.db.Chat_GroupMemberDao;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.ChatGroupMemberCustom;
import com.seldeto.medicalcare.domain.Chat_GRQ;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.List;

public class MyGroupChangeListener implements TeamServiceObserver {
protected static final String TAG = "MyGroupChangeListener";
	/**
	 * The first call creates the observer and later calls reuse it, so a call with register false
	 * passes the same instance that was registered.
	 */
	private Observer<Team> teamRemoveObserver;
	private Observer<List<Team>> teamUpdateObserver;


	@Override
	public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
		Observer<List<TeamMember>> nim_observer = new Observer<List<TeamMember>>(){

			@Override
			public void onEvent(List<TeamMember> members) {
				for(TeamMember member : members){
					String thrgroupId = member.getTid();
					boolean flag  = false;
					List<Team> teamList = NIMClient.getService(TeamService.class).queryTeamList();
					for(Team team : teamList){
						if(team.getId().equals(thrgroupId)){
							flag = true;
							break;
						}
					}
					// return leaves onEvent entirely, so members listed after the first one whose
					// team the SDK does not know are not examined.
					if(!flag){
						return;
					}
					//接受被邀请
					
					Chat_GRQ grq = new Chat_GRQ();
				}
				
			}};
	}


	@Override
	public void observeMemberRemove(Observer<List<TeamMember>> observer, boolean register) {
		Observer<List<TeamMember>> nim_observer = new Observer<List<TeamMember>>(){

			@Override
			public void onEvent(List<TeamMember> members) {
			}};
	}


	@Override
	public void observeTeamRemove(Observer<Team> observer, boolean register) {
		Observer<Team> nim_observer = teamRemoveObserver != null ? teamRemoveObserver : new Observer<Team>(){

			@Override
			public void onEvent(Team team) {
				//解散了
				String thrgroupId = team.getId();
				// The local group is deleted only when a row matches, but the broadcast below
				// is sent either way.
				ChatGroupCustom cgc = new Chat_GroupDao(HtkHelper.getInstance().getAppContext()).getGroupByThrGroupIdOrGroupId(thrgroupId, null);
				if(cgc != null){
					new Chat_GroupDao(HtkHelper.getInstance().getAppContext()).deleteGroup(cgc.getId());
				}
				HtkHelper.getInstance().getBroadcastManager().sendBroadcast(
						new Intent("action_group_changed"));
				
			}
		};
		teamRemoveObserver = nim_observer;
		NIMClient.getService(TeamServiceObserver.class).observeTeamRemove(nim_observer, register);
	}


	@Override
	public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
		Observer<List<Team>> nim_observer = teamUpdateObserver != null ? teamUpdateObserver : new Observer<List<Team>>(){

			@Override
			public void onEvent(List<Team> teams) {
				// One message is posted per team, with what 2 and optType 0, so each team fetches
				// its own token and then runs saveGroup separately.
				for(Team team : teams){
					String thrgroupId = team.getId();
					// The team creator is what saveGroupToMobile later looks up as the inviter's
					// contact id.
					String inviter = team.getCreator(); 
					Message message = new Message();
					message.what = 2;

					Bundle b = new Bundle();
					b.putString("thrgroupId", thrgroupId);
					b.putString("inviter", inviter);
					b.putInt("optType", 0);
					message.setData(b);
					handler.sendMessage(message);
				}
				
			}
		};
		teamUpdateObserver = nim_observer;
		NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(nim_observer, register);
	}

	/**
	 * Two chained server calls: the group is fetched by its NIM team id, then its members by the
	 * server-side group id. Nothing is written locally until both succeed, and then the group row
	 * and member list are saved together.
	 */
	private void saveGroup(final String thrgroupId, final String inviter, String token){
		AsyncGroup asyncGroup = new AsyncGroup(HtkHelper.getInstance().getAppContext());

		asyncGroup.asyncGroupFromServerByThrGroupId(thrgroupId, token, new ValueCallBack<ChatGroupCustom>() {


			@Override
			public void onSuccess(final ChatGroupCustom groupCustom) {
				AsyncGroup asyncGroup = new AsyncGroup(HtkHelper.getInstance().getAppContext());

				asyncGroup.asyncGroupMemberFromServer(groupCustom.getId(), token, new ValueCallBack<List<ChatGroupMemberCustom>>(){

					@Override
					public void onSuccess(List<ChatGroupMemberCustom> cgmcs) {
						new Chat_GroupDao(HtkHelper.getInstance().getAppContext()).saveGroup(groupCustom);
						new Chat_GroupMemberDao(HtkHelper.getInstance().getAppContext()).saveChatGroupMemberList(false, groupCustom, cgmcs);
				
						// what 1 hands off to saveGroupToMobile on the handler thread, carrying
						// only the two ids, not the fetched objects.
						Message message = new Message();
						message.what = 1;
						Bundle b = new Bundle();
						b.putString("thrgroupId", thrgroupId);
						b.putString("inviter", inviter);
						message.setData(b);
						handler.sendMessage(message);

					}

					@Override
					public void onError(int code, String msg) {
						System.out.println(msg);
					}

					@Override
					public void onError(String msg) {
					}
					
				});
			}

			// Either failure of the group fetch ends the chain with no action, so no group is
			// stored and no invite message is inserted for this update.
			@Override
			public void onError(int code, String msg) {
				
			}

			@Override
			public void onError(String msg) {
				
			}
		});
	}
	
	/**
	 * Acts only when the inviter is found as a local contact; otherwise no message is inserted and
	 * no broadcast is sent.
	 */
	private void saveGroupToMobile(String thrgroupId, String inviter) {

        UserDao userDao = new UserDao(HtkApplication.getInstance().getApplicationContext());
        Account user = userDao.getContactById(inviter);
        if (user != null) {
        	String inviteText = HtkHelper.getInstance().getAppContext()
					.getString(R.string.Invite_you_to_join_a_group_chat);
        	// The name shown is truename, falling back to nickname when truename is null or empty,
        	// followed by a space and the localized invite text.
        	IMMessage msg = MessageBuilder.createTextMessage(thrgroupId, SessionTypeEnum.Team, 
        			(!TextUtils.isEmpty(user.getTruename()) ? user.getTruename() : user.getNickname()) + " " + inviteText);
        	// Marked as an incoming, successfully delivered message so it appears as received in
        	// the team session; saveMessageToLocal stores it without sending it.
        	msg.setDirect(MsgDirectionEnum.In);
        	msg.setStatus(MsgStatusEnum.success);
        	NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
        	HtkHelper.getInstance().getNotifier().playRing(R.raw.msg);

        	Log.d(TAG, "onAutoAcceptInvitationFromGroup groupId:" + thrgroupId);
        	HtkHelper.getInstance().getBroadcastManager().sendBroadcast(new Intent("action_group_changed"));
        }
    }
	

  	/**
  	 * Both error callbacks are empty, so after a token failure nothing is posted and the team
  	 * update that asked for the token goes no further.
  	 */
  	private void findToken(final int optType, final String thrgroupId, final String inviter){
  		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
  			
  			@Override
  			public void onSuccess(TokenInfo info) {
  				Message message = new Message();
  				// optType becomes the message's what, so optType 0 leads to saveGroup with the
  				// token added next to the same ids.
  				message.what = optType;
  				message.getData().putString("token", info.getToken());
  				message.getData().putString("thrgroupId", thrgroupId);
  				message.getData().putString("inviter", inviter);
  				handler.sendMessage(message);
  			}
  			
  			@Override
  			public void onError(int code, String msg) {
  				
  			}
  			
  			@Override
  			public void onError(String msg) {
  			}
  		});
  	}
  
    /**
     * Bound to the looper of the constructing thread; one team update passes through case 2, then
     * case 0, then case 1.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	
        	switch (msg.what) {
            case 0:
            	saveGroup(msg.getData().getString("thrgroupId"),msg.getData().getString("inviter"), msg.getData().getString("token"));
                break;
                //群组保存后在本地插入邀请消息
            case 1:
    			saveGroupToMobile(msg.getData().getString("thrgroupId"),msg.getData().getString("inviter"));
                break;
            //先获取令牌再按 optType 处理
            case 2:
            	findToken(msg.getData().getInt("optType"), msg.getData().getString("thrgroupId"), msg.getData().getString("inviter"));
                break;
        	}
        }
  };
}
