/*
 * Collects a doctor's certification details (name, job titles, practice registration number, an
 * optional broker and a grid of photos) and sends them to the server. Every server call first
 * fetches a token through findToken, which posts a Message whose code picks the next step in the
 * handler: 6 loads the saved record, 7 submits, 5 deletes a photo, and 4 then 3 add the broker as
 * a friend. The grid shows the url list, where the entry "img" is the add tile kept at the end.
 * url1 and bdurl hold server photos and their local copies, indexed like the attachment list of
 * dsc. Child screens report back through onActivityResult, keyed by request code.
 */
package com.seldeto.medicalcare.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.All_ListViewActivity;
import com.seldeto.medicalcare.activity.Image_SelectorActivity;
import com.seldeto.medicalcare.activity.Me_details_InfoSetActivity;
import com.seldeto.medicalcare.activity.SearchContactActivity;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.AsyncGroup;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.DocSqcCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.BitmapCompressUtils;
import com.seldeto.medicalcare.utils.FileUploadUtils;
import com.seldeto.medicalcare.utils.FileUploadUtils.upLoadCallBack;
import com.seldeto.medicalcare.utils.FileUtils;
import com.seldeto.medicalcare.utils.Lrucache;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SaveBitmapInFile;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UUIDBuild;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 医生认证--填写信息
 */
