/*
 * Composes the chat input panel: a primary menu, an emoticon menu and a paged grid of extend
 * items, the last two sharing one container. The constructor inflates the layout and finds the
 * containers; callers then register extend items, may set custom menus, and call init once to add
 * the menus and wire their listeners through processChatMenu, and initView to build grid pages of
 * eight items. toggleMore and toggleEmoticon switch the shared container between the grid pager
 * and emoticon menu, showing it 50 ms after asking the keyboard to hide. Send, voice-touch and
 * big-expression events are forwarded to the ChatInputMenuListener.
 */
package com.seldeto.medicalcare.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.domain.SysDefaultEmojiconDatas;
import com.seldeto.medicalcare.domain.SysEmoticon;
import com.seldeto.medicalcare.domain.SysEmotionIconGroupEntity;
import com.seldeto.medicalcare.service.ChatExtendMenuItemClickListener;
import com.seldeto.medicalcare.service.ChatInputMenuListener;
import com.seldeto.medicalcare.service.ChatPrimaryMenuListener;
import com.seldeto.medicalcare.service.EmoticonMenuListener;
import com.seldeto.medicalcare.utils.SmileUtils;
import com.seldeto.medicalcare.utils.Types;
import com.seldeto.medicalcare.widget.emoticon.EmoticonMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天 可用操作菜单项
 */

public class BaseChatInputMenu extends LinearLayout {
    protected ChatPrimaryMenu chatPrimaryMenu;
    protected BaseChatExtendMenu chatExtendMenu;
    protected BaseEmoticonMenu emoticonMenu;
    /**
     * These three containers come from chat_input_menu; the emoticon menu and the scroll_view
     * pager are shown inside the shared extend container.
     */
    FrameLayout primaryMenuContainer;
    FrameLayout emoticonMenuContainer;
    protected FrameLayout chatExtendMenuContainer;
    protected LayoutInflater layoutInflater;
    /**
     * Posts the delayed show in the two toggles.
     */
    private Handler handler = new Handler();
    private BaseFragment baseFragment;
    private Context context;
    /**
     * Set at the end of init so later calls return at once.
     */
    private boolean inited;

    private ScrollLayout scroll_view;
    private ScrollPageControlView page_control;
    /**
     * Registered extend items in order; initView cuts this list into pages of eight.
     */
    private List<ChatMenuItemModel> list = new ArrayList<ChatMenuItemModel>();

    public BaseChatInputMenu(Context context) {
        super(context);
        init(context, null);
    }

    public BaseChatInputMenu(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public BaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children directly to this
        // LinearLayout.
        layoutInflater.inflate(R.layout.chat_input_menu, this);
        primaryMenuContainer = (FrameLayout) findViewById(R.id.primary_menu_container);
        emoticonMenuContainer = (FrameLayout) findViewById(R.id.emoticon_menu_container);
        chatExtendMenuContainer = (FrameLayout) findViewById(R.id.extend_menu_container);
        //扩展的四宫格菜单项
        scroll_view = (ScrollLayout) findViewById(R.id.scroll_view);
        page_control = (ScrollPageControlView) findViewById(R.id.page_control);
    }

    /**
     * Custom menus must be set before this call: the views added and wired here are the ones held
     * now, and a custom emoticon menu skips the customEmotion setup.
     */
    public void init(List<SysEmotionIconGroupEntity> customEmotion) {
        if (inited) {
            // 防止重复初始化
            return;
        }
        // 初始化一级菜单
        if (chatPrimaryMenu == null) {
            // Inflated without a parent; the cast requires chat_base_primary_menu's root to be a
            // ChatPrimaryMenu.
            chatPrimaryMenu = (ChatPrimaryMenu) layoutInflater
                    .inflate(R.layout.chat_base_primary_menu, null);
        }
        primaryMenuContainer.addView(chatPrimaryMenu);

        // 初始化表情菜单
        if (emoticonMenu == null) {
            emoticonMenu = (EmoticonMenu) layoutInflater.inflate(
                    R.layout.chat_emoticon_menu, null);
            // If customEmotion is null, use default smiley faces.
            // 如果自定义表情为null，则使用默认笑脸。
            if (customEmotion == null) {
                customEmotion = new ArrayList<SysEmotionIconGroupEntity>();
                // Default: one group with emoji_00 as its icon and the default emoji data as its
                // entries.
                customEmotion.add(new SysEmotionIconGroupEntity(R.drawable.emoji_00, Arrays.asList(SysDefaultEmojiconDatas.getData())));
            }
            ((EmoticonMenu) emoticonMenu).init(customEmotion);
        }
        emoticonMenuContainer.addView(emoticonMenu);
        // processChatMenu calls both menus, so they must be non-null here.
        processChatMenu();
        inited = true;
    }

