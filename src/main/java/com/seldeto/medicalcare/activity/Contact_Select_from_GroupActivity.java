/*
 * Lets the user pick another member of a chat group. The "groupId" extra selects members from the
 * local Chat_GroupMemberDao, the current user is filtered out, and the rest are listed with avatar
 * and nickname. Tapping a member broadcasts that member's nickname with action "groupNickName" and
 * closes the screen, so listeners receive a nickname, not a user id.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.Chat_GroupMemberDao;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.domain.ChatGroupMemberCustom;
import com.seldeto.medicalcare.widget.CircleImageView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

public class Contact_Select_from_GroupActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private NormalTopBar normal;
	private ListView list_group;
	private String groupId;
	private ChatGroupCustom groupCustom;
	/**
	 * This is the same list the adapter shows, so onItemClick can index it by position directly.
	 */
	private ArrayList<ChatGroupMemberCustom> members;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_from_group);
		groupId = getIntent().getStringExtra("groupId");
		initView();
		initEvent();
	}

	private void initView() {
		// Members are loaded only when a groupId was passed.
		if (groupId != null) {
			Chat_GroupMemberDao dao = new Chat_GroupMemberDao(
					getApplicationContext());
			// The list order follows the map's iteration order.
			Map<String, ChatGroupMemberCustom> chatGroupMemberCustomListByThrGroupId = dao
					.getChatGroupMemberCustomListByThrGroupId(groupId);
			members = new ArrayList<ChatGroupMemberCustom>();
			for (ChatGroupMemberCustom customs : chatGroupMemberCustomListByThrGroupId
					.values()) {
				// Skips the current user so nobody can pick themselves. Each stored member needs a
				// non-null user id for this comparison.
				if (!customs.getUserid().equals(
						HtkHelper.getInstance().getCurrentUsernID())) {
					members.add(customs);
				}
			}
		}
		normal = (NormalTopBar) findViewById(R.id.normal);
		list_group = (ListView) findViewById(R.id.list_Group);
		GroupAdapter adapter = new GroupAdapter(members);
		list_group.setAdapter(adapter);
		list_group.setOnItemClickListener(this);

	}

	private void initEvent() {
		normal.setTile(R.string.select_from_group);
		normal.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class GroupAdapter extends BaseAdapter {
		private ArrayList<ChatGroupMemberCustom> menList;

		public GroupAdapter(ArrayList<ChatGroupMemberCustom> menList) {
			this.menList = menList;
		}

		@Override
		public int getCount() {
			return menList.size();
		}

		@Override
		public Object getItem(int position) {
			return menList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row and caches its child views in a ViewHolder only for new views.
			// Recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						Contact_Select_from_GroupActivity.this).inflate(
						R.layout.list_group_item, null);
				holder.cir_img = (CircleImageView) convertView
						.findViewById(R.id.cir_img);
				holder.tx_nick = (TextView) convertView
						.findViewById(R.id.tx_nick);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChatGroupMemberCustom object = menList.get(position);
			// The avatar loads asynchronously into the reused image view.
			ImageLoader.getInstance().displayImage(
					object.getMemberAvatar(), holder.cir_img);
			holder.tx_nick.setText(object.getMembernickname());
			return convertView;
		}
	}

	public class ViewHolder {
		CircleImageView cir_img;
		TextView tx_nick;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header row here, so the position maps straight to members.
		String nickname = members.get(position).getMembernickname();
		// The broadcast carries only an action and no target, so any receiver registered for
		// "groupNickName" gets the nickname.
		Intent intent = new Intent();  
		intent.setAction("groupNickName");  
		intent.putExtra("nickname", nickname);  
		sendBroadcast(intent);  
		finish();
	}

}
