/*
 * Top bar for the main screens: a RelativeLayout that inflates bar_maintop into itself, keeps
 * references to its buttons, centre title and two icons, and lets the hosting screen set their
 * visibility, text, icons and click listeners. The add icon is wired to this view's own onClick,
 * which drops down a three-entry PopMenu. Picking an entry starts an activity, but the first two
 * entries send a logged-out user to the login screen with a toast instead. All view lookups happen
 * once in initView, so every setter relies on the inflated layout containing those ids.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.HtkHelper;
import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.activity.ContactGroupsActivity;
import com.seldeto.medicalcare.activity.MainAddActivity;
import com.seldeto.medicalcare.activity.Me_LogInActivity;
import com.seldeto.medicalcare.utils.SystemMethod;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.qrcode.CaptureActivity;

/**
 * 主界面顶部栏
 */

public class MainTopBar extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = "MainTopBar";

	/**
	 * Constructor context, used for inflation, resource lookups, toasts and starting activities.
	 */
	private Context mContext;
	private RelativeLayout bar_comm_title;// 公告title布局
	private LinearLayout common_title;
	private Button btnLeft, btnRight, btn_titleLeft, btn_titleRight;
	private TextView tv_center;// 居中的title
	private ImageView imgSearch;
	private ImageView imgAdd;
	/**
	 * Built once in initView; its item positions are the cases handled by
	 * popmenuItemClickListener.
	 */
	private PopMenu popMenu;

	public MainTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public MainTopBar(Context context) {
		// Passes null attributes, so creating the bar in code still runs the same initView.
		this(context, null);
	}

	private void initView() {
		// Inflating with this as root attaches the layout's children directly to this bar, which
		// is why the findViewById calls below find them; this must come first.
		LayoutInflater.from(mContext).inflate(R.layout.bar_maintop, this);
		btnLeft = (Button) findViewById(R.id.btn_title_left);
		btnRight = (Button) findViewById(R.id.btn_title_right);
		btn_titleLeft = (Button) findViewById(R.id.btn_toptitle_medicalcare);
		btn_titleRight = (Button) findViewById(R.id.constact_all);
		tv_center = (TextView) findViewById(R.id.txt_title);
		common_title = (LinearLayout) findViewById(R.id.bar_common_title);
		imgSearch = (ImageView) findViewById(R.id.bar_maintop_search);
		imgAdd = (ImageView) findViewById(R.id.bar_maintop_add);
		bar_comm_title = (RelativeLayout) findViewById(R.id.bar_title);
		// Routes add-icon clicks to onClick below; setOnClickAddListener replaces this, and then
		// the menu no longer opens from the icon.
		imgAdd.setOnClickListener(this);

		popMenu = new PopMenu(mContext, 1);

		// Labels and icons are matched by index, and index 0, 1, 2 must stay in step with the
		// switch cases in the item listener.
		popMenu.addItems(
				new String[] {
						mContext.getString(R.string.group_chat),
						mContext.getString(R.string.contact_add_user),
						mContext.getString(R.string.contact_scan) }, new int[] {
						R.drawable.qunliao, R.drawable.haoyou, R.drawable.sao });
		// popmenuItemClickListener is a field initializer, so it is already assigned before the
		// constructor body calls initView.
		popMenu.setOnItemClickListener(popmenuItemClickListener);

	}

	/** Popwindow的监听事件 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			switch (position) {
			case 0:// 加入群聊
				// Group chat and add friend require a logged-in user; otherwise a toast is shown
				// and the login activity is started.
				if (HtkHelper.getInstance().isLoggedIn()) {
					getContext().startActivity(
							new Intent(getContext(),
									ContactGroupsActivity.class));
				} else {
					ToastUtil.show(mContext, R.string.no_loadin);
					mContext.startActivity(new Intent(mContext,
							Me_LogInActivity.class));
				}
				break;

			case 1:// 添加好友
				if (HtkHelper.getInstance().isLoggedIn()) {
					getContext().startActivity(
							new Intent(getContext(), MainAddActivity.class));
				} else {
					ToastUtil.show(mContext, R.string.no_loadin);
					mContext.startActivity(new Intent(mContext,
							Me_LogInActivity.class));
				}
				break;

			// Scanning needs no login.
			case 2:// 扫一扫
				getContext().startActivity(
						new Intent(getContext(), CaptureActivity.class));
				break;
			}

			// Runs after every position, including any outside 0–2, so a tap always closes the
			// menu.
			popMenu.dismiss();
		}

	};

	/**
	 * Each argument is a View visibility constant; note that the last argument controls the right
	 * button, not the common title.
	 */
	public void setCommonTitle(int commonTitle, int btnLeft, int tvCenter,
			int commonCommonTitle, int btnRight) {
		bar_comm_title.setVisibility(commonTitle);
		this.btnLeft.setVisibility(btnLeft);
		this.btnRight.setVisibility(btnRight);
		tv_center.setVisibility(tvCenter);
		common_title.setVisibility(commonCommonTitle);
	}

	/** @param 设置左边按钮背景图片及文字 */
	public void setBtnLeft(int resIdLeftBg, int resIdLeftTxt) {
		Drawable drawableLeftBg = mContext.getResources().getDrawable(
				resIdLeftBg);
		// The icon is scaled to 20dp high, with its width keeping the intrinsic aspect ratio; e.g.
		// a 40×60 drawable with 20dp = 40px gives 40*40/60 = 26px wide after integer division.
		int dpHeight = SystemMethod.dip2px(mContext, 20);
		int dpWidth = drawableLeftBg.getIntrinsicWidth() * dpHeight
				/ drawableLeftBg.getIntrinsicHeight();
		drawableLeftBg.setBounds(0, 0, dpWidth, dpHeight);
		btnLeft.setText(resIdLeftTxt);
		btnLeft.setCompoundDrawables(drawableLeftBg, null, null, null);
	}

	public void setBtnLeft(int resIdLeftTxt) {
		btnLeft.setText(resIdLeftTxt);
	}

	/** @param 设置右边按钮背景图片 */
	public void setBtnRight(int resIdRightTxt) {
		// The id is loaded as a drawable and shown left of the right button's text, scaled to 30dp
		// high in the same proportional way as setBtnLeft.
		Drawable drawableRightBg = mContext.getResources().getDrawable(
				resIdRightTxt);
		int dpHeight = SystemMethod.dip2px(mContext, 30);
		int dpWidth = drawableRightBg.getIntrinsicWidth() * dpHeight
				/ drawableRightBg.getIntrinsicHeight();
		drawableRightBg.setBounds(0, 0, dpWidth, dpHeight);
		btnRight.setCompoundDrawables(drawableRightBg, null, null, null);
	}

	/** @param 公告title的btn */
	public void setTitleLeft(int resIdLeftTxt) {
		btn_titleLeft.setText(resIdLeftTxt);
	}

	public void setTitleRight(int resIdRightTxt) {
		btn_titleRight.setText(resIdRightTxt);
	}

	/** @param 设置中间文本 */
	public void setTitleText(int resId) {
		tv_center.setText(resId);
	}

	/** @param 设置左右点击事件 */
	public void setBtnLeftOnclickListener(OnClickListener onClickListener) {
		btnLeft.setOnClickListener(onClickListener);
	}

	public void setBtnRightOnclickListener(OnClickListener onClickListener) {
		btnRight.setOnClickListener(onClickListener);
	}

	/** @return 公告title的左边按钮 */
	public Button getTitleLeft() {
		return btn_titleLeft;
	}

	public Button getTitleRight() {
		return btn_titleRight;
	}

	/**
	 * Clears only the texts of the left button, right button and centre title.
	 */
	public void destoryView() {
		btnLeft.setText(null);
		btnRight.setText(null);
		tv_center.setText(null);
	}

	/** 搜索 */
	public void setSearchVisibility(boolean isShow) {
		// GONE, unlike INVISIBLE, also removes the icon's space from the layout.
		imgSearch.setVisibility(isShow ? VISIBLE : GONE);
	}

	public void setOnClickSearchListener(OnClickListener onClickListener) {
		imgSearch.setOnClickListener(onClickListener);
	}

	/** 加号按钮 */
	public void setAddVisibility(boolean isShow) {
		imgAdd.setVisibility(isShow ? VISIBLE : GONE);
	}

	public void setOnClickAddListener(OnClickListener onClickListener) {
		// Overrides the menu-opening listener set in initView.
		imgAdd.setOnClickListener(onClickListener);
	}

	@Override
	public void onClick(View v) {
		// Only the add icon is handled here; other views get their listeners from the setters.
		if (v == imgAdd) {
			popMenu.showAsDropDown(v);
		}

	}

}
