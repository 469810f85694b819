/*
 * Title bar that inflates one layout into itself, caches its children in fields, and exposes
 * setters for their text, icons, click listeners and visibility. It holds no state beyond those
 * child references, so the setters may be called in any order once it is constructed. Two sets of
 * tab buttons coexist: the bar-tabs buttons receive click listeners and visibility changes, while
 * the top-title buttons receive text and are what the getBartabs getters return.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldeto.medicalcare.R;

public class NormalTopBar extends RelativeLayout {
    private ImageView ivBack;
    private TextView txtTitle;
    /**
     * Both are TextViews despite their button-style names, and are configured through text, click
     * listener and visibility setters like any label.
     */
    private TextView btnSend, btn_secondsend;
    private ImageView imgRight;
    private ImageView imgRight2;
    private ImageView imgLeft;
    private TextView txtWhitebar;
    /**
     * Container toggled as a whole by setBarTabsVisibility and by the first argument of
     * setBarTabsItemVisibility.
     */
    private RelativeLayout rlBarTabs;
    // 点击切换选择的layout按钮
    private Button btnToptitleLeft;
    /**
     * Of the three top-title buttons, only this one has its visibility changed by this class,
     * through setBarTabsItemVisibility.
     */
    private Button btnToptitleMiddle;
    private Button btnToptitleRight;
    private Button btnBartabsLeft;
    private TextView txtBartabsLeftTitle;
    private Button btnBartabsMiddle;
    private TextView txtBartabsRightTitle;
    private Button btnBartabsRight;
    private LinearLayout llBarTabsItems;

    public NormalTopBar(Context context) {
        // Delegates with null attributes, so a bar built in code gets only the defaults of the
        // inflated layout.
        this(context, null);
    }

    public NormalTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates bar_normal with this view as parent, so the findViewById calls below search the
        // inflated children and must come after it; if the layout lacks an id, that field stays
        // null and its setter later throws NullPointerException.
        inflate(context, R.layout.bar_normal, this);
        ivBack = (ImageView) findViewById(R.id.bar_img_back);
        txtTitle = (TextView) findViewById(R.id.bar_txt_title);
        // The send views are cast to TextView, so the layout may declare them as TextView or any
        // subclass such as Button.
        btnSend = (TextView) findViewById(R.id.btn_send);
        btn_secondsend = (TextView) findViewById(R.id.btn_secondsend);
        imgRight = (ImageView) findViewById(R.id.imgRight);
        imgRight2 = (ImageView) findViewById(R.id.imgRight2);
        imgLeft = (ImageView) findViewById(R.id.imgLeft);
        txtWhitebar = (TextView) findViewById(R.id.whitebar);
        rlBarTabs = (RelativeLayout) findViewById(R.id.bar_tabs);
        btnToptitleLeft = (Button) findViewById(R.id.btn_toptitle_left);
        btnToptitleMiddle = (Button) findViewById(R.id.btn_toptitle_middle);
        btnToptitleRight = (Button) findViewById(R.id.btn_toptitle_right);

        btnBartabsLeft = (Button) findViewById(R.id.btn_bartabs_left);
        txtBartabsLeftTitle = (TextView) findViewById(R.id.txt_bartabs_left_title);
        btnBartabsMiddle = (Button) findViewById(R.id.btn_bartabs_middle);
        txtBartabsRightTitle = (TextView) findViewById(R.id.txt_bartabs_right_title);
        btnBartabsRight = (Button) findViewById(R.id.btn_bartabs_right);

        llBarTabsItems = (LinearLayout) findViewById(R.id.bar_tabs_items);
    }

    /**
     * Each listener setter replaces any listener set earlier on that child.
     */
    public void setOnBackListener(OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setOnSendListener(OnClickListener listener) {
        btnSend.setOnClickListener(listener);
    }

    public void setOnSecondSendListener(OnClickListener listener) {
        btn_secondsend.setOnClickListener(listener);
    }

    public void setOnClickRightImageListener(OnClickListener listener) {
        imgRight.setOnClickListener(listener);
    }

    public void setOnClickRight2ImageListener(OnClickListener listener) {
        imgRight2.setOnClickListener(listener);
    }

    public void setOnClickLeftImageListener(OnClickListener listener) {
        imgLeft.setOnClickListener(listener);
    }

    public void setOnClickBartabsLeftListener(OnClickListener listener) {
        btnBartabsLeft.setOnClickListener(listener);
    }

    public void setOnClickBartabsMiddleListener(OnClickListener listener) {
        btnBartabsMiddle.setOnClickListener(listener);
    }

    public void setOnClickBartabsRightListener(OnClickListener listener) {
        btnBartabsRight.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    /**
     * Takes a string resource id; the String overload is setTitle.
     */
    public void setTile(int title) {
        txtTitle.setText(title);
    }

    public void setSendName(String title) {
        btnSend.setText(title);
    }

    public void setSendName(int btnName) {
        btnSend.setText(btnName);
    }

    public void setSecondSendName(String title) {
        btn_secondsend.setText(title);
    }

    public void setSecondSendName(int title) {
        btn_secondsend.setText(title);
    }

    public ImageView getBackView() {
        return ivBack;
    }

    public TextView getTitleView() {
        return txtTitle;
    }

    /**
     * Returns the top-title left button, the one whose text setBtnBartabsLeft sets, not the button
     * wired by setOnClickBartabsLeftListener.
     */
    public Button getBartabsLeft() {
        return btnToptitleLeft;
    }

    public Button getBartabsMiddle() {
        return btnToptitleMiddle;
    }

    public Button getBartabsRight() {
        return btnToptitleRight;
    }

    public void setImgRightResource(int resource) {
        imgRight.setImageResource(resource);
    }

    public void setImgRigh2Resource(int resource) {
        imgRight2.setImageResource(resource);
    }

    public void setImgLeftResource(int resource) {
        imgLeft.setImageResource(resource);
    }

    /**
     * Text goes to the top-title button that getBartabsLeft returns; the argument must be a string
     * resource id.
     */
    public void setBtnBartabsLeft(int resource) {
        btnToptitleLeft.setText(resource);
    }

    public void setBtnBartabsMiddle(int resource) {
        btnToptitleMiddle.setText(resource);
    }

    public void setTxtBartabsLeftTitle(int resource) {
        txtBartabsLeftTitle.setText(resource);
    }

    public void setTxtBartabsRightTitle(int resource) {
        txtBartabsRightTitle.setText(resource);
    }

    public void setBtnBartabsRight(int resource) {
        btnToptitleRight.setText(resource);
    }

    /**
     * Hiding uses INVISIBLE, so the back icon keeps its space in the layout; the image-view
     * setters below use GONE instead.
     */
    public void setBackVisibility(boolean visibility) {
        ivBack.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSendVisibility(boolean visibility) {
        btnSend.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    public void setSecondSendVisibility(boolean visibility) {
        btn_secondsend.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Size 16 is in scaled pixels, the unit setTextSize(float) uses, and setMaxEms(2) caps the
     * width at two ems of that size.
     */
    public void setSendSize() {
        btnSend.setTextSize(16);
        btnSend.setMaxEms(2);
    }

    public void setSecondSendSize() {
        btn_secondsend.setTextSize(16);
        btn_secondsend.setMaxEms(2);
    }

    public void setWhitebarVisibility(boolean visibility) {
        txtWhitebar.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * GONE frees the icon's space, unlike the INVISIBLE used for back, send and the white bar.
     */
    public void setImgRightVisibility(boolean visibility) {
        imgRight.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setImgRight2Visibility(boolean visibility) {
        imgRight2.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setImgLeftVisibility(boolean visibility) {
        imgLeft.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setBarTabsVisibility(boolean visibility) {
        rlBarTabs.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * @param tabsVisibility       顶部barTabs的可见性
     * @param leftVisibility       左边按钮的可见性
     * @param middleVisibility     中间按钮
     * @param toptitleMiddleVisibility 顶部中间按钮
     * @param rightVisibility      右边按钮
     */
    public void setBarTabsItemVisibility(int tabsVisibility, int leftVisibility, int middleVisibility, int
            toptitleMiddleVisibility, int rightVisibility) {
        // Arguments are View visibility constants; for example (VISIBLE, GONE, VISIBLE, VISIBLE,
        // GONE) shows the bar, its middle button and the top-title middle button while hiding the
        // left and right groups.
        rlBarTabs.setVisibility(tabsVisibility);

        // The left button and its title always share one visibility, as do the right title and
        // button below.
        btnBartabsLeft.setVisibility(leftVisibility);
        txtBartabsLeftTitle.setVisibility(leftVisibility);

        btnBartabsMiddle.setVisibility(middleVisibility);

        txtBartabsRightTitle.setVisibility(rightVisibility);
        btnBartabsRight.setVisibility(rightVisibility);

        btnToptitleMiddle.setVisibility(toptitleMiddleVisibility);    //控制这个中间键的显示

    }

}
