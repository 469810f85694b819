/*
 * Shows Account rows in a contact list with a letter header at the start of each initial-letter
 * group, an optional checkbox and a signature line. getView chooses the layout from res: 0 selects
 * the built-in row with a checkbox, any other value is inflated as given. getSections builds the
 * section titles and the two position maps read by getPositionForSection and
 * getSectionForPosition, so it must run before either lookup. The chainable setters store optional
 * name and header styling, which getView applies only when the value is non-zero or non-null.
 */
package com.seldeto.medicalcare.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.domain.Account;
import com.seldeto.medicalcare.utils.AccountUtils;
import com.seldeto.medicalcare.utils.DateUtils;
import com.seldeto.medicalcare.widget.MyRoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter<Account> implements SectionIndexer {
	private static final String TAG = "ContactAdapter";
	private int res;
	List<Account> accountlList;
	private LayoutInflater layoutInflater;
	private SparseIntArray positionOfSection;
	private SparseIntArray sectionOfPosition;
	protected int primarySize;// name字体大小
	protected int primaryColor;// name字体颜色
	protected Drawable initialLetterBg;// 首字母背景
	protected int initialLetterColor;// 首字母颜色
	List<String> list;
	/**
	 * Parallel to the account list by position: 0 means unchecked and any other value checked;
	 * null hides the checkbox.
	 */
	private List<Integer> check;// 是否选中

	private Context context;

	public ContactAdapter(Context context, int resource,
			List<Account> objects,List<Integer> isCheck) {
		super(context, resource, objects);
		res = resource;
		accountlList = objects;
		this.check=isCheck;
		this.context=context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Only the built-in layout has a checkbox, so iv_checkbox stays null for other layouts
			// and is used only when res is 0.
			if (res==0) {
				convertView = layoutInflater.inflate(R.layout.row_contact, null);
				viewHolder.iv_checkbox=(ImageView) convertView.findViewById(R.id.iv_checkbox);
			}else {
				convertView = layoutInflater.inflate(res, null);
			}
			
			viewHolder.avatar = (MyRoundImageView) convertView.findViewById(R.id.avatar);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.headerView = (TextView) convertView.findViewById(R.id.header);
			viewHolder.signatureView =(TextView) convertView.findViewById(R.id.signature);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        Account account = getItem(position);
		
		// Hidden first so that a recycled row shows a signature only if a branch below turns it
		// on.
		if (viewHolder.signatureView != null) {
			viewHolder.signatureView.setVisibility(View.GONE);
		}
		
		viewHolder.avatar.setTag(account.getId());
		
		// 选人员界面
		if (res==0) {
			// With a check list, an account with both start and end dates shows the
			// empower_timeair text followed by "start~end"; otherwise a type 1 account with a job
			// title shows that title.
			if (check!=null) {
				viewHolder.iv_checkbox.setVisibility(View.VISIBLE);
				viewHolder.iv_checkbox
				.setBackgroundResource(check.get(position)==0 ? R.drawable.em_dx_checkbox_off: R.drawable.em_dx_checkbox_on);
				
				if (!TextUtils.isEmpty(account.getStartdate()) && !TextUtils.isEmpty(account.getEnddate())) {
					String authority ="";
					authority=context.getString(R.string.empower_timeair)+" ";
					authority=authority+DateUtils.stringToDateString(account.getStartdate(),
							null) + "~"
							+ DateUtils.stringToDateString(account.getEnddate(), null);
					viewHolder.signatureView.setText(authority);
					viewHolder.signatureView.setVisibility(View.VISIBLE);

				}else {
					if (account.getType() == 1){
						if (!TextUtils.isEmpty(account.getJobtitlename())) {
							if (viewHolder.signatureView != null) {
								viewHolder.signatureView.setVisibility(View.VISIBLE);
								viewHolder.signatureView.setText(account.getJobtitlename());
							}	
						}else {
							viewHolder.signatureView.setVisibility(View.GONE);
						}
						
					} else{
						viewHolder.signatureView.setVisibility(View.GONE);
					}
				}
			} else {
				viewHolder.iv_checkbox.setVisibility(View.GONE);
				if (account.getType() == 1){
					if (!TextUtils.isEmpty(account.getJobtitlename())) {
						if (viewHolder.signatureView != null) {
							viewHolder.signatureView.setVisibility(View.VISIBLE);
							viewHolder.signatureView.setText(account.getJobtitlename());
						}	
					}else {
						viewHolder.signatureView.setVisibility(View.GONE);
					}
					
				} else{
					viewHolder.signatureView.setVisibility(View.GONE);
				}
			}
		} else {
			if (account.getType() == 1){
				if (!TextUtils.isEmpty(account.getJobtitlename())) {
					if (viewHolder.signatureView != null) {
						viewHolder.signatureView.setVisibility(View.VISIBLE);
						viewHolder.signatureView.setText(account.getJobtitlename());
					}	
				}else if (viewHolder.signatureView != null) {
					viewHolder.signatureView.setVisibility(View.GONE);
				}
			} else {
				if (viewHolder.signatureView != null) {
					viewHolder.signatureView.setVisibility(View.GONE);
				}	
			}
		}

		String initialLetter = account.getInitialLetter();

		// A header shows when the row starts a new group: the first row, a null letter, or a
		// letter different from the previous row's. For example, letters A, A, B show headers on
		// rows 0 and 2; null or empty letters hide it.
		if (position == 0 || initialLetter == null
				|| !initialLetter.equals(getItem(position - 1).getInitialLetter())) {
			if (TextUtils.isEmpty(initialLetter)) {
				viewHolder.headerView.setVisibility(View.GONE);
			} else {
				viewHolder.headerView.setVisibility(View.VISIBLE);
				viewHolder.headerView.setText(initialLetter);
			}
		} else {
			viewHolder.headerView.setVisibility(View.GONE);
		}
		
		// Name and avatar are looked up by account id through AccountUtils, not read from the
		// Account object.
		AccountUtils.setNickByAccount(viewHolder.nameView, account.getId());
		AccountUtils.setAvatarByAccount(viewHolder.avatar, account.getId());

		if (primaryColor != 0) {
			viewHolder.nameView.setTextColor(primaryColor);
		}

		if (primarySize != 0) {
			// primarySize is applied as raw pixels.
			viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, primarySize);
		}

		if (initialLetterBg != null) {
			viewHolder.headerView.setBackgroundDrawable(initialLetterBg);
		}

		if (initialLetterColor != 0) {
			viewHolder.headerView.setTextColor(initialLetterColor);
		}

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// SparseIntArray.get returns 0 for a key that was never put, so an unknown section maps to
		// position 0.
		return positionOfSection.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionOfPosition.get(position);
	}

	/**
	 * Section 0 is a fixed search header mapped to position 0; from position 1 on, each change of
	 * initial letter opens a new section. For example, letters A, A, B, B at positions 0..3 give
	 * titles [header, A, B], positionOfSection 0→0, 1→1, 2→2, and sectionOfPosition 0, 1, 2, 2,
	 * since position 0's own letter is never compared.
	 */
	@Override
	public Object[] getSections() {
		positionOfSection = new SparseIntArray();
		sectionOfPosition = new SparseIntArray();
		int count = getCount();
		list = new ArrayList<String>();
		list.add(getContext().getString(R.string.contact_list_search_header));
		positionOfSection.put(0, 0);
		sectionOfPosition.put(0, 0);
		for (int i = 1; i < count; i++) {
			String letter = getItem(i).getInitialLetter();
			int section = list.size() - 1;
			if (list.get(section) != null && !list.get(section).equals(letter)) {
				list.add(letter);
				section++;
				positionOfSection.put(section, i);
			}
			sectionOfPosition.put(i, section);
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Returns this so the style setters can be chained after construction; leaving a value at 0 or
	 * null keeps the layout's own styling.
	 */
	public ContactAdapter setPrimarySize(int primarySize) {
		this.primarySize = primarySize;

		return this;
	}

	public ContactAdapter setPrimaryColor(int primaryColor) {
		this.primaryColor = primaryColor;

		return this;
	}

	public ContactAdapter setInitialLetterBg(Drawable initialLetterBg) {
		this.initialLetterBg = initialLetterBg;

		return this;
	}

	public ContactAdapter setInitialLetterColor(int initialLetterColor) {
		this.initialLetterColor = initialLetterColor;

		return this;
	}

	private static class ViewHolder {
		MyRoundImageView avatar;
		TextView headerView;
		TextView nameView;
		TextView signatureView;
		ImageView iv_checkbox;
	}
}
