package com.seldeto.medicalcare.widget.emoticon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.adapter.EmotionIconGridAdapter;
import com.seldeto.medicalcare.domain.SysEmoticon;
import com.seldeto.medicalcare.domain.SysEmotionIconGroupEntity;
import com.seldeto.medicalcare.utils.SmileUtils;
import com.seldeto.medicalcare.utils.Types;
import com.seldeto.medicalcare.widget.BaseEmoticonMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情菜单: 上面是当前表情组的表格, 下面一排是各组的图标, 点图标换组。
 * 小表情组末尾有删除键; 大表情组四列, 小表情组七列。
 */
public class EmoticonMenu extends BaseEmoticonMenu {

    private GridView gridView;
    private LinearLayout tabContainer;
    private final List<SysEmotionIconGroupEntity> groups = new ArrayList<SysEmotionIconGroupEntity>();

    public EmoticonMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.emoticon_menu, this);
        gridView = (GridView) findViewById(R.id.emoticon_grid);
        tabContainer = (LinearLayout) findViewById(R.id.emoticon_tab_container);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SysEmoticon emoticon = (SysEmoticon) parent.getItemAtPosition(position);
                if (listener == null) {
                    return;
                }
                if (SmileUtils.DELETE_KEY.equals(emoticon.getEmotionText())) {
                    listener.onDeleteImageClicked();
                } else {
                    listener.onExpressionClicked(emoticon);
                }
            }
        });
    }

    public void init(List<SysEmotionIconGroupEntity> groupEntities) {
        addEmotionIconGroup(groupEntities);
        showGroup(0);
    }

    public void addEmotionIconGroup(List<SysEmotionIconGroupEntity> groupEntities) {
        for (SysEmotionIconGroupEntity group : groupEntities) {
            final int index = groups.size();
            groups.add(group);
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(group.getIcon());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGroup(index);
                }
            });
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            tabContainer.addView(tab, new LinearLayout.LayoutParams(size, size));
        }
    }

    private void showGroup(int index) {
        SysEmotionIconGroupEntity group = groups.get(index);
        boolean big = group.getType() == Types.BIG_EXPRESSION;
        List<SysEmoticon> items = new ArrayList<SysEmoticon>(group.getEmoticonList());
        if (!big) {
            items.add(new SysEmoticon(0, SmileUtils.DELETE_KEY, Types.NORMAL));
        }
        gridView.setNumColumns(big ? 4 : 7);
        gridView.setAdapter(new EmotionIconGridAdapter(getContext(), 0, items, group.getType()));
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            tabContainer.getChildAt(i).setSelected(i == index);
        }
    }
}
