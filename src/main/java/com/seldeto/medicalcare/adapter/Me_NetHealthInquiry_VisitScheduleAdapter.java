/*
 * Renders each online-schedule time slot as a list row showing its time range, submit status, a
 * state image, a payment tip and a fee line. The constructor collects the ids of slots whose
 * status equals 1 into submitTimeIds. getView builds or reuses a row through ViewHolder and fills
 * it from the slot at that position. The isVisitSchedule flag decides whether a row shows the
 * state image or the status text.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.DocAppointmentCustom;
import com.seldeto.medicalcare.domain.VDocNetscheDocnetschetimeCustom;
import com.seldeto.medicalcare.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Me_NetHealthInquiry_VisitScheduleAdapter extends ArrayAdapter<VDocNetscheDocnetschetimeCustom> {

	Context context;
	int res;
	protected int primarySize;
	protected int primaryColor;
	List<VDocNetscheDocnetschetimeCustom> netschetimeList;
	private LayoutInflater layoutInflater;
	public boolean[] isCheckedArray;
	List<String> submitTimeIds;
	private static final String TAG = "Me_NetHealthInquiry_VisitScheduleAdapter";
	private int isVisitSchedule = 0;
	List<DocAppointmentCustom> appointmentCustomList;

	/**
	 * objects must be non-null, and each slot's getStatus() must be non-null. isCheckedArray is
	 * sized to the list as given here and does not grow if the list later changes.
	 */
	public Me_NetHealthInquiry_VisitScheduleAdapter(Context context, int res,
			int isVisitSck, List<VDocNetscheDocnetschetimeCustom> objects) {
		super(context, res, objects);
		this.res = res;
		this.netschetimeList = objects;
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.submitTimeIds = new ArrayList<String>();
		isCheckedArray = new boolean[objects.size()];
		this.isVisitSchedule = isVisitSck;
		for (VDocNetscheDocnetschetimeCustom visitSchedule : objects) {
			// The rows that getView labels have_submit are the ones whose ids are gathered here.
			if (visitSchedule.getStatus().equals(1)) {
				submitTimeIds.add(visitSchedule.getNetscheduletimeid());
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			// A res of 0 falls back to adp_visitschedule_list; any other value is inflated as a
			// layout id. Either layout must contain the six ids looked up below.
			if (res == 0) {
				convertView = layoutInflater.inflate(
						R.layout.adp_visitschedule_list, null);
			} else {
				convertView = layoutInflater.inflate(res, null);
			}

			holder.txtIsFull = (ImageView) convertView
					.findViewById(R.id.txtIsFull);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.txtStatus = (TextView) convertView
					.findViewById(R.id.txtStatus);
			holder.txtFee = (TextView) convertView.findViewById(R.id.txtFee);
			holder.rl_paytips = (RelativeLayout) convertView
					.findViewById(R.id.rl_paytips);
			holder.tv_paytips = (TextView) convertView
					.findViewById(R.id.tv_paytips);
			convertView.setTag(holder);
		} else {
			// A reused row keeps whatever the previous slot set on it, which is why every branch
			// below sets each image, text and visibility explicitly.
			holder = (ViewHolder) convertView.getTag();
		}

		VDocNetscheDocnetschetimeCustom nschetime = getItem(position);
		if (null != nschetime) {
			holder.txtTime.setText(nschetime.getStarttime() + "-"
					+ nschetime.getEndtime());
			holder.txtStatus
					.setText(nschetime.getStatus().equals(1) ? R.string.have_submit
							: R.string.no_submit);
			// With isVisitSchedule 0 the state image is hidden and the status text is shown (see
			// the later txtStatus line); any other value reverses both.
			holder.txtIsFull.setVisibility((isVisitSchedule == 0) ? View.GONE
					: View.VISIBLE);
			// Combines the visit date, as reformatted by DateUtils, with the slot's end time, so
			// the check below compares the slot's end moment with now rather than its start.
			String visitDateTime = DateUtils.stringToDateString(
					nschetime.getVisitdate(), "")
					+ " " + nschetime.getEndtime();
			// A booked slot (isAppointment 1) always gets the yiyue image and a visible pay tip
			// chosen by isPay. Any other slot hides the tip and gets yiguoshi, manyue or keyuyue
			// according to its time and fullness.
			if (nschetime.getIsAppointment() == 1) {
				holder.txtIsFull.setImageResource(R.drawable.yiyue);
				holder.rl_paytips.setVisibility(View.VISIBLE);
				if (nschetime.getIsPay() == 0) {
					holder.tv_paytips
							.setText(context
									.getString(R.string.comm_appointment_nopay));
				} else {
					holder.tv_paytips
							.setText(context
									.getString(R.string.appointment_ispay));
				}
			} else {
				holder.rl_paytips.setVisibility(View.GONE);
				// The slot is open only if the visit's day is not before today and its
				// end is not before now. Otherwise it shows as past.
				if (DateUtils.StringToDate(nschetime.getVisitdate(), null)
						.getTime() >= DateUtils.StringToDate(
						DateUtils.dateFormat(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime()
						&& DateUtils.StringToDate(visitDateTime, null)
								.getTime() >= DateUtils.StringToDate(
								DateUtils.dateFormat(new Date(), null), null)
								.getTime()) {
					// 如果有一个状态码为1的，说明此约诊时间不可约
					if (nschetime.getIsFullAppoint() == 1) {
						holder.txtIsFull.setImageResource(R.drawable.manyue);
					} else {
						holder.txtIsFull.setImageResource(R.drawable.keyuyue);
					}
				} else {
					holder.txtIsFull.setImageResource(R.drawable.yiguoshi);
				}
			}

			holder.txtStatus
					.setVisibility((isVisitSchedule == 0) ? View.VISIBLE
							: View.GONE);
			// Chargetype 0 means a flat fee: startprice plus onetimefee, converted to a double.
			// For example, 10.00 plus 5.50 prints "15.5" followed by onetime_charge_fee. Any other
			// type formats by_times_charge_tip with the start price, the fee minutes and the
			// per-minute fee.
			holder.txtFee
					.setText(nschetime.getChargetype().equals(0) ? String
							.valueOf(nschetime
									.getStartprice()
									.add(nschetime.getOnetimefee())
									.doubleValue())
							+ getContext().getString(R.string.onetime_charge_fee)
							: String.format(getContext().getString(
									R.string.by_times_charge_tip),
									nschetime.getStartprice(), nschetime
											.getFeeminute(), nschetime
											.getOneminutefee()));
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder {
		ImageView txtIsFull;
		TextView txtFee;
		TextView txtTime;
		TextView txtStatus;
		RelativeLayout rl_paytips;
		TextView tv_paytips;
	}

}
