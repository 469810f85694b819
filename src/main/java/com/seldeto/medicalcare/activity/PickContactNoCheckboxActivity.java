/*
 * Lists the user's contacts with a sidebar index and returns the tapped contact's nickname to the
 * caller as "username" with RESULT_OK. getContaList fills and sorts contaList before the adapter
 * is built over it. Patients take the helper's contact list. Other users combine the Types.患者
 * contacts from AccountUtils with getContactFriendList(3). Four reserved list keys and accounts on
 * the FriendService blacklist are left out.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.ContactAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.lib.msg.HxCommonUtils;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.Types;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.Sidebar;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PickContactNoCheckboxActivity extends BaseActivity {


    private ListView listView;
    private Sidebar sidebar;
    List<Account> contaList;
    protected ContactAdapter contactAdapter;
    protected NormalTopBar normalTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pick_contact_no_checkbox);
        listView = (ListView) findViewById(R.id.list);
        sidebar = (Sidebar) findViewById(R.id.sidebar);
        sidebar.setListView(listView);
        contaList = new ArrayList<Account>();

        normalTopBar = (NormalTopBar) findViewById(R.id.pick_user_topbar);
        normalTopBar.setTile(R.string.forward);
        normalTopBar.setOnBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PickContactNoCheckboxActivity.this.finish();
            }
        });
        // Must run before the adapter is built, because the adapter is given contaList directly.
        getContaList();


        contactAdapter = new ContactAdapter(this, R.layout.row_contact, contaList, null);
        listView.setAdapter(contactAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(position);
            }
        });
    }


    protected void onListItemClick(int position) {
        // Returns the nickname, not the map key, of the row at that position.
        setResult(RESULT_OK, new Intent().putExtra("username", contactAdapter.getItem(position).getNickname()));
        finish();
    }

    private void getContaList() {
        contaList.clear();
        Map<String, Account> users = null;
        if (HtkHelper.getInstance().isPatient()) {
            users = HtkHelper.getInstance().getContactList();

        } else {
            users = AccountUtils.getMyContact(Types.患者.toString());
            Map<String, Account> success = HtkHelper.getInstance().getContactFriendList(3);
            // Merges into the map AccountUtils returned; on a duplicate key, the friend-list entry
            // replaces the earlier one.
            users.putAll(success);
        }
        // Locks on the map object itself while its entries are iterated.
        synchronized (users) {
            Iterator<Map.Entry<String, Account>> iterator = users.entrySet().iterator();
            FriendService service = NIMClient.getService(FriendService.class);

            // The blacklist is fetched once and checked by the map key of each entry.
            List<String> black = service.getBlackList();
            while (iterator.hasNext()) {
                Map.Entry<String, Account> entry = iterator.next();
                // Skip the special list entries and blacklisted accounts
                if (!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")
                        && !entry.getKey().equals("item_chatroom") && !entry.getKey().equals("item_robots") && !black.contains(entry.getKey())) {
                    Account user = entry.getValue();

                    // Runs for each kept user before the sort below, which compares
                    // getInitialLetter values.
                    HxCommonUtils.setUserInitialLetter(user, 1);

                    contaList.add(user);
                }
            }
        }
        Collections.sort(contaList, new Comparator<Account>() {

            @Override
            public int compare(Account lhs, Account rhs) {
                // Same initial letter with both nicknames non-null sorts by nickname, so "Ann"
                // comes before "Bob" under "B". Otherwise "#" goes last, and other letters compare
                // as strings, so "#" against "A" returns 1.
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

}