    // 初始化 三级菜单项
    public void initView() {
        // 根据数据条数展示页数 均为：4*2=8
        int pages = list.size() % 8 == 0 ? list.size() / 8 : list.size() / 8 + 1;
        // Items registered after this call do not appear, and calling it again adds another full
        // set of pages.
        for (int p = 0; p < pages; p++) {
            // 滑动图片布局
            chatExtendMenu = (BaseChatExtendMenu) layoutInflater.inflate(R.layout.act_scroll_griedview, null);
            // 设置每个GridView
            chatExtendMenu.setVisibility(View.VISIBLE);

            MyAdapter myAdapter = new MyAdapter(list, p);
            chatExtendMenu.setAdapter(myAdapter);
            scroll_view.addView(chatExtendMenu);

        }
        // Bound after all pages are added so the indicator sees the full page count.
        page_control.bindScrollViewGroup(scroll_view);
    }

    /**
     * Uses the default emoji group.
     */
    public void init() {
        init(null);
    }

    /**
     * set customized emoticon menu
     */
    public void setCustomEmojiconMenu(BaseEmoticonMenu customEmoticonMenu) {
        emoticonMenu = customEmoticonMenu;
    }

    /**
     * 设置自定义的一级菜单
     */
    public void setCustomPrimaryMenu(ChatPrimaryMenu customPrimaryMenu) {
        chatPrimaryMenu = customPrimaryMenu;
    }

    /**
     * Returned under the BaseChatPrimaryMenu type; the held object is the ChatPrimaryMenu set or
     * inflated here.
     */
    public BaseChatPrimaryMenu getPrimaryMenu() {
        return chatPrimaryMenu;
    }

    public BaseChatExtendMenu getExtendMenu() {
        return chatExtendMenu;
    }

    public BaseEmoticonMenu getEmoticonMenu() {
        return emoticonMenu;
    }

    /**
     * 注册扩展展示内容
     *
     * @param name             显示内容标题
     * @param drawableRes      显示内容图标
     * @param itemId           内容标题唯一识别码 用于选择类型
     * @param listener         item点击
     */
    public void registerExtendMenuItem(String name, int drawableRes,
                                       int itemId, ChatExtendMenuItemClickListener listener) {
        // Same as the resource overload but with a literal name; duplicate ids are accepted.
        ChatMenuItemModel item = new ChatMenuItemModel();
        item.name = name;
        item.image = drawableRes;
        item.id = itemId;
        item.clickListener = listener;
        list.add(item);
    }

    /**
     * 注册扩展展示内容
     *
     * @param nameRes          显示内容标题
     * @param drawableRes      显示内容图标
     * @param itemId           内容标题唯一识别码 用于选择类型
     * @param listener         item点击事件
     */
    public void registerExtendMenuItem(int nameRes, int drawableRes,
                                       int itemId, ChatExtendMenuItemClickListener listener) {
        ChatMenuItemModel item = new ChatMenuItemModel();
        item.name = context.getString(nameRes);
        item.image = drawableRes;
        item.id = itemId;
        item.clickListener = listener;
        list.add(item);

    }

    protected void processChatMenu() {
        // 消息发送按钮监听事件
        chatPrimaryMenu.setChatPrimaryMenuListener(new ChatPrimaryMenuListener() {
            //数据的回调
            @Override
            public void onSendBtnClicked(String content) {
                // With no listener set, the text is dropped.
                if (listener != null) {
                    listener.onSendMessage(content);
                }
            }

            @Override
            public void onToggleVoiceBtnClicked() {
                // 隐藏所有菜单
                hideExtendMenuContainer();
            }

            @Override
            public void onToggleExtendClicked() {
                toggleMore();
            }

            @Override
            public void onToggleEmojiconClicked() {
                toggleEmoticon();
            }

            @Override
            public void onEditTextClicked() {
                hideExtendMenuContainer();
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // Without a listener the touch is reported as unhandled.
                if (listener != null) {
                    return listener.onPressToSpeakBtnTouch(v, event);
                }
                return false;
            }
        });
        // 表情菜单监听事件
        emoticonMenu.setEmojiconMenuListener(new EmoticonMenuListener() {

            @Override
            public void onExpressionClicked(SysEmoticon emoticon) {
                // Big expressions go to the listener as objects; the others go into the input as
                // smiley text, and one with null text does nothing.
                if (emoticon.getType() == Types.BIG_EXPRESSION) {
                    if (listener != null) {
                        listener.onBigExpressionClicked(emoticon);
                    }
                } else {
                    String text = emoticon.getEmotionText();
                    if (text != null) {
                        chatPrimaryMenu
                                .onEmoticonInputEvent(SmileUtils.getSmiledText(
                                        context, text));
                    }
                }
            }

            @Override
            public void onDeleteImageClicked() {
                // The delete key is passed to the primary menu, which owns the text field.
                chatPrimaryMenu.onEmoticonDeleteEvent();
            }
        });

    }

