/*
 * Shows a user's avatar full screen with zoom, closing on tap, and for editable types lets the
 * user replace it. Replacing goes through storage and camera permissions, a choice between gallery
 * and camera, then cropping in the clip layout. Saving writes the crop to a fixed file and walks a
 * handler-driven chain: fetch a token, upload, fetch a fresh token, reload the account, update the
 * local database, notify contacts, return the new URL. The handler is the hub every async callback
 * posts to. The flag isSetHeadicon and imgID carry state between the top-bar button, the dialog
 * and the activity results.
 */
package com.seldeto.medicalcare.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.PermissionActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.UserDao;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.service.PermissionListener;
import com.seldeto.medicalcare.utils.BitmapCompressUtils;
import com.seldeto.medicalcare.utils.FileUploadUtils;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SaveBitmapInFile;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UUIDBuild;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.DraggableGridView.ClipImageLayout;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.seldeto.medicalcare.widget.viewpager.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Me_HeadiconActivity extends PermissionActivity {
	private ImageView loadimageview;
	private PhotoViewAttacher mAttacher;
	private ClipImageLayout clipimage;
	private ProgressDialogUtils progress;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int TAKE_PHOTO = 1;// 拍照
	public static final int CHOOSE_PHOTO = 2;// 相册
	private NormalTopBar normalTopBar;
	private String userid;
	private Account account;
	/**
	 * File name, with a leading slash, under the external storage root for a camera shot; set when
	 * the camera is chosen and cleared when the gallery is chosen.
	 */
	private String imgID = null;
	private Uri imageUri = null;
	File file = null;
	/**
	 * Only openCutImage sets this to false and nothing sets it back, so once an image is cropped
	 * every press of the send button saves.
	 */
	private boolean isSetHeadicon = true;// 判断是更换头像还是保存 true = 更换 false = 保存
	/**
	 * Intent extra: 1 or 4 enables editing; 4 also selects the agent default image, picturetype
	 * "1" and the trueavatar column.
	 */
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_headicon);
		progress = new ProgressDialogUtils(this);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_me_headicon);
		normalTopBar.setTile(R.string.me_head_img);
		// Must be read before initEvent, which checks type to decide whether the send button is
		// shown.
		type = getIntent().getExtras().getInt("type");
		initEvent();
		clipimage = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		userid = getIntent().getStringExtra("userid");
		// The current user's account comes from DBManager, anyone else's from the contact table;
		// either can yield null, which the fallback below handles.
		if (userid.equals(HtkHelper.getInstance().getCurrentUsernID())) {
			account = DBManager.getInstance().getAccountById(userid);
		} else {
			account = new UserDao(this).getContactById(userid);
		}
		String url = getIntent().getStringExtra("url");
		loadimageview = (ImageView) findViewById(R.id.loadimageview);
		mAttacher=new PhotoViewAttacher(loadimageview);
		// A tap anywhere on the photo closes the viewer.
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				finish();
			}
		});
		
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, loadimageview, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String desc, View arg1) {

				}
				
				@Override
				public void onLoadingFailed(String desc, View arg1, FailReason arg2) {

				}
				
				@Override
				public void onLoadingComplete(String desc, View arg1, Bitmap arg2) {
					// Recomputes the attacher's matrix for the newly loaded bitmap so zoom and tap
					// work on it.
					mAttacher.update();
				}
				
				@Override
				public void onLoadingCancelled(String desc, View arg1) {

				}
			});
		} else {
			if (type == 4) { // type 为 4 且无头像地址时显示经纪人默认头像
				loadimageview.setImageResource(R.drawable.jingjiren);
			} else {
				if (account != null) { // 本地有该联系人时按其类型显示默认头像，否则按传入的 objtype 显示
					if (account.getType() == 0) { // 判断当前联系人的类型是否是大众
						loadimageview.setImageResource(R.drawable.dazong);
					} else if (account.getType() == 1) { // 判断当前联系人的类型是否是医生
						loadimageview.setImageResource(R.drawable.doctor);
					} else if (account.getType() == 2) { // 判断当前联系人的类型是否是经纪人
						loadimageview.setImageResource(R.drawable.jingjiren);
					}
				} else {
					// Used only when no local account exists, e.g. objtype 5 falls through to the
					// error image.
					int objtype = getIntent().getExtras().getInt("objtype");
					if (objtype == 0) {
						loadimageview.setImageResource(R.drawable.dazong);
					} else if (objtype == 1) {
						loadimageview.setImageResource(R.drawable.doctor);
					} else if (objtype == 2) {
						loadimageview.setImageResource(R.drawable.jingjiren);
					} else {
						loadimageview.setImageResource(R.drawable.default_error);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Other types get no send button, so the screen is view-only for them.
		if (type == 1 || type == 4) {
			normalTopBar.setSendVisibility(true);
			normalTopBar.setSendName(R.string.comm_update);
			
			normalTopBar.setOnSendListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (isSetHeadicon) { // 用于确定当前是更换头像还是保存头像
						// All three permissions are requested together, and the chooser opens only
						// when every one is granted.
						requestRuntimePermission(new String[] {
								Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.CAMERA }, new PermissionListener() {

							@Override
							public void onGranted() {
								avatarDialog();
							}

							@Override
							public void onDenied(List<String> deniedPermission) {
								ToastUtil.show(Me_HeadiconActivity.this, deniedPermission);
							}
						});

					} else {
						if (NetUtils.hasNetwork(Me_HeadiconActivity.this)) {
							progress.show(getString(R.string.comm_loading));
							// The cropped bitmap is written to a fixed path; if that fails the
							// flow stops before any network call.
							if (!SaveBitmapInFile.saveBitmap(clipimage.clip(),
									Environment.getExternalStorageDirectory() + "/headicon.png")) {
								progress.dismiss();
								ToastUtil.show(Me_HeadiconActivity.this, R.string.comm_fail);
								return;
							}
							List<String> li = new ArrayList<String>();
							li.add(Environment.getExternalStorageDirectory() + "/headicon.png");
							// findToken posts handler case 3 with the token, which calls upload
							// with this path list as msg.obj.
							findToken(3, li);
						} else {
							ToastUtil.show(Me_HeadiconActivity.this, getString(R.string.comm_no_netconnect));
						}
					}
				}
			});
		}
	}

	/**
	 * 弹出更换头像对话框
	 */
	private void avatarDialog() {
		final Dialog bottomDialog = new Dialog(Me_HeadiconActivity.this, R.style.MyDialogStyle);
		View contentView = LayoutInflater.from(Me_HeadiconActivity.this).inflate(
				R.layout.act_me_details_avatarchoose_dialog, null);
		TextView btn_choose = (TextView) contentView.findViewById(R.id.btn_choose);
		TextView btn_takephoto = (TextView) contentView.findViewById(R.id.btn_takephoto);
		bottomDialog.setCanceledOnTouchOutside(true);
		bottomDialog.setContentView(contentView);
		bottomDialog.show();
		btn_choose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty preselection list is sent; selectOne limits the picker to one image,
				// returned under "list".
				List<String> list = new ArrayList<String>();
				startActivityForResult(
						new Intent(Me_HeadiconActivity.this, Image_SelectorActivity.class).putStringArrayListExtra(
								"list", (ArrayList<String>) list).putExtra("type", 0).putExtra("selectOne", true),
						CHOOSE_PHOTO);
				bottomDialog.dismiss();
				// Clearing imgID keeps an earlier camera file name from being reused.
				imgID = null;
			}
		});
		btn_takephoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A random name under the storage root; onActivityResult rebuilds the same path by
				// prefixing the root to imgID.
				imgID = "/" + UUIDBuild.getUUID() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), imgID));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, TAKE_PHOTO);// 开启照相
				bottomDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, leaving isSetHeadicon true so the button still
		// opens the chooser.
		switch (requestCode) {
			case TAKE_PHOTO:
				if (resultCode == RESULT_OK) {
					openCutImage(Environment.getExternalStorageDirectory()
							+ imgID);
				}
				break;
			case CHOOSE_PHOTO:
				if (resultCode == RESULT_OK) {
					ArrayList<String> list = data.getStringArrayListExtra("list");
					if (list != null && list.size() > 0) {
						// Only the first selected path is cropped.
						openCutImage(list.get(0));
					}
				}
				break;
		}
	}

	private void openCutImage(String filePath) {
		// Screen size is passed to the clip layout height first, then width.
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		loadimageview.setVisibility(View.GONE);
		clipimage.setVisibility(View.VISIBLE);//设置自定view可见
		clipimage.setImageToCirle(filePath, this, screenHeight, screenWidth);
		normalTopBar.setSendName(R.string.comm_save);
		// Switches the send button from choosing an image to saving the crop.
		isSetHeadicon = false;
	}

	@SuppressWarnings("deprecation")
	private void upload(final List<String> list, String token) {
		final String type;
		// Dereferences account, so saving requires a loaded account; type 0 maps to "0", 1 to "1",
		// and anything else, e.g. 3, to "2".
		if (account.getType() == 0) {
			type = "0";
		} else if (account.getType() == 1) {
			type = "1";
		} else {
			type = "2";
		}
		final List<NameValuePair> parameters;
		parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("curUserid", HtkHelper
				.getInstance().getCurrentUsernID()));
		parameters.add(new BasicNameValuePair("type", type));
		parameters.add(new BasicNameValuePair("isFileUpload", "tupian"));
		parameters.add(new BasicNameValuePair("token", token));
		// Qualified because the local type string shadows the activity's type field.
		if (Me_HeadiconActivity.this.type == 4) {
			parameters.add(new BasicNameValuePair("picturetype", "1"));
		} else {
			parameters.add(new BasicNameValuePair("picturetype", "0"));
		}
		final List<String> imageList = new ArrayList<String>();
		// Each path is compressed before the thread starts; imageList keeps whatever the
		// compression returns, in the same order.
		for (int i = 0; i < list.size(); i++) {
			imageList.add(BitmapCompressUtils.uploadFileInThreadByOkHttp(this, list.get(i)));
		}
		Thread th = new Thread() {
			public void run() {
				// The upload runs on a worker thread, and its callback only reports back through
				// the handler.
				new FileUploadUtils(UrlManager.UPDATE_ACCOUNT_BASEINFO).Upload(parameters, imageList,
						new FileUploadUtils.upLoadCallBack() {
							@Override
							public void onup(boolean isUploadFlag, JsonObject jsonObj) {
								progress.dismiss();
								if (isUploadFlag) { //上传成功后更新用户信息
									// Case 4 calls findToken with optType 0, so a fresh token
									// reaches case 0 and updateAccount.
									Message msg = new Message();
									msg.what = 4;
									msg.getData().putInt("optType", 0);
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(2);
								}
							}
						});
			};
		};
		th.start();
	}

	// 获取最新用户信息并更新本地头像
	private void updateAccount(String token) {
		AsyncAccount.findAccountInfo(HtkHelper.getInstance().getCurrentUsernID(), token, new ValueCallBack<Account>() {

			@Override
			public void onSuccess(Account account) {
				ContentValues values = new ContentValues();
				// Type 4 stores the full photo URL in trueavatar, others the shrunken avatar in
				// avatar; the same value is returned to the caller under "url".
				if (type == 4) {
					values.put("trueavatar", account.getPhotourl());
				} else {
					values.put("avatar", account.getShrinkavatar());
				}

				// The row is keyed by the id of the account the server returned.
				DBManager.getInstance().updateAccount(account.getId(), values);
				// 通知联系人更新头像信息
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				setResult(RESULT_OK, new Intent().putExtra("url", type == 4 ? account.getPhotourl() : account
						.getShrinkavatar()));
				// The crop file is removed only after success; after a failure it stays until the
				// next save overwrites it.
				File file = new File(Environment.getExternalStorageDirectory() + "/headicon.png");
				if (file.exists()) {
					file.delete();
				}
				finish();
			}

			@Override
			public void onError(String error) {
				ToastUtil.show(Me_HeadiconActivity.this, R.string.comm_fail);
			}

			@Override
			public void onError(int code, String error) {
				ToastUtil.show(Me_HeadiconActivity.this, R.string.comm_fail);
			}
		});
	}

	/**
	 * Message codes: 0 reloads the account, 1 notifies contacts, 2 shows a failure toast, 3
	 * uploads, 4 fetches a token after upload.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:// 修改基本信息
					updateAccount(msg.getData().getString("token"));
					break;
				case 1:
					SendCMDMessage.sendCMDMessageUpdateInfo();//发送消息更新相关的联系人头像地址
					break;
				case 2:
					ToastUtil.show(Me_HeadiconActivity.this, R.string.comm_fail);
					break;
				case 3: // 上传图片
					upload((List<String>) msg.obj, msg.getData().getString("token"));
					break;
				case 4: //上传成功后重新获取token
					findToken(msg.getData().getInt("optType"), msg.obj);
					break;
				default:
					break;
			}

		};
	};
	
	/**
	 * On success the token goes in the bundle, data in obj, and optType becomes msg.what, so the
	 * caller picks the next handler step; any error dismisses progress and shows the failure toast
	 * via case 2.
	 */
	private void findToken(final int optType, final Object data) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
			@Override
			public void onSuccess(TokenInfo tokenInfo) {
				Message msg = new Message();
				msg.what = optType;
				msg.getData().putString("token", tokenInfo.getToken());
				msg.obj = data;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int code, String error) {
				progress.dismiss();
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onError(String error) {
				progress.dismiss();
				handler.sendEmptyMessage(2);
			}
		});
	}

}
