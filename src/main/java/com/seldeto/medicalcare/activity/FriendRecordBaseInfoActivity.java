/*
 * Shows one patient's basic health-record summary (name, sex, age, phone, allergies and four
 * history fields), either for the signed-in user or for another patient whose record the user has
 * been authorised to see. The userid extra picks the path: onCreate asks AsyncAccount for a token,
 * and the handler routes it to getMyBaseInfo (what 2) or getPatientBaseInfo (what 3) by message
 * code. A successful load swaps in the record layout, fills it through showInfo, and then posts
 * what 1 so insertVisitRecord logs the visit on the server, in DBManager and through
 * SendCMDMessage. Tapping a row opens a detail screen, and onActivityResult writes what comes back
 * into both the shared pc object and the visible text.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.DBManager;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.PatientCustom;
import com.seldeto.medicalcare.domain.PatientHealrecordVisitrecordCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ProgressDialogUtils;
import com.seldeto.medicalcare.utils.SendCMDMessage;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.seldeto.medicalcare.widget.NormalTopBar;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Activity that is also the click listener for the record rows; onClick dispatches on the clicked
 * view's id.
 */
public class FriendRecordBaseInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Reassigned whenever the content view changes, because the no-data layout and the record
	 * layout each have their own top bar id.
	 */
	private NormalTopBar normalTopBar;

	// 基本信息
	private RelativeLayout rl_healthrecord_baseinfo;
	// 电话
	private RelativeLayout rl_healthrecord_phone;
	// 更多
	private RelativeLayout rl_healthrecord_more;
	// 过敏药物
	private RelativeLayout rl_healthrecord_medicinal;
	// 个人史
	private RelativeLayout rl_healthrecord_personal;
	// 婚姻史
	private RelativeLayout rl_healthrecord_obsterical;
	// 家族史
	private RelativeLayout rl_healthrecord_family;
	// 既往史
	private RelativeLayout rl_healthrecord_history;
	// 授权查看
	private RelativeLayout rl_healthrecord_tosee_empower;
	// 无权限查看内容
	private RelativeLayout rl_power;
	// 过敏
	private TextView txt_healthrecord_medicinal;
	// 个人史
	private TextView txt_healthrecord_personal;
	// 婚姻史
	private TextView txt_healthrecord_obsterical;
	// 家族史
	private TextView txt_healthrecord_family;
	// 既往史
	private TextView txt_healthrecord_history;
	// 基本信息
	private TextView txt_healthrecord_baseinfo;
	// 电话
	private TextView txt_healthrecord_phone;

	/**
	 * Starts as an empty object, so a row tapped before a load finishes passes empty fields on. It
	 * is replaced wholesale by a successful load or by the phone screen's result.
	 */
	private PatientCustom pc = new PatientCustom();

	/**
	 * Dismissed when a load succeeds, returns null or (on the authorised path) fails.
	 */
	private ProgressDialogUtils progress;

	/**
	 * Id of the patient whose record is shown, taken from the launching intent; it is compared
	 * with the current user's id to choose the load path.
	 */
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-data layout is set first, so the "no permission" block exists while another
		// patient's record is still loading.
		super.onCreate(savedInstanceState);

		progress = new ProgressDialogUtils(this);
		userid = getIntent().getStringExtra("userid");

		// 没有数据时的布局
		setContentView(R.layout.comm_nodata);

		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_nodata);
		normalTopBar.setTile(R.string.patient_baseinfo);
		normalTopBar.setVisibility(View.VISIBLE);
		initEvent();

		((TextView) findViewById(R.id.tv_tips))
				.setText(getString(R.string.no_visitpower));
		// Kept hidden until a load for another patient returns nothing or fails.
		rl_power = (RelativeLayout) findViewById(R.id.rl_power);
		rl_power.setVisibility(View.GONE);

		// 判断是否是当前用户
		if (userid.equals(HtkHelper.getInstance().getCurrentUsernID())) {
			// 设置内容界面
			setContentView(R.layout.act_healthrecord_baseinfo);

			// For the user's own record, the record layout is bound right away; getMyBaseInfo sets
			// it again once data arrives.
			initView();
			initEvent();

			findToken(2);
		} else {
			// For another patient, the no-data layout stays in place, so getPatientBaseInfo can
			// reveal rl_power on that same layout if access is refused.
			findToken(3);
		}
	}

	// 添加访问记录
	private void insertVisitRecord(String token) {
		// The viewer is sent as userid and the viewed patient as patientid. On the own-record path
		// both are the signed-in user.
		RequestParams params = new RequestParams();
		params.put("userid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("patientid", userid);
		params.put("token", token);
		new GetDataFromServer().getSingle(
				params, UrlManager.INSERT_PATIENTHEAL_RECORD_VISITRECORD,
				new ObjectCallBack<PatientHealrecordVisitrecordCustom>() {

					@Override
					public void onSuccess(
							PatientHealrecordVisitrecordCustom object) {
						if (object != null) {
							// The returned visit record is stored locally with flag 1, then sent
							// as a command message addressed to the viewed patient's id.
							DBManager.getInstance().SaveRecordVisit(object, 1);

							// 发送访问记录
							SendCMDMessage.sendCMDMessageRecordVisit(object,
									userid);
						}
					}

					@Override
					public void onSuccess(
							List<PatientHealrecordVisitrecordCustom> list) {
						// The list form of the callback only prints what it gets; a single visit
						// record comes through the object form.
						System.out.println(list);
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// A failed visit insert is only logged, so the record stays on screen
						// either way.
						Log.d("获取错误：", errorMsg);
					}
				});
	}

	// 获取自己的基本信息
	private void getMyBaseInfo(final String token) {
		// Requests the signed-in user's own patient data by id; no authorisation parameters are
		// sent.
		RequestParams params = new RequestParams();
		params.put("patientid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("token", token);
		new GetDataFromServer().getSingle(params,
				UrlManager.FIND_PATIENTCUSTOM_BYID,
				new ObjectCallBack<PatientCustom>() {

					@Override
					public void onSuccess(PatientCustom object) {
						if (object != null) {
							// Replacing pc here means later row taps and result handling work on
							// the server's copy.
							pc = object;

							// 设置内容界面
							setContentView(R.layout.act_healthrecord_baseinfo);

							initView();
							initEvent();

							// showInfo needs the views bound by initView, so the layout and
							// initView must come first. The token is then posted as msg.obj with
							// what 1, which is where the handler's case 1 reads it.
							showInfo(pc);
							// 添加自己和好友的访问记录
							handler.obtainMessage(1, token).sendToTarget();
							progress.dismiss();
						} else {
							// A null body is treated as no access: the no-data layout is rebuilt
							// with the permission notice shown.
							progress.dismiss();
							showNoPowerLayout();
						}
					}

					@Override
					public void onSuccessMsg(String msg) {

					}

					@Override
					public void onSuccess(List<PatientCustom> list) {

					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						// Any error shows the permission notice; the extra toast appears only when
						// NetUtils reports no network.
						showNoPowerLayout();
						if (!NetUtils.hasNetwork(FriendRecordBaseInfoActivity.this)) {
							ToastUtil.show(
									FriendRecordBaseInfoActivity.this,
									getString(R.string.comm_no_netconnect));
						}
					}
				});
	}

	// 获取要授权查看的基本信息
	private void getPatientBaseInfo(final String token) {
		// Asks the authority endpoint whether the current user may see patientid's record.
		RequestParams params = new RequestParams();
		params.put("currentUserid", HtkHelper.getInstance().getCurrentUsernID());
		params.put("patientid", userid);
		// Record type 0 is sent for this basic-info screen.
		params.put("recordtype", 0);
		params.put("token", token);
		new GetDataFromServer()
				.getSingle(
						params,
						UrlManager.FIND_PATIENTHEALTHRECORD_AUTHORITYINFO,
						new ObjectCallBack<PatientCustom>() {

							@Override
							public void onSuccess(PatientCustom object) {
								if (object != null) {
									// Same success sequence as getMyBaseInfo: bind the layout and
									// views, fill them, then post the visit-record message with
									// the token in obj.
									pc = object;

									// 设置内容界面
									setContentView(R.layout.act_healthrecord_baseinfo);

									initView();
									initEvent();

									showInfo(pc);
									// 添加自己和好友的访问记录
									Message msg1 = new Message();
									msg1.what = 1;
									msg1.obj = token;
									handler.sendMessage(msg1);
									progress.dismiss();
								} else {
									progress.dismiss();
									// rl_power belongs to the no-data layout, which is still the
									// content view on this path because onCreate never switched
									// it.
									rl_power.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onSuccessMsg(String msg) {

							}

							@Override
							public void onSuccess(List<PatientCustom> list) {

							}

							@Override
							public void onError(int errorCode, String errorMsg) {
								// On error the dialog is dismissed, the permission notice is
								// shown, and a toast is added only when there is no network.
								progress.dismiss();
								rl_power.setVisibility(View.VISIBLE);
								if (!NetUtils.hasNetwork(FriendRecordBaseInfoActivity.this)) {
									ToastUtil.show(
											FriendRecordBaseInfoActivity.this,
											getString(R.string.comm_no_netconnect));
								}
							}
						});
	}

	// 展示信息
	protected void showInfo(PatientCustom pc) {
		// A value longer than 9 characters shows only its first 8 plus "...". For
		// example, a 10-character entry shows 8 characters and "...", while a 9-character entry
		// shows in full. An empty value leaves the layout's own text in place.
		if (!TextUtils.isEmpty(pc.getAllergicdrug())) {
			if (pc.getAllergicdrug().length() > 9) {
				txt_healthrecord_medicinal.setText(pc.getAllergicdrug()
						.substring(0, 8) + "...");
			} else {
				txt_healthrecord_medicinal.setText(pc.getAllergicdrug());
			}
		}

		if (!TextUtils.isEmpty(pc.getPersonalhistory())) {
			// The same 9-character limit with an 8-character cut applies to the personal, marital,
			// family and past-history fields.
			if (pc.getPersonalhistory().length() > 9) {
				txt_healthrecord_personal.setText(pc.getPersonalhistory()
						.substring(0, 8) + "...");
			} else {
				txt_healthrecord_personal.setText(pc.getPersonalhistory());
			}
		}

		if (!TextUtils.isEmpty(pc.getMarriedhistory())) {
			if (pc.getMarriedhistory().length() > 9) {
				txt_healthrecord_obsterical.setText(pc.getMarriedhistory()
						.substring(0, 8) + "...");
			} else {
				txt_healthrecord_obsterical.setText(pc.getMarriedhistory());
			}
		}

		if (!TextUtils.isEmpty(pc.getFamilyhistory())) {
			if (pc.getFamilyhistory().length() > 9) {
				txt_healthrecord_family.setText(pc.getFamilyhistory().substring(
						0, 8)
						+ "...");
			} else {
				txt_healthrecord_family.setText(pc.getFamilyhistory());
			}
		}

		if (!TextUtils.isEmpty(pc.getPasthistory())) {
			if (pc.getPasthistory().length() > 9) {
				txt_healthrecord_history.setText(pc.getPasthistory().substring(
						0, 8)
						+ "...");
			} else {
				txt_healthrecord_history.setText(pc.getPasthistory());
			}
		}

		// Builds a summary from name, sex and age, each present part followed by "、" except age.
		// For example, truename "Li", sex "M" and a birthday with age 30 give "Li、M、30".
		baseinfo = "";
		if (!TextUtils.isEmpty(pc.getTruename())) {
			baseinfo += pc.getTruename() + "、";
		}

		if (!TextUtils.isEmpty(pc.getSex())) {
			baseinfo += pc.getSex() + "、";
		}

		if (!TextUtils.isEmpty(pc.getBirthday())) {
			// Age is shown only when a birthday is present, and the age getter supplies the number
			// rather than the birthday text.
			baseinfo += pc.getAge();
		}
		// If no part is present, the layout's default text is left in place.
		if (!baseinfo.equals("")) {
			txt_healthrecord_baseinfo.setText(baseinfo);
		}
		
		if (!TextUtils.isEmpty(pc.getMobile())) {
			txt_healthrecord_phone.setText(pc.getMobile());
		}
	}

	/**
	 * Binds every record view after setContentView(act_healthrecord_baseinfo); calling it on the
	 * no-data layout would leave these fields unbound.
	 */
	private void initView() {
		normalTopBar = (NormalTopBar) findViewById(R.id.bar_healthrecord_baseinfo);
		normalTopBar.setTile(R.string.patient_baseinfo);

		// 基本信息
		rl_healthrecord_baseinfo = (RelativeLayout) findViewById(R.id.rl_healthrecord_baseinfo);
		// 电话
		rl_healthrecord_phone = (RelativeLayout) findViewById(R.id.rl_healthrecord_phone);
		// The phone, more and history rows get click listeners; the basic-info row gets none.
		rl_healthrecord_phone.setOnClickListener(this);
		// 更多
		rl_healthrecord_more = (RelativeLayout) findViewById(R.id.rl_healthrecord_more);
		rl_healthrecord_more.setOnClickListener(this);
		// 过敏
		rl_healthrecord_medicinal = (RelativeLayout) findViewById(R.id.rl_healthrecord_medicinal);
		rl_healthrecord_medicinal.setOnClickListener(this);
		// 个人史
		rl_healthrecord_personal = (RelativeLayout) findViewById(R.id.rl_healthrecord_personal);
		rl_healthrecord_personal.setOnClickListener(this);
		// 婚姻史
		rl_healthrecord_obsterical = (RelativeLayout) findViewById(R.id.rl_healthrecord_obsterical);
		rl_healthrecord_obsterical.setOnClickListener(this);
		// 家族史
		rl_healthrecord_family = (RelativeLayout) findViewById(R.id.rl_healthrecord_family);
		rl_healthrecord_family.setOnClickListener(this);
		// 既往史
		rl_healthrecord_history = (RelativeLayout) findViewById(R.id.rl_healthrecord_history);
		rl_healthrecord_history.setOnClickListener(this);
		// 授权查看
		rl_healthrecord_tosee_empower = (RelativeLayout) findViewById(R.id.rl_healthrecord_tosee_empower);
		// The authorised-view entry row is hidden on this screen.
		rl_healthrecord_tosee_empower.setVisibility(View.GONE);

		// 过敏
		txt_healthrecord_medicinal = (TextView) findViewById(R.id.txt_healthrecord_medicinal);
		// 个人史
		txt_healthrecord_personal = (TextView) findViewById(R.id.txt_healthrecord_personal);
		// 婚姻史
		txt_healthrecord_obsterical = (TextView) findViewById(R.id.txt_healthrecord_obsterical);
		// 家族史
		txt_healthrecord_family = (TextView) findViewById(R.id.txt_healthrecord_family);
		// 既往史
		txt_healthrecord_history = (TextView) findViewById(R.id.txt_healthrecord_history);
		// 基本信息
		txt_healthrecord_baseinfo = (TextView) findViewById(R.id.txt_healthrecord_baseinfo);
		// 电话
		txt_healthrecord_phone = (TextView) findViewById(R.id.txt_healthrecord_phone);
	}

	// 恢复无数据布局并显示无权限查看内容
	private void showNoPowerLayout() {
		// Rebuilds the no-data layout from scratch because a success path may already have
		// replaced it. The top bar and back listener must be bound again for the new views.
		setContentView(R.layout.comm_nodata);
		normalTopBar = (NormalTopBar) findViewById(R.id.topbar_nodata);
		normalTopBar.setTile(R.string.patient_baseinfo);
		normalTopBar.setVisibility(View.VISIBLE);
		initEvent();
		((TextView) findViewById(R.id.tv_tips))
				.setText(getString(R.string.no_visitpower));
		rl_power = (RelativeLayout) findViewById(R.id.rl_power);
		rl_power.setVisibility(View.VISIBLE);
	}

	/**
	 * Back on whichever top bar is currently bound simply closes the activity, so it must run
	 * after each layout change.
	 */
	private void initEvent() {
		normalTopBar.setOnBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each launch passes empower "1" and uses a distinct request code, which onActivityResult
		// uses to know which field to update.
		switch (v.getId()) {
		// 电话
		case R.id.rl_healthrecord_phone: {
			// The whole pc object goes to the contact screen as JSON in the "list" extra; case 2
			// decodes the edited object from the same key.
			Type type = new TypeToken<PatientCustom>() {
			}.getType();
			// 通过Gson将对象转为JSON字符串
			String list = new Gson().toJson(pc, type);

			startActivityForResult(
					new Intent(this, HealthRecordContactWayActivity.class).putExtra("list", list).putExtra("empower", "1"), 2);
			break;
		}
		// 更多
		case R.id.rl_healthrecord_more:
			// The more screen receives five identity fields separately, and request code 8 reads
			// them back under the same keys.
			startActivityForResult(new Intent(this,
					HealthRecordMoreActivity.class).putExtra("identitycard", pc.getIdentitycard()).putExtra("nation", pc.getNation()).putExtra("citizenship", pc.getCitizenship()).putExtra("nativeplace", pc.getNativeplace()).putExtra("profession", pc.getProfession()).putExtra("empower", "1"), 8);
			break;
		// 过敏
		case R.id.rl_healthrecord_medicinal:
			// The detail screen opens only when the row shows real content: neither the "not set"
			// string nor empty text. The full untruncated value from pc is sent, with type 3
			// matching request code 3.
			if (!txt_healthrecord_medicinal.getText().toString().equals(getString(R.string.fra_me_job_noset)) && !TextUtils.isEmpty(txt_healthrecord_medicinal.getText().toString())) {
				startActivityForResult(
						new Intent(this, Me_details_SetActivity.class).putExtra("type", 3).putExtra("msg", pc.getAllergicdrug()).putExtra("empower", "1"), 3);
			}
			break;
		// 个人史
		case R.id.rl_healthrecord_personal:
			if (!txt_healthrecord_personal.getText().toString().equals(getString(R.string.fra_me_job_noset)) && !TextUtils.isEmpty(txt_healthrecord_personal.getText().toString())) {
				// Types 4 to 7 and request codes 4 to 7 pair up the same way for the personal,
				// marital, family and past-history rows.
				startActivityForResult(
						new Intent(this, Me_details_SetActivity.class).putExtra("type", 4).putExtra("msg", pc.getPersonalhistory()).putExtra("empower", "1"), 4);
			}
			break;
		// 婚姻史
		case R.id.rl_healthrecord_obsterical:
			if (!txt_healthrecord_obsterical.getText().toString().equals(getString(R.string.fra_me_job_noset)) && !TextUtils.isEmpty(txt_healthrecord_obsterical.getText().toString())) {
				startActivityForResult(
						new Intent(this, Me_details_SetActivity.class).putExtra("type", 5).putExtra("msg", pc.getMarriedhistory()).putExtra("empower", "1"), 5);
			}
			break;
		// 家族史
		case R.id.rl_healthrecord_family:
			if (!txt_healthrecord_family.getText().toString().equals(getString(R.string.fra_me_job_noset)) && !TextUtils.isEmpty(txt_healthrecord_family.getText().toString())) {
				startActivityForResult(
						new Intent(this, Me_details_SetActivity.class).putExtra("type", 6).putExtra("msg", pc.getFamilyhistory()).putExtra("empower", "1"), 6);
			}
			break;
		// 既往史
		case R.id.rl_healthrecord_history:
			if (!txt_healthrecord_history.getText().toString().equals(getString(R.string.fra_me_job_noset)) && !TextUtils.isEmpty(txt_healthrecord_history.getText().toString())) {
				startActivityForResult(
						new Intent(this, Me_details_SetActivity.class).putExtra("type", 7).putExtra("msg", pc.getPasthistory()).putExtra("empower", "1"), 7);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared by showInfo and result code 1; each resets it to "" before rebuilding, so earlier
	 * text never carries over.
	 */
	private String baseinfo = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match those passed to startActivityForResult in onClick. Every branch acts
		// only on RESULT_OK.
		switch (requestCode) {
		// 基本信息
		case 1:
			if (resultCode == RESULT_OK) {
				// Fields equal to the "not set" string are skipped, so a placeholder never
				// overwrites pc or joins the summary.
				baseinfo = "";
				if (!TextUtils.isEmpty(data.getStringExtra("truename"))
						&& !data.getStringExtra("truename").equals(
								getString(R.string.fra_me_job_noset))) {
					pc.setTruename(data.getStringExtra("truename"));
					baseinfo += data.getStringExtra("truename") + "、";
				}
				if (!TextUtils.isEmpty(data.getStringExtra("sex"))
						&& !data.getStringExtra("sex").equals(
								getString(R.string.fra_me_job_noset))) {
					pc.setSex(data.getStringExtra("sex"));
					baseinfo += data.getStringExtra("sex") + "、";
				}

				String s = data.getStringExtra("birthday");
				if (!TextUtils.isEmpty(s)
						&& !s.equals(getString(R.string.fra_me_job_noset))) {
					pc.setBirthday(data.getStringExtra("birthday"));
					// The age extra is parsed with Integer.valueOf, which throws
					// NumberFormatException if it is not numeric, and it is read only when a real
					// birthday came back.
					pc.setAge(Integer.valueOf(data.getStringExtra("age")));
					baseinfo += data.getStringExtra("age");
				}
				if (!baseinfo.equals("")) {
					txt_healthrecord_baseinfo.setText(baseinfo);
				}

			}

			break;
		// 电话
		case 2:
			if (resultCode == RESULT_OK) {
				Type type = new TypeToken<PatientCustom>() {
				}.getType();
				// pc is replaced by the decoded object. With no result intent the JSON is null,
				// Gson returns null, and the phone text is left alone.
				pc = new Gson().<PatientCustom> fromJson(data != null ? data
						.getStringExtra("list") : null, type);
				if (pc != null) {
					txt_healthrecord_phone.setText(pc.getMobile());
				}
				
			}
			break;
		// 过敏药物
		case 3:
			if (resultCode == RESULT_OK) {
				// The same 9-character display limit as showInfo. For example, a 12-character
				// value shows its first 8 characters plus "...".
				if (data.getStringExtra("data").length() > 9) {
					txt_healthrecord_medicinal.setText(data.getStringExtra(
							"data").substring(0, 8)
							+ "...");
				} else {
					txt_healthrecord_medicinal.setText(data
							.getStringExtra("data"));
				}

				// pc keeps the full value, so a later tap sends the untruncated text to the detail
				// screen again.
				pc.setAllergicdrug(data.getStringExtra("data"));
			}

			break;
		// 个人史
		case 4:
			if (resultCode == RESULT_OK) {
				if (data.getStringExtra("data").length() > 9) {
					txt_healthrecord_personal.setText(data
							.getStringExtra("data").substring(0, 8)
							+ "...");
				} else {
					txt_healthrecord_personal.setText(data
							.getStringExtra("data"));
				}

				pc.setPersonalhistory(data.getStringExtra("data"));
			}

			break;
		// 婚姻史
		case 5:
			if (resultCode == RESULT_OK) {
				if (data.getStringExtra("data").length() > 9) {
					txt_healthrecord_obsterical.setText(data.getStringExtra(
							"data").substring(0, 8)
							+ "...");
				} else {
					txt_healthrecord_obsterical.setText(data
							.getStringExtra("data"));
				}

				pc.setMarriedhistory(data.getStringExtra("data"));
			}

			break;
		// 家族史
		case 6:
			if (resultCode == RESULT_OK) {
				if (data.getStringExtra("data").length() > 9) {
					txt_healthrecord_family.setText(data.getStringExtra("data")
							.substring(0, 8)
							+ "...");
				} else {
					txt_healthrecord_family.setText(data.getStringExtra("data"));
				}

				pc.setFamilyhistory(data.getStringExtra("data"));
			}

			break;
		// 既往史
		case 7:
			if (resultCode == RESULT_OK) {
				if (data.getStringExtra("data").length() > 9) {
					txt_healthrecord_history.setText(data.getStringExtra("data")
							.substring(0, 8)
							+ "...");
				} else {
					txt_healthrecord_history.setText(data.getStringExtra("data"));
				}

				pc.setPasthistory(data.getStringExtra("data"));
			}

			break;
		// 更多
		case 8:
			if (resultCode == RESULT_OK) {
				// Each identity field is copied into pc only if it is not the "not set"
				// placeholder; nothing is redrawn because this screen shows none of them.
				if (!data.getStringExtra("identitycard").equals(
						getString(R.string.fra_me_job_noset))) {
					pc.setIdentitycard(data.getStringExtra("identitycard"));
				}
				if (!data.getStringExtra("nation").equals(
						getString(R.string.fra_me_job_noset))) {
					pc.setNation(data.getStringExtra("nation"));
				}
				if (!data.getStringExtra("citizenship").equals(
						getString(R.string.fra_me_job_noset))) {
					pc.setCitizenship(data.getStringExtra("citizenship"));
				}
				if (!data.getStringExtra("nativeplace").equals(
						getString(R.string.fra_me_job_noset))) {
					pc.setNativeplace(data.getStringExtra("nativeplace"));
				}
				if (!data.getStringExtra("profession").equals(
						getString(R.string.fra_me_job_noset))) {
					pc.setProfession(data.getStringExtra("profession"));
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Fetches a token, then posts it to the handler under the given message code, so the chosen
	 * request runs through handleMessage.
	 */
	private void findToken(final int type) {
		AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {

			@Override
			public void onSuccess(TokenInfo object) {
				Message msg = new Message();
				msg.what = type;
				// The token goes in the message's data bundle, which cases 2 and 3 read; case 1
				// instead reads msg.obj.
				msg.getData().putString("token", object.getToken());
				handler.sendMessage(msg);
			}

			// A token failure is ignored, so no request is made and the screen stays on whatever
			// layout onCreate set.
			@Override
			public void onError(String message) {

			}

			@Override
			public void onError(int errorCode, String errorMsg) {

			}
		});
	}

	/**
	 * Routes by message code: 1 records a visit, 2 loads the user's own info, 3 loads another
	 * patient's authorised info. It uses the looper of the thread that creates the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 添加自己和好友的访问记录
			case 1:
				// 加个申请人的访问记录
				insertVisitRecord((String) msg.obj);
				// Only the success paths of the two load methods post code 1, so a visit is logged
				// only after the record is shown.
				break;
			// 自己
			case 2:
				// Codes 2 and 3 come from findToken, which the two branches of onCreate call.
				getMyBaseInfo(msg.getData().getString("token"));
				break;
			// 别人
			case 3:
				getPatientBaseInfo(msg.getData().getString("token"));
				break;
			default:
				break;
			}
		};
	};
}
