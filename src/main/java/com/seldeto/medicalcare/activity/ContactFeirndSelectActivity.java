/*
 * Builds a pick list of contacts, filtered by the signed-in user's role, followed by chat groups,
 * and returns the choice to the caller. onCreate reads the extras, fills the contact and group
 * lists, then creates the adapter, which copies both lists, so they must be complete before
 * initView runs. A tapped row maps to a contact or a group by position and returns at once. In
 * isLive mode contacts are chosen with checkboxes instead: each check edits idlist and arr, and
 * the top bar's OK button returns idlist. Back in isLive mode returns an empty list.
 */
package com.seldeto.medicalcare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.Chat_GroupDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.ChatGroupCustom;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.widget.NineGridImageViewAdapter;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picker for a contact or a chat group. It returns RESULT_OK with either a single "id", or,
 * in isLive mode, an ArrayList "list" of checked contact ids.
 */
public class ContactFeirndSelectActivity extends BaseActivity {

    private ListView li_business_card;
    private MyAdapter adapter;
    /**
     * Contacts, shown before any group.
     */
    private List<Account> list = new ArrayList<Account>();
    /**
     * Groups, loaded only when no toUserId is given.
     */
    private List<ChatGroupCustom> grouplist = new ArrayList<ChatGroupCustom>();
    private NormalTopBar topbar_act_business_card_details;
    private boolean isLive;
    /**
     * Checked state keyed by row position, used to restore checkboxes when rows are recycled.
     */
    private SparseBooleanArray arr = new SparseBooleanArray();
    /**
     * Ids of the contacts checked so far, returned under "list", kept free of duplicates.
     */
    ArrayList<String> idlist = new ArrayList<String>();
    private String liveId;
    private boolean shareLive;
    private String objectid;
    private String avatar;
    private String liveinto;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_business_card);
        String toUserId = getIntent().getStringExtra("toUserId");
        isLive = getIntent().getBooleanExtra("isLive", false);
        liveId = getIntent().getStringExtra("liveId");
        shareLive = getIntent().getBooleanExtra("shareLive", false);
        objectid=getIntent().getStringExtra("objectid");
        avatar=getIntent().getStringExtra("avatar");
        liveinto=getIntent().getStringExtra("liveinto");
        title=getIntent().getStringExtra("title");
        // Must run before initView, because MyAdapter copies list and grouplist when it is
        // constructed.
        iniFriList(toUserId);
        initView();
        initEvent();
    }

    private void iniFriList(String fromUserId) {
    	
    	// Groups are offered only when no user is excluded.
    	if (fromUserId==null||fromUserId.isEmpty()) {
    		Chat_GroupDao mChatGroupDao = new Chat_GroupDao(this);
            grouplist = mChatGroupDao.getChatGroupCustomList(HtkHelper.getInstance().getCurrentUsernID());	
		}
        for (Map.Entry<String, Account> entry : HtkHelper.getInstance().getContactList()
                .entrySet()) {
            // The current user and the excluded toUserId are never listed.
            if (entry.getValue().getId()
                    .equals(HtkHelper.getInstance().getCurrentUsernID())||entry.getValue().getId().equals(fromUserId)) {
                continue;
            }
            // Which contacts qualify depends on the signed-in role; a user matching none of the
            // three role checks gets no contacts.
            if (HtkHelper.getInstance().isPatient()) {
                if (entry.getValue().getRelationtype() == 0
                        || entry.getValue().getRelationtype() == 1) {
                    list.add(entry.getValue());
                }
            } else if (HtkHelper.getInstance().isDoctor()) {
                if ((entry.getValue().getType() == 0 && entry
                        .getValue().getRelationtype() == 2)
                        || (entry.getValue().getRelationtype() == 3)) {
                    list.add(entry.getValue());
                }
            } else if (HtkHelper.getInstance().isDocAgent()) {
                if ((entry.getValue().getRelationtype() == 3)) {
                    list.add(entry.getValue());
                }
            }
        }

    }

    private void initView() {
        topbar_act_business_card_details = (NormalTopBar) findViewById(R.id.topbar_act_business_card_details);
        topbar_act_business_card_details.setTile(R.string.contact_pick_contacs);
        li_business_card = (ListView) findViewById(R.id.li_business_card);
        // The OK button appears only in multi-select mode, so the send listener can only fire
        // there.
        if (isLive) {
            topbar_act_business_card_details.setSendVisibility(true);
            topbar_act_business_card_details.setSendName(R.string.ok);
        }
        adapter = new MyAdapter(list, grouplist);
        li_business_card.setAdapter(adapter);
    }

    private void initEvent() {
        topbar_act_business_card_details
                .setOnBackListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In isLive mode back clears the selection but still returns RESULT_OK
                        // with an empty list. Otherwise the activity finishes without setResult,
                        // which leaves the default RESULT_CANCELED.
                        if (isLive) {
                        	idlist.clear();
                            setResult(RESULT_OK, new Intent().putStringArrayListExtra("list", idlist));
                            finish();
                        } else {
                            finish();
                        }

                    }
                });
        topbar_act_business_card_details
                .setOnSendListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns whatever has been checked, possibly an empty list.
                        setResult(RESULT_OK, new Intent().putStringArrayListExtra("list", idlist));
                        finish();
                    }
                });
        li_business_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                // Positions below list.size() are contacts; the rest are groups offset by the
                // number of contacts. With 3 contacts and 2 groups, position 4 maps to
                // grouplist.get(1).
                if(position<list.size()) {
                    // In isLive mode tapping a contact row does nothing, since selection goes
                    // through its checkbox; group rows still return at once.
                    if (isLive) {
                        return;
                    }
                	if (shareLive) {
						setResult(RESULT_OK, new Intent()
												.putExtra("id", list.get(position)
												.getId()));
					}else 
                    setResult(RESULT_OK, new Intent()
                            .putExtra("id", list.get(position).getId()));
                   
                }else {
                	// For a group, the returned "id" is its thrgroupid rather than a contact id.
                	setResult(RESULT_OK, new Intent()
                			.putExtra("id", grouplist.get(position-list.size()).getThrgroupid()));
                	
                }
                finish();
            }
        });
    }

    /**
     * Views of one row, stored as the row's tag so recycled rows skip findViewById; the CheckBox
     * is only used by contact rows.
     */
    private class ViewHolder {

        public ImageView imageView;
        public TextView textView;
        public CheckBox imageView_live;
        public ImageView groudIcon;

    }

    /**
     * Shows contacts followed by groups in one list, using two row types.
     */
    public class MyAdapter extends BaseAdapter {
    	private List<Account> listF = new ArrayList<Account>();
        private List<ChatGroupCustom> groupList = new ArrayList<ChatGroupCustom>();
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;

        /**
         * Contacts then groups, in the same order the click listener assumes when it maps
         * positions.
         */
        private List<Object> allItems;

        public MyAdapter(List<Account> list, List<ChatGroupCustom> grouplist) {
			listF.addAll(list);
			groupList.addAll(grouplist);
        	allItems = new ArrayList<Object>();
        	allItems.addAll(list);
        	allItems.addAll(grouplist);
        }

        @Override
        public int getItemViewType(int position) {
            // The split point is the number of contacts, the same boundary the click listener
            // uses.
            if(position<listF.size()){
                return TYPE_1;
            }else{
                return TYPE_2;
            }
        }




        @Override
        public int getViewTypeCount() {
             // Two view types make the ListView reuse contact rows only for contacts and group
             // rows only for groups. A reused holder therefore has the fields its branch below
             // reads.
             return 2;
        }


        public int getCount() {
            return allItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return allItems.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            // This fresh holder is dropped when a recycled view arrives; the tagged one is used
            // instead.
            ViewHolder viewHolder = new ViewHolder();
            final Object obj = allItems.get(position);
            if (view == null) {
                int type = getItemViewType(position);
                switch (type){
                    case TYPE_1:
                        view = LayoutInflater.from(ContactFeirndSelectActivity.this).inflate(
                                R.layout.act_business_card_item, null);
                        viewHolder.imageView_live = (CheckBox) view
                                .findViewById(R.id.checkbox);
                        if (isLive) {
                            viewHolder.imageView_live.setVisibility(View.VISIBLE);
                        }
                        viewHolder.imageView = (ImageView) view
                                .findViewById(R.id.img_icon);
                        viewHolder.textView = (TextView) view
                                .findViewById(R.id.tx_friend_name);
                        viewHolder.groudIcon  = (ImageView) view.findViewById(R.id.groudIcon);
                        // Contact rows hide the group icon; group rows hide the contact avatar.
                        viewHolder.groudIcon.setVisibility(View.INVISIBLE);
                        break;
                    case TYPE_2:
                        view = LayoutInflater.from(ContactFeirndSelectActivity.this).inflate(
                                R.layout.act_business_card_item, null);
                        viewHolder.imageView = (ImageView) view
                                .findViewById(R.id.img_icon);
                        viewHolder.textView = (TextView) view
                                .findViewById(R.id.tx_friend_name);

                        viewHolder.groudIcon  = (ImageView) view.findViewById(R.id.groudIcon);
                        viewHolder.imageView.setVisibility(View.INVISIBLE);
                        break;
                }
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            switch (getItemViewType(position)){
                case TYPE_1:
                    Account account = (Account)obj;
                    AccountUtils.setAccountAvatar(ContactFeirndSelectActivity.this,
                            account.getId(),viewHolder.imageView);
                    viewHolder.textView.setText(account.getNickname());
                    if (isLive) {
                        viewHolder.imageView_live.setTag(position);
                        // The listener is replaced on every bind, before setChecked, so the change
                        // event that setChecked may fire refers to the row now shown. It cannot
                        // clear the state of the position this view showed before.
                        viewHolder.imageView_live
                                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                    public void onCheckedChanged(CompoundButton buttonView,
                                                                 boolean isChecked) {
                                        int i = (Integer) buttonView.getTag();
                                        if (isChecked) {
                                            Account account = (Account)allItems.get(position);
                                            // The contains check stops duplicates when a re-bind
                                            // fires a checked event for a contact already
                                            // selected.
                                            if(!idlist.contains(account.getId())){
                                                idlist.add(account.getId());
                                            }
                                            arr.put(i, true);
                                        } else {
                                            Account account = (Account)allItems.get(position);
                                            // Unchecking clears the position in arr and removes
                                            // the first occurrence of the id from idlist, if
                                            // present.
                                            arr.delete(i);
                                            if(idlist.contains(account.getId())){
                                                int j= idlist.indexOf((account.getId()));
                                                idlist.remove(j);
                                            }

                                        }
                                    }
                                });
                        // Restores the saved state for this position; positions never checked
                        // default to unchecked.
                        viewHolder.imageView_live.setChecked(arr.get(position, false));
                    }

                    break;
                case TYPE_2:
                    ChatGroupCustom chatGroupCustom = (ChatGroupCustom)obj;
                    viewHolder.textView.setText(chatGroupCustom.getGroupname());
                    NineGridImageViewAdapter<String> mAdapter = new NineGridImageViewAdapter<String>() {
                        @Override
                        protected void onDisplayImage(Context context, ImageView imageView, String s) {
                            ImageLoader.getInstance().displayImage(s, imageView);
                        }

                        @Override
                        protected ImageView generateImageView(Context context) {
                            return super.generateImageView(context);
                        }
                    };
                    // Group rows load only the group's avatar URL, through ImageLoader, into the
                    // group icon.
                    ImageLoader.getInstance().displayImage(chatGroupCustom.getAvatarurl(),viewHolder.groudIcon);
                    break;
            }
            return view;
        }

    }
}
