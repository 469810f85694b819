/*
 * Shows the user's education entries with schoolmate and classmate counts, lets the user add, edit
 * or delete entries, and opens schoolmate or classmate searches. Every server request first gets a
 * token through findToken, which posts a message whose what code picks the job in mHandler: 0
 * refreshes the counts, 1 reloads the list and 2 deletes an entry. The list is first filled from
 * the local database, then replaced by the server list, which is saved locally when it is not
 * empty. The add/edit screen returns its results with request code 1 for an add and 2 for an edit
 * or delete.
 */
package com.seldeto.medicalcare.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.EducationAdapter;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.domain.UserEducationExperienceCustom;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the three tappable rows, list taps and list long presses; onClick
 * tells the rows apart by view id.
 */
public class FindClassManActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private RelativeLayout rl_find_schoolfriend, rl_find_classfriend,
			rl_add_education, appointment_tips;
	private TextView school_counts, class_counts;
	private ListView listView;
	/**
	 * Replaced as a whole in onCreate and showEducation, with a new adapter each time, while adds,
	 * edits and deletes change it in place and notify the current adapter.
	 */
	private List<UserEducationExperienceCustom> educationlist = new ArrayList<UserEducationExperienceCustom>();
	private EducationAdapter eduadapter;
	/**
	 * Enrolment date from the last counts response, passed as "date" to the classmate search; it
	 * stays empty until a response arrives.
	 */
	private String startDate = "";
	private NormalTopBar normalTopBar; //标题栏
	
	private ProgressDialogUtils progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_find_classman);
		// Created before any findToken call because the token and request error paths dismiss it.
		progress=new ProgressDialogUtils(FindClassManActivity.this);
		
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_find_classman);
		normalTopBar.setTile(R.string.contact_find_classman);
		
		// initEvent needs normalTopBar, set just above, and initView must run before the data load
		// below because both branches use listView and appointment_tips.
		initEvent();
		initView();
		
		//从本地取数据
		educationlist=DBManager.getInstance().getEducationList();
		// With no local entries, no adapter is set here and showEducation decides between the tip
		// and the list; otherwise the stored entries show at once and the server copy replaces
		// them later.
		if(educationlist.size()==0) {
			findToken(1,0); 
		} else {
			appointment_tips.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			eduadapter = new EducationAdapter(FindClassManActivity.this,
					educationlist);
				listView.setAdapter(eduadapter);
				eduadapter.notifyDataSetChanged();
			findToken(1,0);//再从网络取数据
		}
		
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so the first display starts both job 1 and job
		// 0; the counts are fetched again on every return to this screen.
		findToken(0,0); 
		super.onResume();
	}

	private void showSchoolFriendCound(String token) {

		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token); // token值

		new GetDataFromServer().getSingle(params,
				UrlManager.FIND_SCHOOLMATES_COUNT,
				new ObjectCallBack<UserEducationExperienceCustom>() {

					@Override
					public void onSuccessMsg(String msg) {
					}

					@Override
					public void onSuccess(
							List<UserEducationExperienceCustom> data) {
					}

					@Override
					public void onSuccess(UserEducationExperienceCustom data) {
						// A null response resets both counts to 0 and leaves startDate at its
						// previous value.
						if (data != null) {
							school_counts.setText(String.valueOf(data
									.getSchoolmatesCount()));
							class_counts.setText(String.valueOf(data
									.getTheSameEnrolDateCount()));

							startDate = data.getEnroldate();

						} else {
							school_counts.setText("0");
							class_counts.setText("0");
						}
					}

					@Override
					public void onError(int exeCode, String msg) {
						Log.d("获取错误：", msg);
					}
				});

	}

	private void initView() {
		rl_find_schoolfriend = (RelativeLayout) findViewById(R.id.rl_find_schoolfriend);
		rl_find_classfriend = (RelativeLayout) findViewById(R.id.rl_find_classfriend);
		rl_find_schoolfriend.setOnClickListener(this);
		rl_find_classfriend.setOnClickListener(this);

		school_counts = (TextView) findViewById(R.id.school_counts);
		class_counts = (TextView) findViewById(R.id.class_counts);

		rl_add_education = (RelativeLayout) findViewById(R.id.rl_add_education);
		rl_add_education.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.lv_find_classman);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		appointment_tips = (RelativeLayout) findViewById(R.id.appointment_tips);
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showEducation(String token) {

		// Without a network only a toast appears and no loading dialog, but the request is still
		// sent.
		if (NetUtils.hasNetwork(this)) {
			progress.show(getString(R.string.comm_loading));
		} else {
			ToastUtil.show(this,
					getString(R.string.comm_no_netconnect));
		}
		
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token); //token值

		new GetDataFromServer().getList(params,
				UrlManager.FIND_EDUCATION_EXPERIENCE_BY_USERID,
				new ObjectCallBack<UserEducationExperienceCustom>() {

					@Override
					public void onSuccessMsg(String msg) {


					}

					@Override
					public void onSuccess(UserEducationExperienceCustom data) {
					}

					@Override
					public void onSuccess(
							List<UserEducationExperienceCustom> data) {
						// A null list leaves the screen unchanged.
						if (data != null) {
							educationlist = data;
							eduadapter = new EducationAdapter(
									FindClassManActivity.this,
									educationlist);
							listView.setAdapter(eduadapter);
							eduadapter.notifyDataSetChanged();

							progress.dismiss();

							// An empty result shows the tip and is not passed to
							// saveEducationList; a non-empty one is shown and stored.
							if (data.size() == 0) {
								appointment_tips
										.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								appointment_tips
										.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								DBManager.getInstance().saveEducationList(data);
							}
						}
					}

					@Override
					public void onError(int exeCode, String msg) {
						Log.d("获取市列表错误：", msg);
						ToastUtil.show(FindClassManActivity.this, msg);
						progress.dismiss();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_find_schoolfriend:
			// Type 1 opens the schoolmate search; type 2 opens the classmate search and also
			// passes startDate.
			startActivity(new Intent(this, FindFriendActivity.class).putExtra(
					"type", 1));
			break;
		case R.id.rl_find_classfriend:
			startActivity(new Intent(this, FindFriendActivity.class).putExtra(
					"type", 2).putExtra("date", startDate));
			break;
		case R.id.rl_add_education:
			// Request code 1 sends the result to the add branch of onActivityResult.
			startActivityForResult(new Intent(this,
					Me_Details_AddEducationActivity.class).putExtra("type", 1),
					1);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {

				// The new entry comes back as JSON in the "list" extra and is parsed back with
				// Gson.
				Type type = new TypeToken<UserEducationExperienceCustom>() {
				}.getType();// 数据类型
				UserEducationExperienceCustom edu = new Gson().fromJson(
						data.getStringExtra("list"), type);

				// When this is the first entry, the tip is swapped for the list before the entry
				// is added.
				if (educationlist.size() == 0) {
					appointment_tips.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}

				educationlist.add(edu);
				// eduadapter is still null if no local entries were found and no server list has
				// arrived yet.
				if (eduadapter != null)
					eduadapter.notifyDataSetChanged();
				
				
				// A new entry can change the schoolmate and classmate counts, so only job 0 runs.
				findToken(0,0); 
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Request code 2 comes from onItemClick; the editor returns the position, and type
				// 1 means the entry was edited while any other type means it was deleted.
				Bundle b = data.getExtras();
				int position = b.getInt("position");
				int type = b.getInt("type");
				if (type == 1) {
					Type eduType = new TypeToken<UserEducationExperienceCustom>() {
					}.getType();// 数据类型
					UserEducationExperienceCustom editEducation = new Gson()
							.fromJson(data.getStringExtra("list"), eduType);
					// Inserting and then removing the next index replaces the entry in place: [A,
					// B, C] with position 1 becomes [A, B', B, C] and then [A, B', C].
					educationlist.add(position, editEducation);
					educationlist.remove(position + 1);

				} else {
					educationlist.remove(position);
				}
				eduadapter.notifyDataSetChanged();
				findToken(0,0); 
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Type type = new TypeToken<UserEducationExperienceCustom>() {
		}.getType();// 数据类型
		// The tapped entry goes to the editor as JSON together with its position, so the result
		// can find it again under request code 2.
		String list = new Gson().toJson(educationlist.get(position), type);

		startActivityForResult(new Intent(FindClassManActivity.this,
				Me_Details_AddEducationActivity.class).putExtra("list", list)
				.putExtra("type", 2).putExtra("position", position), 2);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// The confirmation dialog starts the delete only from its OK button, through a token
		// request with job 2.
		final Dialog dialog = new Dialog(FindClassManActivity.this,
				R.style.MyDialogStyle);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.act_contact_userset_setmsg,
				null);
		dialog.setCanceledOnTouchOutside(true); // 用户触摸对话框外面的区域，对话框自己主动消掉。
		TextView setmsg = (TextView) layout.findViewById(R.id.chat_msg_context);
		setmsg.setText(getString(R.string.chat_msg_deleteeducation));
		Button okBtn = (Button) layout.findViewById(R.id.chat_msg_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progress.show(getString(R.string.comm_loading));
				findToken(2,position);
				dialog.dismiss();
			}
		});
		Button cancelBtn = (Button) layout.findViewById(R.id.chat_msg_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		dialog.show();

		// Returning true marks the long press as handled, so the same touch does not also trigger
		// onItemClick.
		return true;
	}

	private void delEducation(final int position, String token) {
		RequestParams params = new RequestParams();
		// The server delete goes by the entry's id, read from the list at the position of the long
		// press.
		params.put("id", educationlist.get(position).getId());
		params.put("token", token); // token值

		new GetDataFromServer().postData(params, UrlManager.DELETE_EDUCATION_EXPERIENCE, 
				new ObjectCallBack<UserEducationExperienceCustom>() {

			@Override
			public void onSuccessMsg(String msg) {
				Log.d("上传成功信息：", msg);
			}

			@Override
			public void onSuccess(
					List<UserEducationExperienceCustom> data) {

			}

			@Override
			public void onSuccess(UserEducationExperienceCustom data) {
						progress.dismiss();
						// The id is read through position, so the database delete and the toast
						// must come before educationlist.remove shifts the entries.
						DBManager.getInstance().deleteEducation(educationlist.get(position).getId());
						ToastUtil.show(FindClassManActivity.this,
								getString(R.string.comm_del_success));
						educationlist.remove(position);
						eduadapter.notifyDataSetChanged();
						// Removing the last entry swaps the list for the tip.
						if (educationlist.size() == 0) {
							appointment_tips.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						// A deletion can change the counts, so job 0 runs again.
						findToken(0,0); 
						
			}

			@Override
			public void onError(int exeCode, String msg) {
				Log.d("删除教育经历错误信息：", msg);
				ToastUtil.show(FindClassManActivity.this, msg);
				progress.dismiss();
			}
		});
	}
	
	/**
	 * Fetches a token asynchronously and hands it to mHandler. optType picks the job: 0 refreshes
	 * the counts, 1 reloads the education list, and 2 deletes the entry at position. position is
	 * only read for job 2. A failed token lookup runs no job; it closes the loading dialog and
	 * shows the error.
	 */
	private void findToken(final int optType, final int position) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo info) {
				// The token and position travel in the message's data bundle, and posting to
				// mHandler, created with the activity on its thread's looper, runs the job on that
				// thread whatever thread this callback runs on.
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", info.getToken()); //token值
				msg.getData().putInt("position", position);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(String exeception) {
				progress.dismiss();
				ToastUtil.show(FindClassManActivity.this, exeception);
			}

			@Override
			public void onError(int exeCode, String msg) {
				progress.dismiss();
				ToastUtil.show(FindClassManActivity.this, msg);
			}
		});
	}
	
	
	
	/**
	 * The what codes match findToken's optType values; any other code is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String token=msg.getData().getString("token");
				showSchoolFriendCound(token); 
				break;
			case 1:
				String token1=msg.getData().getString("token");
				showEducation(token1); 
				break;
			case 2:
				// Only job 2 reads position; jobs 0 and 1 take just the token.
				int position=msg.getData().getInt("position");
				String token2=msg.getData().getString("token");
				delEducation(position, token2); 
				break;
			}
		}
	};

}
