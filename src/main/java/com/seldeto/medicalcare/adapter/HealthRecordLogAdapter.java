/*
 * Binds a list of patient health-log entries to rows of a list view, one inflated layout per row
 * with its views cached in a holder. Each row shows the note text, the converted creation date, a
 * sharing-permission label and the entry's first attachment as a voice clip, a video thumbnail or
 * an image grid. The type passed to the constructor selects the row mode: it decides whether the
 * delete button, the selection checkbox and the permission label are shown, and whether taps are
 * wired. Taps on wired views go to the ListviewCallBack with the row position stored in the tapped
 * view's tag.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.PatientHealthlogCustom;
import com.seldeto.medicalcare.lib.callback.ListviewCallBack;
import com.seldeto.medicalcare.utils.CommonUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.utils.MyAsyncTaskGetVoice;
import com.seldeto.medicalcare.utils.TopicImgDownloadTask;
import com.seldeto.medicalcare.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HealthRecordLogAdapter extends BaseAdapter implements android.view.View.OnClickListener,MediaPlayer.OnPreparedListener {
	private Context context;
	private List<PatientHealthlogCustom> list;
	private ListviewCallBack callBack;
	/**
	 * Row mode: 0 shows the delete button and hides the checkbox, 3 hides the delete button and
	 * the permission label, and any other value shows a checkbox, except 8, which hides it.
	 */
	private int type;
	/**
	 * Per-position selection flags read in checkbox modes: an entry equal to 0 means unchecked,
	 * and any other value means checked.
	 */
	private List<Integer> recordidlist;
	private TopicImgDownloadTask task;

	public HealthRecordLogAdapter(Context context,
			List<PatientHealthlogCustom> list, ListviewCallBack callBack,
			int type, List<Integer> recordidlist) {
		this.context = context;
		this.list = list;
		this.callBack = callBack;
		this.type = type;
		this.recordidlist = recordidlist;
		task = new TopicImgDownloadTask(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new view is inflated and its child views looked up only when
		// convertView is null, otherwise the holder stored in the view's tag is reused.
		viewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_healthrecord_log_item, parent, false);
			holder = new viewHolder();
			holder.gridView = (ExpandGridView) convertView
					.findViewById(R.id.gv_healthrecord_log_image);
			holder.context = (TextView) convertView
					.findViewById(R.id.tv_healthrecord_log_context);
			holder.rl_videoview = (RelativeLayout) convertView
					.findViewById(R.id.rl_healthrecord_log_videoview);
			holder.rl_soundview = (RelativeLayout) convertView
					.findViewById(R.id.rl_healthrecord_log_soundview);
			holder.soundview = (ImageView) convertView
					.findViewById(R.id.iv_healthrecord_log_sound);
			holder.soundtime = (TextView) convertView
					.findViewById(R.id.tv_healthrecord_log_soundtime);
			holder.createdate = (TextView) convertView
					.findViewById(R.id.tv_healthrecord_log_createdate);
			holder.power = (TextView) convertView
					.findViewById(R.id.tv_healthrecord_log_power);
			holder.deletebutton = (TextView) convertView
					.findViewById(R.id.tv_healthrecord_log_deletebutton);
			holder.downview = (RelativeLayout) convertView
					.findViewById(R.id.rl_healthrecordlog_downview);
			holder.iv_checkbox = (ImageView) convertView
					.findViewById(R.id.iv_checkbox);
			holder.video_image = (ImageView) convertView
					.findViewById(R.id.video_image);
			holder.video_icon = (ImageView) convertView
					.findViewById(R.id.video_icon);

			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		PatientHealthlogCustom patientHealthlogCustom = list.get(position);
		// The row's id is stored on the permission label, and each permission branch below
		// compares the row id with this tag before writing the text.
		holder.power.setTag(patientHealthlogCustom.getId());
		// 当前处于编辑状态
		if (type == 0) {
			holder.iv_checkbox.setVisibility(View.GONE);
			holder.deletebutton.setVisibility(View.VISIBLE);
		} else if (type == 3) {
			holder.deletebutton.setVisibility(View.GONE);
			holder.power.setVisibility(View.GONE);
		} else {
			holder.iv_checkbox
					.setVisibility(type == 8 ? View.GONE : View.VISIBLE);
			holder.deletebutton.setVisibility(View.GONE);
			// Positions beyond the end of recordidlist leave the checkbox background as it was, so
			// a short list does not throw.
			if (recordidlist.size() > position) {
				if (recordidlist.get(position) == 0) {
					holder.iv_checkbox
							.setBackgroundResource(R.drawable.em_dx_checkbox_off);
				} else {
					holder.iv_checkbox
							.setBackgroundResource(R.drawable.em_dx_checkbox_on);
				}
			}
		}

		// 设置权限
		if (patientHealthlogCustom.getIsprivary() == 1) {
			if (patientHealthlogCustom.getId().equals(
					holder.power.getTag().toString())) {
				holder.power.setText(context
						.getString(R.string.empower_Private));
			}
		} else if (patientHealthlogCustom.getIsauthorityalldoctor() == 1
				&& patientHealthlogCustom.getIsauthorityallfriend() == 1) {
			if (patientHealthlogCustom.getId().equals(
					holder.power.getTag().toString())) {
				holder.power.setText(context
						.getString(R.string.empower_toevery_tips));
			}
		} else if (patientHealthlogCustom.getIspartauthoritydoctor() == 1
				&& patientHealthlogCustom.getIspartauthorityfriend() == 1) {
			if (patientHealthlogCustom.getId().equals(
					holder.power.getTag().toString())) {
				holder.power.setText(context
						.getString(R.string.empower_someall_tips));
			}
		} else if (patientHealthlogCustom.getIsauthorityalldoctor() == 1
				&& patientHealthlogCustom.getIspartauthorityfriend() == 1) {
			if (patientHealthlogCustom.getId().equals(
					holder.power.getTag().toString())) {
				holder.power.setText(context
						.getString(R.string.empower_onetips));
			}
		} else if (patientHealthlogCustom.getIspartauthoritydoctor() == 1
				&& patientHealthlogCustom.getIsauthorityallfriend() == 1) {
			if (patientHealthlogCustom.getId().equals(
					holder.power.getTag().toString())) {
				holder.power.setText(context
						.getString(R.string.empower_twotips));
			}
		} else if (patientHealthlogCustom.getIsauthorityalldoctor() == 1) {
			if (patientHealthlogCustom.getId().equals(
					holder.power.getTag().toString())) {
				holder.power.setText(context
						.getString(R.string.empower_alldoctor_cansee));
			}
		} else if (patientHealthlogCustom.getIsauthorityallfriend() == 1) {
			if (patientHealthlogCustom.getId().equals(
					holder.power.getTag().toString())) {
				holder.power.setText(context
						.getString(R.string.empower_allfriend_cansee));
			}
		} else if (patientHealthlogCustom.getIspartauthoritydoctor() == 1) {
			if (patientHealthlogCustom.getId().equals(
					holder.power.getTag().toString())) {
				holder.power.setText(context
						.getString(R.string.empower_doctor_tips));
			}
		} else if (patientHealthlogCustom.getIspartauthorityfriend() == 1) {
			if (patientHealthlogCustom.getId().equals(
					holder.power.getTag().toString())) {
				holder.power.setText(context
						.getString(R.string.empower_friend_tips));
			}
		} else {
			// No sharing flag set, so the label is cleared and does not keep text from a recycled
			// row.
			holder.power.setText("");
		}

		if (!TextUtils.isEmpty(patientHealthlogCustom.getContext())) {
			holder.context.setVisibility(View.VISIBLE);
			// Notes longer than 40 characters go through CommonUtils.SubStr with a "..." suffix,
			// so a 41-character note is shortened while a 40-character note is shown unchanged.
			if (patientHealthlogCustom.getContext().length() > 40) {
				holder.context.setText(CommonUtils.SubStr(patientHealthlogCustom.getContext(),
						40, 0, 39, "..."));
			} else {
				holder.context.setText(patientHealthlogCustom.getContext());
			}
		} else {
			holder.context.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(patientHealthlogCustom.getCreatedate())) {
			holder.createdate.setText(DateUtils.SwitchDate(patientHealthlogCustom.getCreatedate()));
		} else {
			holder.createdate.setText("");
		}

		// 视频声音判断
		if (patientHealthlogCustom.getList() != null
				&& patientHealthlogCustom.getList().size() != 0) {
			if (patientHealthlogCustom.getList().get(0).getUrl()
					.contains(".amr")) {
				holder.rl_soundview.setVisibility(View.VISIBLE);
				holder.gridView.setVisibility(View.GONE);
				holder.rl_videoview.setVisibility(View.GONE);
				// The clip URL is stored on the duration view, and that view, the sound icon and
				// the URL are handed to a new MyAsyncTaskGetVoice started for every bind of the
				// row.
				holder.soundtime.setTag(patientHealthlogCustom.getList().get(0)
						.getUrl());

				MyAsyncTaskGetVoice asyncTaskGetVoice = new MyAsyncTaskGetVoice();
				asyncTaskGetVoice.setTopicPri(holder.soundtime);
				asyncTaskGetVoice.setSoundView(holder.soundview);
				asyncTaskGetVoice
						.setTpc(patientHealthlogCustom.getList().get(0)
								.getUrl());
				asyncTaskGetVoice.execute("");
				holder.soundtime.setVisibility(View.VISIBLE);
				// The stored voice length is shown with a trailing double quote, so a length of 12
				// displays as 12".
				holder.soundtime.setText(patientHealthlogCustom.getList()
						.get(0).getVoicelength()
						+ "\"");
			} else if (!TextUtils.isEmpty(patientHealthlogCustom.getList()
					.get(0).getVideothimbimgurl())) {
				holder.rl_soundview.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.GONE);
				holder.rl_videoview.setVisibility(View.VISIBLE);
				ImageLoader.getInstance()
				.displayImage(patientHealthlogCustom.getList().get(0).getVideothimbimgurl(), holder.video_image);
			} else {
				holder.rl_soundview.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.VISIBLE);
				holder.rl_videoview.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.VISIBLE);
				// The row mode is passed as the grid adapter's res value, which picks the cell
				// layout (1) and turns off full-screen preview on tap (8).
				holder.gridView
						.setAdapter(new HealthRecordLogGridViewAdapter(
								patientHealthlogCustom.getList(), context, type));
				// The grid itself is made non-clickable, unpressed and disabled.
				holder.gridView.setClickable(false);
				holder.gridView.setPressed(false);
				holder.gridView.setEnabled(false);
			}
		} else {
			holder.rl_soundview.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
			holder.rl_videoview.setVisibility(View.GONE);
		}

		// 编辑状态下——按钮可点击，在非编辑状态则不可点击
		if (type == 0 || type == 3) {
			holder.context.setOnClickListener(this);
			holder.context.setTag(position);
			holder.downview.setOnClickListener(this);
			holder.downview.setTag(position);
			holder.rl_videoview.setOnClickListener(this);
			holder.rl_videoview.setTag(position);
			holder.soundview.setOnClickListener(this);
			holder.soundview.setTag(position);
			holder.deletebutton.setOnClickListener(this);
			holder.deletebutton.setTag(position);
		}
		return convertView;
	}

	class viewHolder {
		ExpandGridView gridView;
		TextView context;
		RelativeLayout rl_videoview;
		RelativeLayout rl_soundview;
		ImageView soundview;
		TextView soundtime;
		TextView createdate;
		TextView power;
		TextView deletebutton;
		RelativeLayout downview;
		ImageView iv_checkbox;
		ImageView video_image;
		ImageView video_icon;
	}

	@Override
	public void onClick(View v) {
		// The callback receives the tapped view itself and reads the row position from its tag.
		callBack.click(v);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A prepared player is muted on both channels before it starts playing.
		mp.setVolume(0f, 0f);
		mp.start();
	}
}
