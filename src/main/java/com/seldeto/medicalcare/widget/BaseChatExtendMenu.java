/*
 * Grid of extend-menu entries laid out in equal-width columns. init reads the column count from
 * the ChatExtendMenu styleable, default 4, and sets vertical spacing of 8 dp. registerMenuItem
 * appends entries to itemModels, with the resource overload resolving the name first; the grid's
 * cells come from whatever adapter is set on it.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.service.ChatExtendMenuItemClickListener;
import com.seldeto.medicalcare.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天 加号项目
 */
public class BaseChatExtendMenu extends GridView {
    protected Context context;

    public BaseChatExtendMenu(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * defStyle is dropped; this delegates to the two-argument constructor.
     */
    public BaseChatExtendMenu(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public BaseChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Entries stay in registration order; duplicate ids are not checked.
     */
    public List<ChatMenuItemModel> itemModels = new ArrayList<ChatMenuItemModel>();

    public void init(List<ChatMenuItemModel> list, int currentItem) {
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ChatExtendMenu);
        // Index 0 is the first attribute of the ChatExtendMenu styleable; 4 is used when it is
        // unset or attrs is null.
        int numColumns = a.getInt(0, 4);
        a.recycle();
        setNumColumns(numColumns);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp is converted to pixels so the spacing matches across screen densities.
        setVerticalSpacing(DensityUtils.dpTopx(context, 8.0f));
    }

    public void registerMenuItem(String name, int drawableRes, int itemId,
                                 ChatExtendMenuItemClickListener listener) {
        ChatMenuItemModel item = new ChatMenuItemModel();
        item.name = name;
        item.image = drawableRes;
        item.id = itemId;
        item.clickListener = listener;
        itemModels.add(item);
    }

    /**
     * The name string is resolved once, at registration, with the context given to init.
     */
    public void registerMenuItem(int nameRes, int drawableRes, int itemId,
                                 ChatExtendMenuItemClickListener listener) {
        registerMenuItem(context.getString(nameRes), drawableRes, itemId,
                listener);
    }

    class ChatMenuItemModel {
        String name;
        int image;
        int id;
        ChatExtendMenuItemClickListener clickListener;
    }
}
