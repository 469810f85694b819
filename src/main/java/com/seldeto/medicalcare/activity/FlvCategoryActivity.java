/*
 * Hosts one FlvCategoryListFra as a category picker: onCreate adds it with its arguments and
 * registers this activity as its callback, and when the fragment calls getData the activity
 * returns the picked name and id as its result and closes.
 */
package com.seldeto.medicalcare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseActivity;
import com.seldeto.medicalcare.fragment.FlvCategoryListFra;
import com.seldeto.medicalcare.widget.NormalTopBar;

/**
 * 直播分类选择：列出全部分类，点选后以 "name"、"id" 返回
 */
public class FlvCategoryActivity extends BaseActivity implements FlvCategoryListFra.GetDataFromFra {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_flv_category);
		NormalTopBar normalTopBar = (NormalTopBar) findViewById(R.id.topbar_flv_category);
		normalTopBar.setTile(R.string.flv_category_title);
		normalTopBar.setOnBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FlvCategoryListFra fra = new FlvCategoryListFra();
		fra.setgetDataFromFra(this);
		Bundle bundle = new Bundle();
		// 空的分类类型查询全部分类；isDiny 使加载完不自动选中第一项
		bundle.putString("text", "");
		bundle.putBoolean("isDiny", true);
		fra.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.fra_flv_category, fra).commit();
	}

	@Override
	public void getData(String txt, String flag) {
		// txt is returned under "name" and flag under "id"; the calling screen reads these two
		// keys.
		setResult(RESULT_OK, new Intent().putExtra("name", txt).putExtra("id", flag));
		finish();
	}

	@Override
	public void finishBingDate() {
	}
}
