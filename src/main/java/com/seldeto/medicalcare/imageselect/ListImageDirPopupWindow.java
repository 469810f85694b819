/*
 * Shows image folders in a focusable popup and reports the tapped folder to a listener. The
 * constructor adds a ListView to the given content view and backs it with ImageShowAdapter over
 * the same list the click handler indexes. The listener can be set or replaced at any time.
 */
package com.seldeto.medicalcare.imageselect;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 图片文件夹列表弹窗，选中文件夹后通过 OnImageDirSelected 回调
 */
public class ListImageDirPopupWindow extends PopupWindow {
    private OnImageDirSelected mImageDirSelected;

    public ListImageDirPopupWindow(int width, int height, final List<ImageFloder> datas, View convertView) {
        super(convertView, width, height, true);
        // An opaque white background, together with setOutsideTouchable, lets a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        ListView listView = new ListView(convertView.getContext());
        ((ViewGroup) convertView).addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listView.setAdapter(new ImageShowAdapter(convertView.getContext(), datas));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap is ignored; the popup is not dismissed here in
                // either case.
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(datas.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
        this.mImageDirSelected = mImageDirSelected;
    }

    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }
}