public class Me_DoctorIndenticationFra extends BaseFragment implements OnClickListener, OnItemClickListener,
		OnItemLongClickListener {
	/**
	 * File name for the next camera shot, starting with "/" so it can be appended directly to the
	 * external storage path.
	 */
	private String imgID = null;
	/**
	 * Request codes for the camera and the system picker; the other screens use the literals 3 to
	 * 7 in onClick and onActivityResult.
	 */
	public static final int TAKE_PHOTO = 1;
	public static final int CHOOSE_PHOTO = 2;
	/**
	 * Passed to the camera as EXTRA_OUTPUT, so the full-size image is written to this file instead
	 * of being returned in the result Intent.
	 */
	private Uri imageUri = null;
	// 准备图标
	private Bitmap mBitmap;
	/**
	 * Rebuilt over url whenever the grid contents are replaced, and notified in place after
	 * deletions.
	 */
	private GridAdapter adapter;

	// 拍照
	private ImageView choosephoto;
	private ExpandGridView dgv;
	// 图片
	File file = null;
	/**
	 * Grid entries in display order: server URLs, local file paths, or the "img" add tile, which
	 * the code keeps as the last entry when present.
	 */
	List<String> url = new ArrayList<String>();
	/**
	 * Server photo URLs exactly as loaded; index i matches attachment i of dsc and local copy i in
	 * bdurl.
	 */
	List<String> url1 = new ArrayList<String>();
	/**
	 * Local copies of the server photos, filled by a background thread after load; postDocSqc
	 * swaps them into url, and the success handler deletes them.
	 */
	List<String> bdurl = new ArrayList<String>();
	/**
	 * Whether tapping the last grid cell opens the photo chooser; cleared once nine photos fill
	 * the grid.
	 */
	private boolean imgnum = true;
	// 昵称
	private RelativeLayout name_item;
	private TextView tv_jobname;
	private TextView tv_jobid;
	private TextView name;

	// 职位信息
	private LinearLayout jobname_item;
	private TextView jobname;
	// 职业登记号
	private LinearLayout jobid_item;
	private TextView jobid;
	// 经纪人
	private LinearLayout broker_item;
	private TextView broker;
	private String brokerid;
	/**
	 * Selected job title names, handed to the title picker as the current choice and replaced by
	 * the picker's result.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Job title ids sent as docJobTitleIds; filled from the server record or from the picker
	 * result.
	 */
	private String jobnameid = "";
	private NormalTopBar normalTopBar;
	private ProgressDialogUtils progress;
	/**
	 * Server record from getDocSqc; removeImg reads attachment ids from it by grid position.
	 */
	private DocSqcCustom dsc;
	int len;
	/**
	 * Set once the view is built; exposed through isGetfragment for callers polling from other
	 * threads.
	 */
	private volatile boolean getfragment = false;

	/**
	 * A Handler made with no Looper argument binds to the Looper of the thread that creates the
	 * fragment, so messages posted from the upload thread and from token callbacks do their UI
	 * work there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 comes from a successful upload; the local copies are no longer needed and the
			// screen moves on to the confirmation fragment.
			if (msg.what == 1) {
				ToastUtil.show(getActivity(), getString(R.string.upload_succeed));
				for (int i = 0; i < bdurl.size(); i++) {
					// A copy that failed keeps its server URL in bdurl; File.delete on such a path
					// returns false and does nothing.
					new File(bdurl.get(i)).delete();
				}
				// 将昵称提交到本地数据库
				ContentValues values = new ContentValues();
				values.put("truename", name.getText().toString());
				// Stores the submitted name locally under the current user id, so other screens
				// read it without a server call.
				DBManager.getInstance().updateAccount(HtkHelper.getInstance().getCurrentUsernID(), values);
				// 跳转到下一fragment
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				// 替换
				fragmentTransaction.replace(R.id.me_details_identi_view, new Me_DoctorIndenticationPassFra());
				// 加入回退栈
				fragmentTransaction.addToBackStack(null);
				// The back stack entry lets Back return from the confirmation fragment to this
				// form.
				fragmentTransaction.commit();
			}
			// Upload failed. postDocSqc removed the add tile before uploading and put the local
			// copies in place of the server photos, so the server photos take their places back
			// and the tile is appended again here.
			if (msg.what == 2) {
				ToastUtil.show(getActivity(), getString(R.string.topic_send_error));
				// 保证为认证图片可用
				url.add("img");
				if (url1 != null && url1.size() != 0) {
					for (int i = 0; i < bdurl.size(); i++) {
						// Example: url [b0, b1, img], url1 [s0, s1], bdurl [b0, b1]; the two
						// replacements give [s0, s1, img].
						Collections.replaceAll(url, bdurl.get(i), url1.get(i));
					}
				}
			}
			// Code 3 is reached from code 4 with optType 3, so the broker friend request carries a
			// fresh token.
			if (msg.what == 3) {
				new AsyncGroup(getActivity()).addFriend(brokerid, 1, msg.getData().getString("token"));
			}
			if (msg.what == 4) {
				// From the upload callback only optType is set, so position reads as 0 and userid
				// as null.
				findToken(msg.getData().getInt("optType"), msg.getData().getInt("position"), msg.getData().getString(
						"userid"));
			}
			if (msg.what == 5) {
				removeImg(msg.getData().getInt("position"), msg.getData().getString("token"));
			}
			if (msg.what == 6) {
				getDocSqc(msg.getData().getString("token"));
			}
			if (msg.what == 7) {
				postDocSqc(msg.getData().getString("token"));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 先加载页面
		View view = inflater.inflate(R.layout.act_me_details_doctor_identification, container, false);
		normalTopBar = (NormalTopBar) view.findViewById(R.id.topbar_me_details_doctor_in);
		progress = new ProgressDialogUtils(getActivity());
		normalTopBar.setTile(R.string.fra_me_doctor_btn);
		normalTopBar.setFocusable(true);
		normalTopBar.setFocusableInTouchMode(true);
		normalTopBar.requestFocus();
		initViews(view);
		initEvent();
		// 从服务器获取认证信息
		findToken(6, 0, null);
		getfragment = true;
		return view;
	}

	/**
	 * Returns true once onCreateView has run.
	 */
	public boolean isGetfragment() {
		return getfragment;
	}

	/** 查询认证信息 */
	private void getDocSqc(String token) {
		// Queries the saved certification record for the current user and fills the form fields
		// and photo grid from it.
		RequestParams params = new RequestParams();
		params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params, UrlManager.FIND_DOCSQCCUSTOM_BY_DOCTORID,
				new ObjectCallBack<DocSqcCustom>() {

					@Override
					public void onSuccess(final DocSqcCustom docSqcCustom) {
						// Kept for removeImg, which needs the attachment ids.
						dsc = docSqcCustom;
						// 网络查询成功
						progress.dismiss();
						// 图片
						if (docSqcCustom.getAttachmentList() != null && docSqcCustom.getAttachmentList().size() != 0) {
							// 将服务器照片地址转入本地集合，进行图片显示
							for (int i = 0; i < docSqcCustom.getAttachmentList().size(); i++) {
								// The same URL goes into both lists: url is shown and later
								// rewritten, url1 keeps the original for swaps and restores.
								url.add(docSqcCustom.getAttachmentList().get(i).getUrl());
								url1.add(docSqcCustom.getAttachmentList().get(i).getUrl());
							}
							// 保存到本地（临时）
							// A photo that can't be copied keeps its server URL, so bdurl stays at
							// the index of url1.
							new Thread() {
								public void run() {
									for (int i = 0; i < docSqcCustom.getAttachmentList().size(); i++) {
										String path = docSqcCustom.getAttachmentList().get(i).getUrl();
										// Runs after onSuccess has returned, so bdurl can still be
										// shorter than url1 when the user submits; postDocSqc only
										// swaps the entries present.
										Bitmap b = Lrucache.downloadBitmap(path);
										if (b != null) {
											try {
												path = SaveBitmapInFile.saveImageToBenDi(getActivity(), b);
											} catch (Exception e) {
											}
										}
										bdurl.add(path);
									}
								}
							}.start();
							// Add the tile only while there is room for another photo. At 9, adding is
							// disabled.
							if (url.size() < 9) {
								url.add("img");
							} else {
								imgnum = false;
							}
							// Once the grid has entries, the standalone camera button is hidden
							// and the grid's add tile takes its place.
							if (url.size() != 0) {
								choosephoto.setVisibility(View.GONE);
							}
							// getView inflates its own cell layout, so the resource argument does
							// not affect the cells.
							adapter = new GridAdapter(getActivity(), 1, url);
							dgv.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						if (docSqcCustom.getDocName() != null && !docSqcCustom.getDocName().equals("")) {
							name.setText(docSqcCustom.getDocName());
						}

						if (docSqcCustom.getJobtitleNames() != null && !docSqcCustom.getJobtitleNames().equals("")) {
							// substring(0, length()) yields the whole string, so both labels show
							// the full comma-separated title list.
							jobname.setText(docSqcCustom.getJobtitleNames().substring(0,
									docSqcCustom.getJobtitleNames().length()));
							tv_jobname.setText(docSqcCustom.getJobtitleNames().substring(0,
									docSqcCustom.getJobtitleNames().length()));
							tv_jobname.setVisibility(View.VISIBLE);
							jobname.setVisibility(View.GONE);
						} else {
							tv_jobname.setVisibility(View.GONE);
							jobname.setVisibility(View.VISIBLE);
						}
						if (docSqcCustom.getJobtitleNames() != null) {
							// Example: "A,B" becomes list entries A and B, which the title picker
							// gets as the current selection.
							String[] jobnameArr = docSqcCustom.getJobtitleNames().split(",");
							for (int i = 0; i < jobnameArr.length; i++) {
								list.add(jobnameArr[i]);
							}
						}
						if (docSqcCustom.getPracticeNum() != null && !docSqcCustom.getPracticeNum().equals("")) {
							tv_jobid.setText(docSqcCustom.getPracticeNum());
							tv_jobid.setVisibility(View.VISIBLE);
							jobid.setVisibility(View.GONE);
						} else {
							tv_jobid.setVisibility(View.GONE);
							jobid.setVisibility(View.VISIBLE);
						}
						if (docSqcCustom.getDocAgentCustom() != null) {
							// The server nickname is shown first and replaced by the local contact
							// nickname when one exists.
							broker.setText(docSqcCustom.getDocAgentCustom().getNickname());
							// 经纪人有联系人昵称时优先显示
							String nickName = AccountUtils.getContactNickName(false, null, docSqcCustom
									.getDocAgentCustom().getId());
							if (!TextUtils.isEmpty(nickName))
								broker.setText(nickName);
							brokerid = docSqcCustom.getDocAgentCustom().getId();
						}
						// Needs both ids and names; in that case the names are also saved locally.
						// Otherwise the placeholder label is shown, overriding the display set
						// above.
						if (!TextUtils.isEmpty(docSqcCustom.getJobtitleIds())
								&& !TextUtils.isEmpty(docSqcCustom.getJobtitleNames())) {
							jobnameid = docSqcCustom.getJobtitleIds();
							ContentValues values = new ContentValues();
							values.put("jobtitlename", docSqcCustom.getJobtitleNames());
							DBManager.getInstance().updateAccount(HtkHelper.getInstance().getCurrentUsernID(), values);
							jobname.setText(docSqcCustom.getJobtitleNames().substring(0,
									docSqcCustom.getJobtitleNames().length()));
							tv_jobname.setText(docSqcCustom.getJobtitleNames().substring(0,
									docSqcCustom.getJobtitleNames().length()));
							tv_jobname.setVisibility(View.VISIBLE);
							jobname.setVisibility(View.GONE);
						} else {
							tv_jobname.setVisibility(View.GONE);
							jobname.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(List<DocSqcCustom> clist) {
					}

					@Override
					public void onSuccessMsg(String msg) {
						// Reached when the server answers with a message instead of a record; only
						// the progress dialog is closed.
						Log.d("上传成功信息：", msg);
						progress.dismiss();
					}

					@Override
					public void onError(int errorNo, String errorMsg) {
						Log.d("查询认证信息错误信息：", errorMsg);
						// Toasts only while attached, since getString needs a Context; the network
						// check tells a server error apart from no connection.
						if (isAdded()) {
							if (NetUtils.hasNetwork(getActivity())) {
								ToastUtil.show(getActivity(), errorMsg);
							} else {
								ToastUtil.show(getActivity(), getString(R.string.comm_no_netconnect));
							}
						}
						progress.dismiss();
					}
				});
	}

	/**
	 * Base-class hooks left empty; setup happens in initViews and initEvent, called from
	 * onCreateView.
	 */
	@Override
	protected void initView() {

	}

	/** 绑定view */
	private void initViews(View view) {
		tv_jobname = (TextView) view.findViewById(R.id.tv_jobname);
		tv_jobid = (TextView) view.findViewById(R.id.tv_jobid);
		// 准备好加号图标
		mBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.em_smiley_add_btn_nor));
		// 绑定拍照按钮
		choosephoto = (ImageView) view.findViewById(R.id.me_details_ids_choosephoto);
		choosephoto.setOnClickListener(this);
		dgv = (ExpandGridView) view.findViewById(R.id.vgv1);
		dgv.setOnItemClickListener(this);
		dgv.setOnItemLongClickListener(this);
		// 昵称设置
		name_item = (RelativeLayout) view.findViewById(R.id.me_ids_name);
		name_item.setOnClickListener(this);
		name = (TextView) view.findViewById(R.id.me_ids_name_tips);
		// 职位名称设置
		jobname_item = (LinearLayout) view.findViewById(R.id.me_jobname);
		jobname_item.setOnClickListener(this);
		jobname = (TextView) view.findViewById(R.id.me_ids_jobname_tips);
		// 登记号设置
		jobid_item = (LinearLayout) view.findViewById(R.id.me_jobid);
		jobid_item.setOnClickListener(this);
		jobid = (TextView) view.findViewById(R.id.me_details_jobid_tips);
		// 经纪人设置
		broker_item = (LinearLayout) view.findViewById(R.id.me_broker);
		broker_item.setOnClickListener(this);
		broker = (TextView) view.findViewById(R.id.me_details_broker_tips);
	}

	@Override
	protected void setUpView() {
	}

	private void initEvent() {
		// Back closes the host activity, not just this fragment.
		normalTopBar.setOnBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		normalTopBar.setSendVisibility(true);
		normalTopBar.setSendName(R.string.submit);
		normalTopBar.setOnSendListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission waits for a token: the callback posts code 7, which runs postDocSqc.
				findToken(7, 0, null);
				// 提交认证信息
			}
		});
	}

	/** 录入信息发送到服务器 */
	private void postDocSqc(String token) {
		// The empty-photo check runs before the tile is removed, which is always last, so a list
		// that starts with it holds no photo. The other checks compare the labels against the
		// "not set" placeholder.
		if (url.size() == 0 || url.get(0).equals("img")) {
			ToastUtil.show(getActivity(), getString(R.string.fra_me_details_tips_addimg));
		} else if (name.getText().toString().equals(getString(R.string.fra_me_job_noset))) {
			ToastUtil.show(getActivity(), getString(R.string.fra_me_details_tips_addname));
		} else if (jobname.getText().toString().equals(getString(R.string.fra_me_job_noset))) {
			ToastUtil.show(getActivity(), getString(R.string.fra_me_details_tips_addjobname));
		} else if (tv_jobid.getText().toString().equals(getString(R.string.fra_me_job_noset))
				|| tv_jobid.getText().toString().equals("")) {
			ToastUtil.show(getActivity(), getString(R.string.fra_me_details_tips_addjobid));
		} else {
			// 先进行判断，网络是否可用
			url.remove("img");
			if (NetUtils.hasNetwork(getActivity())) {
				if (bdurl != null && bdurl.size() != 0) {
					// 去掉没用路径，将本地缓存路径放入url
					for (int i = 0; i < bdurl.size(); i++) {
						int len = url.size();
						url.remove(url1.get(i));
						//因为bdurl为空抛异常
						if (bdurl.size() != 0 && len > url.size()) {
							url.add(i, bdurl.get(i));
						}
					}
				}
				// 显示进度条
				progress.show(getString(R.string.comm_loading));
				// 上传操作
				final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// 发送登录用户id
				parameters.add(new BasicNameValuePair("doctorid", HtkHelper.getInstance().getCurrentUsernID()));
				parameters.add(new BasicNameValuePair("isFileUpload", "tupian"));
				parameters.add(new BasicNameValuePair("practiceNum", tv_jobid.getText().toString()));
				parameters.add(new BasicNameValuePair("docName", name.getText().toString()));
				parameters.add(new BasicNameValuePair("docJobTitleIds", jobnameid));
				parameters.add(new BasicNameValuePair("token", token));
				// The agent id is sent only when the broker label holds a real name, not the
				// placeholder.
				if (!TextUtils.isEmpty(broker.getText())
						&& !broker.getText().equals(getString(R.string.fra_me_job_noset))) {
					parameters.add(new BasicNameValuePair("agentid", brokerid));
				}
				// 图片集合
				final List<String> imageList = new ArrayList<String>();
				// Each entry is mapped through BitmapCompressUtils on the calling thread, and the
				// returned strings are the files handed to FileUploadUtils.
				for (int i = 0; i < url.size(); i++) {
					imageList.add(BitmapCompressUtils.uploadFileInThreadByOkHttp(getActivity(), url.get(i)));
				}
				// The upload runs off the main thread; its outcome goes back through handler codes
				// 1 and 2.
				new Thread() {
					public void run() {
						new FileUploadUtils(UrlManager.INSERT_OR_UPDATE_DOCSQC).Upload(parameters, imageList,
								new upLoadCallBack() {
									@Override
									public void onup(boolean upSuccess, JsonObject jsonObject) {
										if (upSuccess) {
											// 经纪人为默认值或为空就不需要再走以下流程
											if (!TextUtils.isEmpty(broker.getText())
													&& !broker.getText().equals(getString(R.string.fra_me_job_noset))) {
												// 这里如果成功发送认证信息
												DocSqcCustom docSqcCustom = new Gson()
														.fromJson(jsonObject, DocSqcCustom.class);
												// Sends a command message with the server's reply to
												// the broker, then code 4 with optType 3 fetches a
												// token and sends the broker a friend request.
												SendCMDMessage.sendCMDMessageIdentificationDoctor(docSqcCustom,
														brokerid, HtkHelper.getInstance().getCurrentUsernID());

												Message msg = new Message();
												msg.what = 4;
												msg.getData().putInt("optType", 3);
												handler.sendMessage(msg);
											}
											// 将职业登记号写入本地
											ContentValues values = new ContentValues();
											// The practice number is stored locally only after the
											// server accepts the submission.
											values.put("practicenum", tv_jobid.getText().toString());
											DBManager.getInstance().updateAccount(
													HtkHelper.getInstance().getCurrentUsernID(), values);
											progress.dismiss();
											// 成功提交完成后，将需要认证的图片删除
											handler.sendEmptyMessage(1);
										} else {
											progress.dismiss();
											// 信息保存失败
											handler.sendEmptyMessage(2);
										}
									}
								});
					}
				}.start();
			} else {
				ToastUtil.show(getActivity(), getString(R.string.connect_failuer_toast));
			}
		}
	}

	/***
	 * 查询token--图片异步操作前需要
	 */
	private void findToken(final int optType, final int position, final String userid) {
		// Neither error callback posts anything, so when no token arrives the requested step does
		// not run.
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo token) {
				Message msg = new Message();
				// The message code is the caller's optType, so each caller picks the handler
				// branch that runs with the token.
				msg.what = optType;
				msg.getData().putString("token", token.getToken());
				msg.getData().putInt("position", position);
				msg.getData().putString("userid", userid);
				handler.sendMessage(msg);
			}

			@Override
			public void onError(String err) {
			}

			/** token查询失败 */
			@Override
			public void onError(int errorNo, String errorMsg) {
			}
		});
	}

	// 布局中事件
	@Override
	public void onClick(View v) {
		// Each row opens a child screen with its own request code (4 name, 6 practice number, 5
		// job titles, 7 broker), and onActivityResult applies the result by that code.
		switch (v.getId()) {
		case R.id.me_details_ids_choosephoto:
			// 获取头像对话框
			avatarDialog();
			break;
		case R.id.me_ids_name:
			// 昵称设置
			startActivityForResult(
					new Intent(getActivity(), Me_details_InfoSetActivity.class).putExtra("type", 2).putExtra("from", 1)
							.putExtra("msg", name.getText().toString()), 4);
			break;
		case R.id.me_jobid:
			// 职业登记号
			startActivityForResult(
					new Intent(getActivity(), Me_details_InfoSetActivity.class).putExtra("type", 6).putExtra("msg",
							tv_jobid.getText().toString()), 6);
			break;
		case R.id.me_jobname:
			// 职位名称
			startActivityForResult(
					new Intent(getActivity(), All_ListViewActivity.class).putExtra("type", 3).putStringArrayListExtra(
							"list", (ArrayList<String>) list), 5);
			break;
		case R.id.me_broker:
			// 选择完经纪人返回到上一个界面
			startActivityForResult(new Intent(getActivity(), SearchContactActivity.class).putExtra("type", 2), 7);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Finishing the host activity here means destroying this fragment also closes its screen.
		getActivity().finish();
		super.onDestroy();
	}

	// 判断是否存在图片
	public boolean isBitmapExists(String filename) {
		// Looks for the file by name in the app's external files directory; GridAdapter uses this
		// to choose between a local file and a URL.
		File storageDir = this.getActivity().getExternalFilesDir(null);
		File imgfile = new File(storageDir, filename);
		if (imgfile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	// 获取头像对话框
	private void avatarDialog() {
		// Offers two sources: the gallery selector (request 3) gets the current url list, tile
		// included; the camera (TAKE_PHOTO) writes to a new file.
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.act_me_details_avatarchoose_dialog, null);
		// 相册
		TextView btn_choose = (TextView) view.findViewById(R.id.btn_choose);
		// 相机
		TextView btn_takephoto = (TextView) view.findViewById(R.id.btn_takephoto);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
		btn_choose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivityForResult(
						new Intent(getActivity(), Image_SelectorActivity.class).putStringArrayListExtra("list",
								(ArrayList<String>) url).putExtra("type", 0), 3);
				dialog.dismiss();
			}
		});
		btn_takephoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 每次拍完照片后，为新的图片取名
				imgID = "/" + UUIDBuild.getUUID() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgID));
				// output 输出 以后的数据继续传输 将uri放入
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// TAKE_PHOTO激活返回
				startActivityForResult(intent, TAKE_PHOTO);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String path = null;
		switch (requestCode) {
		case TAKE_PHOTO:
			if (resultCode == getActivity().RESULT_OK) {
				// Rebuilt from imgID, so it is the same file the camera was told to write.
				String photoPath = Environment.getExternalStorageDirectory() + imgID;
				// The new photo goes before the tile. Example: eight photos plus the tile is 9
				// entries; inserting makes 10, and the tile is removed, leaving nine photos and no
				// tile.
				if (url.size() <= 9) {
					// 走这的时候说明没有照片一张
					if (url.size() == 0) {
						url.add(photoPath);
						// 上传图片，当达到用户不能上传了时，不显示下一个
						url.add("img");
					} else {
						// 有“img”
						url.add(url.size() - 1, photoPath);
					}
				}
				if (url.size() == 10) {
					url.remove("img");
				}
				adapter = new GridAdapter(getActivity(), 0, url);
				dgv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				choosephoto.setVisibility(View.GONE);
			}
			break;
		case CHOOSE_PHOTO:
			if (resultCode == getActivity().RESULT_OK) {
				Uri uri = data.getData();
				// Only URIs with an authority are resolved through the MediaStore DATA column to a
				// file path.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getActivity().getContentResolver().query(uri, new String[] { Images.Media.DATA },
							null, null, null);
					if (null == cursor) {
						return;
					}
					cursor.moveToFirst();
					path = cursor.getString(cursor.getColumnIndex(Media.DATA));
				}
				try {
					file = new File(path);
					if (file.exists()) {
						Uri.fromFile(file);
						// Same insert-before-tile and drop-at-10 rule as for a camera shot.
						if (url.size() <= 9) {
							// 走这的时候说明没有照片一张
							if (url.size() == 0) {
								url.add(path);
								url.add("img");
							} else {
								// 有“img”最后一张为加号图片
								url.add(url.size() - 1, path);
							}
						}
						if (url.size() == 10) {
							url.remove("img");
						}
						adapter = new GridAdapter(getActivity(), 0, url);
						dgv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						choosephoto.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.e("Exception", e.getMessage(), e);
				}
			}
			break;
		case 3:
			if (resultCode == getActivity().RESULT_OK) {
				// The selector returns the full new list, which replaces url; the tile is appended
				// only when fewer than nine photos came back.
				url.clear();
				url = data.getStringArrayListExtra("list");
				if (url.size() < 9) {
					url.add("img");
				} else {
					imgnum = false;
				}
				adapter = new GridAdapter(getActivity(), 0, url);
				dgv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				choosephoto.setVisibility(View.GONE);
			}
			break;
		case 4:
			if (resultCode == getActivity().RESULT_OK) {
				name.setText(data.getStringExtra("dataForInput"));
			}
			break;
		case 5:
			if (resultCode == getActivity().RESULT_OK) {
				Type listType1 = new TypeToken<List<String>>() {
				}.getType();
				Gson gson = new Gson();
				// The picker returns the names as a JSON array; they are joined with commas, and
				// the trailing comma is cut. Example: ["A","B"] gives "A,B," and then "A,B".
				list = gson.fromJson(data.getStringExtra("list"), listType1);
				jobnameid = data.getStringExtra("id");
				String jobnames = "";
				for (int i = 0; i < list.size(); i++) {
					jobnames = jobnames + list.get(i) + ",";
				}
				if (list.size() != 0) {
					jobname.setText(jobnames.substring(0, jobnames.length() - 1));
					tv_jobname.setText(jobnames.substring(0, jobnames.length() - 1));
					tv_jobname.setVisibility(View.VISIBLE);
					jobname.setVisibility(View.GONE);
				} else {
					tv_jobname.setVisibility(View.GONE);
					jobname.setVisibility(View.VISIBLE);
					jobname.setText(getString(R.string.fra_me_job_noset));
				}
			}
			break;
		case 6:
			if (resultCode == getActivity().RESULT_OK) {
				String result = data.getStringExtra("dataForInput");
				// An empty number shows the placeholder view instead of the value label.
				if (!TextUtils.isEmpty(result)) {
					tv_jobid.setText(result);
					tv_jobid.setVisibility(View.VISIBLE);
					jobid.setVisibility(View.GONE);
				} else {
					tv_jobid.setVisibility(View.GONE);
					jobid.setVisibility(View.VISIBLE);
				}

			}
			break;
		case 7:
			if (resultCode == getActivity().RESULT_OK) {
				broker.setText(data.getStringExtra("name"));
				// The contact nickname, when present, takes precedence over the name the search
				// returned.
				brokerid = data.getStringExtra("brokerid");
				// 经纪人有联系人昵称时优先显示
				String nickName = AccountUtils.getContactNickName(false, null, brokerid);
				if (!TextUtils.isEmpty(nickName))
					broker.setText(nickName);
			}
			break;
		default:
			break;
		}
	}

	public class GridAdapter extends ArrayAdapter<String> {
		private List<String> list;
		private Context context;
		private int res;

		/**
		 * Keeps the same List object the fragment passes, so changes to url followed by
		 * notifyDataSetChanged show up without a new adapter.
		 */
		public GridAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
			this.context = context;
			this.list = objects;
			res = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder;
			View view;
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.act_imageview, parent, false);
				holder = new viewHolder();
				holder.iv = (ImageView) view.findViewById(R.id.me_details_img);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (viewHolder) view.getTag();
			}
			if (list.get(position).equals("img")) {
				holder.iv.setImageBitmap(mBitmap);
			} else {
				// 加载图片路径要当心
				if (!isBitmapExists(FileUtils.getFileName(list.get(position))) && !new File(list.get(position)).exists()) {
					ImageLoader.getInstance().displayImage(list.get(position), holder.iv);
				} else {
					ImageLoader.getInstance().displayImage("file://" + list.get(position), holder.iv);
				}

			}
			return view;
		}

		class viewHolder {
			ImageView iv;
		}
	}

	@Override
	public void onResume() {
		// 当其余页面恢复后且照片为9张时判断照片是否含有上传照片图标
		if (url.size() == 9) {
			for (int i = 0; i < url.size(); i++) {
				if (url.get(i).equals("img")) {
					imgnum = true;
					break;
				}
			}
		}
		super.onResume();
	}

	// 点击图片事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 图片上传不能超过9张
		if (position + 1 == url.size() && imgnum) {
			avatarDialog();
			if (position == 8) {
				imgnum = false;
			}
		}
	}

	/** 长按删除图片 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		// 弹出对话框确认删除这一张图片
		if (!url.get(position).equals("img")) {
			final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
			View msgView = LayoutInflater.from(getActivity()).inflate(R.layout.act_contact_userset_setmsg, null);
			TextView tv = (TextView) msgView.findViewById(R.id.chat_msg_context);
			tv.setText(getString(R.string.fra_me_image_del));
			Button btn_ok = (Button) msgView.findViewById(R.id.chat_msg_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					findToken(5, position, null);
					dialog.dismiss();
				}
			});
			Button btn_cancel = (Button) msgView.findViewById(R.id.chat_msg_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(msgView);
			dialog.show();
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/** 删除照片 */
	protected void removeImg(final int position, String token) {
		progress.show(getString(R.string.comm_loading));
		RequestParams params = new RequestParams();
		params.put("doctorid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		// Ask the server to delete only when this position holds a server attachment whose copy
		// has been tried. The attachment id is taken from the same index.
		if (dsc != null && bdurl != null && position < bdurl.size() ){
			// Example: with three server photos copied, position 1 sends the id of attachment 1;
			// positions past the last copied entry take the local-only branch.
			params.put("attachmentid", dsc.getAttachmentList().get(position).getId());
		new GetDataFromServer().postData(params, UrlManager.DELETE_SINGLE_SQCPICTURE_BYID,
				new ObjectCallBack<DocSqcCustom>() {
					@Override
					public void onSuccess(DocSqcCustom docSqcCustom) {

					}

					@Override
					public void onError(int errorNo, String errorMsg) {
						// On failure the lists are left unchanged and the server message is shown.
						Log.d("删除牌照错误信息：", errorMsg);
						ToastUtil.show(getActivity(), errorMsg);
						progress.dismiss();
					}

					@Override
					public void onSuccess(List<DocSqcCustom> clist) {
					}

					@Override
					public void onSuccessMsg(String msg) {
						Log.d("上传成功信息：", msg);
						progress.dismiss();
						// Removes index position from url, url1, the attachment list and bdurl, so
						// the four stay aligned for later swaps and deletes.
						url.remove(position);
						url1.remove(position);
						dsc.getAttachmentList().remove(position);
						if (bdurl != null && bdurl.size() > position) {
							// bdurl为空就抛异常
							bdurl.remove(position);
						}

						// 当低于9张是，认证图片
						url.remove("img");
						url.add("img");
						imgnum = true;
						adapter.notifyDataSetChanged();
					}
				});
			} else {
				// A photo that never reached the server is removed locally, with no request.
				url.remove(position);
				url.remove("img");
				url.add("img");
				imgnum = true;
				adapter.notifyDataSetChanged();
				progress.dismiss();
			}
	}
}
