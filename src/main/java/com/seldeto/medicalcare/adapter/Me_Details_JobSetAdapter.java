/*
 * Shows one of seven name lists (divisions, hospitals, provinces, cities, areas, schools, majors)
 * in a single-text-row list, with the int res picking which list. Counting, item lookup and row
 * binding each branch on the same res value, so the three stay consistent only while res and the
 * chosen list match. For example, res 4 makes getCount return Citylist.size() and each row show a
 * city name. Any res outside 1 to 7 gives an empty list: count 0 and null items.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.ResSchoolCustom;
import com.seldeto.medicalcare.domain.ResSchoolMajorCustom;
import com.seldeto.medicalcare.domain.SysArea;
import com.seldeto.medicalcare.domain.SysCityCustom;
import com.seldeto.medicalcare.domain.SysDivisionCustom;
import com.seldeto.medicalcare.domain.SysHospitalCustom;
import com.seldeto.medicalcare.domain.SysProvinceCustom;

import java.util.List;

public class Me_Details_JobSetAdapter extends BaseAdapter {
	private Context context;
	private List<SysDivisionCustom> list;
	/**
	 * Selects the backing list: 1 divisions, 2 hospitals, 3 provinces, 4 cities, 5 areas, 6
	 * schools, 7 majors. Only the selected list is ever read, so the others may be passed as null.
	 */
	int res;
	private List<SysHospitalCustom> hospitalList;
	private List<SysProvinceCustom> Provincelist;
	private List<SysCityCustom> Citylist;
	private List<SysArea> Arealist;
	private List<ResSchoolCustom> schoollist;
	private List<ResSchoolMajorCustom> zylist;

	/**
	 * Every list is passed in at once even though one res value uses only one of them; callers
	 * usually fill the relevant list and leave the rest unused.
	 */
	public Me_Details_JobSetAdapter(Context context,
			List<SysDivisionCustom> list, int res,
			List<SysHospitalCustom> hospitalList,
			List<SysProvinceCustom> Provincelist,
			List<SysCityCustom> Citylist, List<SysArea> Arealist,
			List<ResSchoolCustom> schoollist, List<ResSchoolMajorCustom> zylist) {
		this.context = context;
		this.list = list;
		this.res = res;
		this.hospitalList = hospitalList;
		this.Provincelist = Provincelist;
		this.Citylist = Citylist;
		this.Arealist = Arealist;
		this.schoollist = schoollist;
		this.zylist = zylist;
	}

	@Override
	public int getCount() {
		// Each branch reads only the list chosen by res, so an unused list that is null is never
		// touched here.
		if (res == 1)
			return list.size();
		else if (res == 2)
			return hospitalList.size();
		else if (res == 3)
			return Provincelist.size();
		else if (res == 4)
			return Citylist.size();
		else if (res == 5)
			return Arealist.size();
		else if (res == 6)
			return schoollist.size();
		else if (res == 7)
			return zylist.size();
		// Reached when res is not 1 to 7, which makes the list empty.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (res == 1) {
			return list.get(position);
		} else if (res == 2) {
			return hospitalList.get(position);
		} else if (res == 3) {
			return Provincelist.get(position);
		} else if (res == 4) {
			return Citylist.get(position);
		} else if (res == 5) {
			return Arealist.get(position);
		} else if (res == 6) {
			return schoollist.get(position);
		} else if (res == 7) {
			return zylist.get(position);
		}
		// Only reached for an unknown res; getCount is then 0, so the framework does not normally
		// ask for items.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		// Rows use the view-holder pattern: the TextView is looked up once per inflated row and
		// reused when the framework recycles the row.
		viewHolder holder = null;
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.act_details_jobset_divitem, parent, false);
			holder = new viewHolder();
			holder.name = (TextView) convertview
					.findViewById(R.id.me_details_jobset_div);
			convertview.setTag(holder);
		} else {
			holder = (viewHolder) convertview.getTag();
		}
		// Each block binds only the name text; every row type uses the same layout, so a recycled
		// row can show any of the seven kinds.
		if (res == 1) {
			SysDivisionCustom division = list.get(position);
			holder.name.setText(division.getName());
		}
		if (res == 2) {
			SysHospitalCustom hospital = hospitalList.get(position);
			holder.name.setText(hospital.getName());
		}
		if (res == 3) {
			SysProvinceCustom province = Provincelist.get(position);
			holder.name.setText(province.getName());
		}
		if (res == 4) {
			SysCityCustom city = Citylist.get(position);
			holder.name.setText(city.getName());
		}
		if (res == 5) {
			SysArea area = Arealist.get(position);
			holder.name.setText(area.getName());
		}
		if (res == 6) {
			ResSchoolCustom resschool = schoollist.get(position);
			holder.name.setText(resschool.getName());
		}
		if (res == 7) {
			ResSchoolMajorCustom major = zylist.get(position);
			holder.name.setText(major.getName());
		}
		return convertview;
	}

	class viewHolder {
		TextView name;
	}

}
