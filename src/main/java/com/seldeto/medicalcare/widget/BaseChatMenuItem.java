/*
 * One extend-menu cell: chat_menu_item is inflated into this layout, and the image and text views
 * are found. setImage sets the image as a background, and the two setText overloads take a string
 * resource or a literal string.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;

/**
 * 聊天 菜单项布局
 */
public class BaseChatMenuItem extends LinearLayout {
    private TextView textView;
    private ImageView imageView;

    /**
     * defStyle is dropped; this delegates to the two-argument constructor.
     */
    public BaseChatMenuItem(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public BaseChatMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BaseChatMenuItem(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.chat_menu_item, this);
        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
    }

    public void setImage(int resid) {
        // As a background the drawable is stretched to the view's bounds rather than scaled like
        // an image source.
        imageView.setBackgroundResource(resid);
    }

    public void setText(int resid) {
        textView.setText(resid);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
