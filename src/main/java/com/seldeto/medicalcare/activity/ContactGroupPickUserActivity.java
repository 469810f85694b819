/*
 * Lets the user tick contacts and returns them as "newmembers" with RESULT_OK. The result is
 * either a new group, when no "groupId" extra is given, or additions to that group. onCreate loads
 * the group's current member ids into exitingMembers and picks the contact source by whether the
 * current user is a patient; getContactList then filters and sorts that map into contactList.
 * PickContactAdapter keeps one checked flag per row position: existing members are shown gray and
 * held checked, and the "userId" extra starts checked. The confirm button reads those flags
 * through getToBeAddMembers, which appends the current user, so a new group needs only one other
 * ticked contact to reach its minimum of two.
 */
package com.seldeto.medicalcare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.ContactAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.Chat_GroupMemberDao;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ChatGroupMemberCustom;
import com.seldeto.medicalcare.lib.msg.HxCommonUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.RefreshUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.Sidebar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//选人名单
public class ContactGroupPickUserActivity extends BaseActivity {
    private PickContactAdapter contactAdapter;
    /**
     * Ids of users already in the group, empty when creating. Their rows cannot be unticked, and
     * getToBeAddMembers leaves them out.
     */
    private List<String> exitingMembers;
    private ListView listView;
    private Map<String, Account> accountMap;
    private List<Account> contactList;
    private String groupId;
    /**
     * Optional id from the Intent whose row starts ticked.
     */
    private String userId;
    protected boolean isCreatingNewGroup;
    private boolean isSignleChecked;
    private NormalTopBar normalTopBar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pick_group_contacts);
        normalTopBar = (NormalTopBar) findViewById(R.id.top_pick_group_contact);
        normalTopBar.setTile(R.string.contact_pick_contacs);
        normalTopBar.setSendName(R.string.ok);
        normalTopBar.setSendVisibility(true);

        groupId = getIntent().getStringExtra("groupId");
        userId = getIntent().getStringExtra("userId");

        if (exitingMembers == null) {
            exitingMembers = new ArrayList<>();
        }

        if (groupId == null) {
            isCreatingNewGroup = true;
        } else {
            // Reads the group's stored members and keeps only their user ids for membership
            // checks.
            Chat_GroupMemberDao dao = new Chat_GroupMemberDao(getApplicationContext());
            Map<String, ChatGroupMemberCustom> group_memberMap = dao
                    .getChatGroupMemberCustomList(groupId);

            for (Map.Entry<String, ChatGroupMemberCustom> entry : group_memberMap
                    .entrySet()) {
                exitingMembers.add(entry.getValue().getUserid());
            }

        }


        contactList = new ArrayList<>();
        Map<String, Account> contactMap;
        // Non-patients pick from getContactFriendList(3), copied into a new HashMap; patients use
        // the map RefreshUtils returns for argument 0.
        if (!HtkHelper.getInstance().isPatient()) {
            //非患者用户从好友列表中选人
            contactMap = HtkHelper.getInstance().getContactFriendList(3);
            accountMap = new HashMap<>();
            accountMap.putAll(contactMap);
        } else {
            accountMap = new RefreshUtils().getContactMap(0);
        }

        // Must fill contactList before the adapter is built, because the adapter sizes its checked
        // flags from the list when it is constructed.
        getContactList();

        listView = (ListView) findViewById(R.id.list);

        contactAdapter = new PickContactAdapter(this, R.layout.row_contact_with_checkbox, contactList, null);

        listView.setAdapter(contactAdapter);
        Sidebar sidebar = (Sidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);

        // Tapping a row toggles its checkbox, whose listener records the new state in
        // isCheckedArray.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                checkBox.toggle();
            }
        });

        normalTopBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        normalTopBar.setOnSendListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network is checked before members are collected; with no network nothing is
                // returned and the screen stays open.
                if (NetUtils.hasNetwork(ContactGroupPickUserActivity.this)) {
                    List<Account> newmembers = getToBeAddMembers();
                    if (groupId == null) {//创建群的时候
                        // The count includes the current user appended by getToBeAddMembers. One
                        // ticked friend plus self gives 2 and passes; ticking nobody gives 1 and
                        // shows the toast.
                        if (newmembers.size() < 2) {
                            ToastUtil.show(ContactGroupPickUserActivity.this, getString(R.string.contact_group_nopeople));

                        } else {
                            setResult(RESULT_OK, new Intent().putExtra("newmembers", (Serializable) newmembers));
                            finish();
                        }
                    } else {//添加群成员的时候
                        // The count holds the newly ticked users plus the current user when they
                        // are not already a member; existing members are never counted.
                        if (newmembers.size() < 1) {
                            ToastUtil.show(ContactGroupPickUserActivity.this, getString(R.string.contact_group_addpeople));
                        } else {
                            setResult(RESULT_OK, new Intent().putExtra("newmembers", (Serializable) newmembers));
                            finish();
                        }
                    }

                } else {
                    ToastUtil.show(ContactGroupPickUserActivity.this, getString(R.string.comm_no_netconnect));
                }
            }
        });
    }

    /**
     * Skips the four item_ keys and blacklisted ids while holding the map's lock, and sets each
     * account's initial letter. It then sorts by letter with "#" last, and by nickname within a
     * letter.
     */
    protected void getContactList() {
        if (contactList != null) {
            contactList.clear();
        } else
            contactList = new ArrayList<>();
        if (accountMap == null) {
            return;
        }

        synchronized (accountMap) {

            Iterator<Map.Entry<String, Account>> iterator = accountMap
                    .entrySet().iterator();
            List<String> blackList = NIMClient.getService(FriendService.class).getBlackList();
            while (iterator.hasNext()) {
                Map.Entry<String, Account> entry = iterator.next();

                if (!entry.getKey().equals("item_new_friends")
                        && !entry.getKey().equals("item_groups")
                        && !entry.getKey().equals("item_chatroom")
                        && !entry.getKey().equals("item_robots")) {
                    // 过滤掉黑名单的人
                    if (!blackList.contains(entry.getKey())) {
                        Account user = entry.getValue();
                        HxCommonUtils.setUserInitialLetter(user, 1);
                        contactList.add(user);
                    }
                }
            }
        }
        // 排序
        Collections.sort(contactList, new Comparator<Account>() {

            @Override
            public int compare(Account lhs, Account rhs) {
                // E.g. "B"/"Bea" against "B"/"Bo" compares nicknames. "#" against "C" returns 1,
                // so "#" rows go to the end. A null nickname falls through to the letter
                // comparison, which returns 0 for equal letters.
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter()) && lhs.getNickname() != null
                        && rhs.getNickname() != null) {
                    return lhs.getNickname().compareTo(rhs.getNickname());
                } else {
                    if ("#".equals(lhs.getInitialLetter())) {
                        return 1;
                    } else if ("#".equals(rhs.getInitialLetter())) {
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }
            }
        });
    }


    private class PickContactAdapter extends ContactAdapter {
        /**
         * One flag per row position, sized once from the list passed in. It holds the selection
         * because row views and their checkboxes are recycled.
         */
        private boolean[] isCheckedArray;

        public PickContactAdapter(Context context, int resource,
                                  List<Account> users, List<Integer> excludeUserTypes) {
            super(context, resource, users, excludeUserTypes);
            isCheckedArray = new boolean[users.size()];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            final String userid = getItem(position).getId();
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            if (checkBox != null) {
                // Existing members get the gray drawable. The row matching the userId extra is
                // marked checked in the flags.
                if (exitingMembers != null && exitingMembers.contains(userid)) {
                    checkBox.setButtonDrawable(R.drawable.bg_checkbox_gray_selector);
                } else {
                    if (userId != null && userid.equals(userId)) {
                        isCheckedArray[position] = true;
                        checkBox.setButtonDrawable(R.drawable.bg_checkbox_selector);
                    } else {
                        checkBox.setButtonDrawable(R.drawable.bg_checkbox_selector);
                    }
                }

                // The listener is attached before setChecked below, so a recycled checkbox fires
                // this row's listener rather than one left from an earlier position.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Existing members cannot be unticked: the box is set back to checked and
                        // the flag stays true.
                        if (exitingMembers.contains(userid)) {
                            checkBox.setChecked(true);
                            isChecked = true;
                        }
                        isCheckedArray[position] = isChecked;
                        // When isSignleChecked is true, a new tick clears every other flag and
                        // refreshes all rows, so only one stays checked.
                        if (isSignleChecked && isChecked) {
                            for (int i = 0; i < isCheckedArray.length; i++) {
                                if (i != position) {
                                    isCheckedArray[i] = false;
                                }
                            }
                            contactAdapter.notifyDataSetChanged();
                        }
                    }
                });

                // Restores the box from the flags. Existing members are forced true here, which is
                // why getToBeAddMembers filters them out again.
                if (exitingMembers.contains(userid)) {
                    checkBox.setChecked(true);
                    isCheckedArray[position] = true;
                } else {
                    checkBox.setChecked(isCheckedArray[position]);
                }
            }
            return view;
        }
    }

    /**
     * Builds the result from the checked flags minus existing members. It then appends the current
     * user's account from DBManager if they are not already a member.
     */
    private List<Account> getToBeAddMembers() {
        List<Account> members = new ArrayList<>();
        int length = contactAdapter.isCheckedArray.length;
        for (int i = 0; i < length; i++) {
            Account user = contactAdapter.getItem(i);
            if (contactAdapter.isCheckedArray[i]) {
                if (!exitingMembers.contains(user.getId())) {
                    members.add(user);
                }
            }
        }
        // 添加当前登录人
        if (!exitingMembers.contains(HtkHelper.getInstance().getCurrentUsernID())) {
            DBManager dbManager = DBManager.getInstance();
            members.add(dbManager.getAccountById(HtkHelper.getInstance().getCurrentUsernID()));
        }
        // 去除重复的成员
        for (int i = 0; i < members.size(); i++) {
            for (int j = members.size() - 1; j > i; j--) {
                if (members.get(i).getId().equals(members.get(j).getId())) {
                    members.remove(j);
                }
            }
        }
        return members;
    }
}