    //更多的扩展界面的显示与隐藏
    protected void toggleMore() {
        // Closed: hide keyboard, then after 50 ms open with the grid pager. Open on emoticons:
        // switch to the grid. Open on the grid: close.
        if (chatExtendMenuContainer.getVisibility() == View.GONE) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatExtendMenuContainer.setVisibility(View.VISIBLE);
                    scroll_view.setVisibility(View.VISIBLE);
                    emoticonMenu.setVisibility(View.GONE);
                }
            }, 50);
        } else {
            if (emoticonMenu.getVisibility() == View.VISIBLE) {
                emoticonMenu.setVisibility(View.GONE);
                scroll_view.setVisibility(View.VISIBLE);
            } else {
                chatExtendMenuContainer.setVisibility(View.GONE);
            }
        }
    }

    //表情的显示和隐藏
    protected void toggleEmoticon() {
        // Closed: hide keyboard, then after 50 ms open with emoticons. Open on emoticons: close.
        // Open on the grid: switch to emoticons.
        if (chatExtendMenuContainer.getVisibility() == View.GONE) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatExtendMenuContainer.setVisibility(View.VISIBLE);
                    scroll_view.setVisibility(View.GONE);
                    emoticonMenu.setVisibility(View.VISIBLE);
                }
            }, 50);
        } else {
            if (emoticonMenu.getVisibility() == View.VISIBLE) {
                chatExtendMenuContainer.setVisibility(View.GONE);
                emoticonMenu.setVisibility(View.GONE);
            } else {
                scroll_view.setVisibility(View.GONE);
                emoticonMenu.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideKeyboard() {
        chatPrimaryMenu.hideKeyboard();
    }

    /**
     * hide extend menu and emoticon menu
     */
    public void hideExtendMenuContainer() {
        // Hides both panels and the container, then tells the primary menu so it can update its
        // own state.
        scroll_view.setVisibility(View.GONE);
        emoticonMenu.setVisibility(View.GONE);
        chatExtendMenuContainer.setVisibility(View.GONE);
        chatPrimaryMenu.onExtendMenuContainerHide();
    }

    /**
     * hide extend menu or emoticon menu if shown
     *
     * @return false if a menu was shown and has been hidden
     */
    public boolean onBackPressed() {
        // True means no panel was open and the caller may carry on with the back action.
        if (chatExtendMenuContainer.getVisibility() == View.VISIBLE) {
            hideExtendMenuContainer();
            return false;
        }
        return true;
    }

    /**
     * May be null; every forward checks it first.
     */
    private ChatInputMenuListener listener;

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    class ChatMenuItemModel {
        String name;
        int image;
        int id;
        ChatExtendMenuItemClickListener clickListener;
    }

    /**
     * Adapter for one page: it copies the slice of the registered list for its page number.
     */
    class MyAdapter extends BaseAdapter {

        public List<ChatMenuItemModel> mlist = new ArrayList<ChatMenuItemModel>();

        //分页
        private MyAdapter(List<ChatMenuItemModel> list, int page) {
            // Example: page 1 covers indices 8 to 15; with 10 items it holds items 8 and 9.
            int start = 8 * page;
            int end = 8 * (page + 1);
            // The loop runs to the list end but keeps only indices below end.
            for (int i = start; i < list.size(); i++) {
                if (i < end) {
                    mlist.add(list.get(i));
                }
            }

        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public ChatMenuItemModel getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; clicks use the model's own id instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BaseChatMenuItem menuItem = null;

            // A recycled view is reused, and the cast assumes it is a BaseChatMenuItem created
            // here.
            if (convertView == null) {
                menuItem = new BaseChatMenuItem(context);
            } else {
                menuItem = (BaseChatMenuItem) convertView;
            }
            menuItem.setImage(getItem(position).image);
            menuItem.setText(getItem(position).name);
            // Each bind sets a new listener for this position; the click passes the model's id and
            // the clicked view, and is ignored if no click listener was registered.
            menuItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(position).clickListener != null) {
                        getItem(position).clickListener.onClick(getItem(position).id, v);
                    }
                }
            });
            return menuItem;
        }
    }
}
