/*
 * Shows a list of categories fetched from the server for the type id passed in the arguments, and
 * reports the chosen category's name and id to a host listener. onCreateView reads "text" and
 * "isDiny" and checks the network. It then asks AsyncAccount for a token; the token callback posts
 * a Message to mHandler, which runs getData on the handler's thread. A successful response
 * replaces the list, and bindData sets a fresh adapter. Unless isDiny is set, bindData also
 * reports the row at index to the listener. onScroll records in scrollDown whether the list sits
 * at its top or bottom edge, and onTouch reads that value with mLastY to decide whether a parent
 * may take a vertical drag. setgetDataFromFra must be called before any token error or list
 * response arrives, because those paths call the listener directly.
 */
package com.seldeto.medicalcare.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseFragment;
import com.seldeto.medicalcare.db.AsyncAccount;
import com.seldeto.medicalcare.db.GetDataFromServer;
import com.seldeto.medicalcare.domain.FlvCategoryCustom;
import com.seldeto.medicalcare.domain.TokenInfo;
import com.seldeto.medicalcare.lib.callback.ObjectCallBack;
import com.seldeto.medicalcare.lib.callback.ValueCallBack;
import com.seldeto.medicalcare.utils.NetUtils;
import com.seldeto.medicalcare.utils.ToastUtil;
import com.seldeto.medicalcare.utils.UrlManager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FlvCategoryListFra extends BaseFragment implements AdapterView.OnItemClickListener, View.OnTouchListener, AbsListView.OnScrollListener {
    /**
     * Position of the selected row. It starts at 0, so after the first load the first category is
     * reported and drawn with the selection mark; getView compares each row position against it.
     */
    private int index = 0;
    private ListView listView;
    private String text;
    private FraAdapter adapter;
    private View view;
    private List<FlvCategoryCustom> flvCategoryCustomList = new ArrayList<FlvCategoryCustom>();
    private LayoutInflater inflater;
    private GetDataFromFra getDataFromFra;
    /**
     * Edge state shared between onScroll and onTouch: 0 until an edge is seen, 1 once the first
     * row touches the top, 2 once the last row touches the bottom.
     */
    private int scrollDown = 0;
    private int lvIndext;
    /**
     * When true, no row shows the selection mark and bindData reports nothing; a row click still
     * reports its category.
     */
    private boolean isDiny;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fra_category_list, null);
        listView = (ListView) view.findViewById(R.id.list_live_fra);
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        listView.setOnScrollListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            text = arguments.getString("text");
            isDiny = arguments.getBoolean("isDiny",false);
        }
        // Without a "text" argument no request is made and the list stays empty.
        if (text != null) {
            if (NetUtils.hasNetwork(getActivity())) {
                findToken(0,text);
            } else {
                ToastUtil.show(getActivity(), R.string.net_connect_error);
            }
        }
        // Kept for FraAdapter.getView, which inflates rows with it.
        this.inflater = inflater;
        return view;
    }

    /**
     * Sends ttxt as "typeid" together with the token; the response is handled on the callback
     * below.
     */
    private void getData(String ttxt,String token) {
            RequestParams params = new RequestParams();
            params.add("typeid",ttxt);
            params.put("token",token);
            new GetDataFromServer().getList(params, UrlManager.FIND_FLVCATEGORYCUSTOMLIST, new ObjectCallBack<FlvCategoryCustom>() {

                @Override
                public void onSuccess(List<FlvCategoryCustom> list) {
                    // A null or empty response keeps the previous list and adapter; finishBingDate
                    // is still called so the host can end its loading state either way.
                    if (list != null && list.size() > 0) {
                        // Clearing the old list also empties it for an adapter still holding that
                        // same list object; the field then points at the response list itself.
                        flvCategoryCustomList.clear();
                        flvCategoryCustomList = list;
                        bindData();
                    }
                    getDataFromFra.finishBingDate();
                }

                @Override
                public void onSuccess(FlvCategoryCustom t) {

                }

                @Override
                public void onSuccessMsg(String string) {

                }

                @Override
                public void onError(int errorNo, String strMsg) {
                  ToastUtil.show(getActivity(),strMsg);
                }
            });
    }

    /**
     * Builds a new adapter on every load rather than refreshing the old one, then reports the
     * category at index. After the first load, for example, that is item 0's name and id.
     */
    private void bindData() {
        adapter = new FraAdapter(flvCategoryCustomList);
        listView.setAdapter(adapter);
        if(!isDiny){
            if(getDataFromFra != null){
                getDataFromFra.getData(flvCategoryCustomList.get(index).getName(),flvCategoryCustomList.get(index).getId());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The stored position is what getView compares against, so notifyDataSetChanged below
            // moves the selection mark to the tapped row.
            this.index = position;
            if(getDataFromFra != null){
                getDataFromFra.getData(flvCategoryCustomList.get(this.index).getName(),flvCategoryCustomList.get(this.index).getId());
            }
            adapter.notifyDataSetChanged();

    }

    @Override
    protected void initView() {

    }

    /**
     * Carries the token result from AsyncAccount's callback to the thread that created this
     * Handler. Case 0 is the only case, matching findToken(0, text) in onCreateView.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getData(msg.getData().getString("typeid"),msg.getData().getString("token"));
                    break;
            }
        }
    };
    /**
     * On a token error nothing loads; the host's loading dialog is closed and the message shown.
     */
    private void findToken(final int optType, String typeid) {
        AsyncAccount.findToken(new ValueCallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo t) {
                // The token and type id travel in the message's Bundle, and handleMessage reads
                // them back under the same keys.
                Message message = new Message();
                message.what = optType;
                message.getData().putString("token", t.getToken());
                message.getData().putString("typeid", typeid);
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(int errorNo, String strMsg) {
                getDataFromFra.finishBingDate();
                ToastUtil.show(getActivity(), strMsg);
            }

            @Override
            public void onError(String content) {
                getDataFromFra.finishBingDate();
                ToastUtil.show(getActivity(), content);
            }
        });
    }
    /**
     * Stores the listener and returns it. It must be set before the first load finishes, because
     * the callbacks call it.
     */
    public GetDataFromFra setgetDataFromFra(GetDataFromFra getDataFromFra) {
        return this.getDataFromFra = getDataFromFra;
    }
    /**
     * getData receives a category's name and id. finishBingDate is called when a load attempt
     * ends, whether it succeeded or failed.
     */
    public interface GetDataFromFra {
        void getData(String txt,String flag);
        void finishBingDate();
    }

    private int mLastY = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each touch event first claims the gesture for the list; a move event may then hand it
        // back to the parent depending on the edge state.
        listView.requestDisallowInterceptTouchEvent(true);// 拦截事件

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int y2 = (int) event.getY();
                // At the top (1), a finger moving down (y2 > mLastY, say 300 > 280) lets the
                // parent intercept, while moving up keeps the list scrolling. At the bottom (2)
                // the rule is reversed.
                if (scrollDown == 1) {
                    // 下拉到顶部
                    if (y2 > mLastY) {
                        listView.requestDisallowInterceptTouchEvent(false);
                    } else {
                        listView.requestDisallowInterceptTouchEvent(true);
                    }
                } else if (scrollDown == 2) {
                    // 拉到底部
                    if (y2 > mLastY) {
                        listView.requestDisallowInterceptTouchEvent(true);
                    } else {
                        listView.requestDisallowInterceptTouchEvent(false);
                    }
                } else {
                    listView.requestDisallowInterceptTouchEvent(true);
                }
                // Saved so that the next move event is compared with this one's y.
                mLastY = y2;
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning false leaves normal ListView scrolling and clicks in place; only the intercept
        // flag is changed.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // At the top edge when the first adapter row is visible and its view starts exactly at the
        // list's top.
        if (firstVisibleItem == 0) {
            // 判断 ListView 当前第一个 View 是否到达父类顶部
            View v = view.getChildAt(0);
            if (v != null && v.getTop() == 0) {
                // 表明拉到了 listView 的顶部
                scrollDown = 1;
            }

        } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // 判断 listView 最后一个 View 是否到达父类底部
            View v = view.getChildAt(view.getChildCount() - 1);
            // At the bottom edge when the last adapter row is visible and its view ends exactly at
            // the list's height.
            if (v != null && v.getBottom() == view.getHeight()) {
                // 表明拉到底部
                scrollDown = 2;
            }
        }
    }

    @Override
    protected void setUpView() {

    }

    public class ViewHolder {
        public ImageView img_select;
        public TextView tx_detial;
    }

    /**
     * Holds the list reference given to it, so a later clear of that list shows up here after the
     * next refresh.
     */
    public class FraAdapter extends BaseAdapter {
        private List<FlvCategoryCustom> stringList = new ArrayList<FlvCategoryCustom>();

        public FraAdapter(List<FlvCategoryCustom> stringList) {
            this.stringList = stringList;
        }

        @Override
        public int getCount() {
            return stringList.size();
        }

        @Override
        public Object getItem(int i) {
            return stringList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder kept in the view's tag, which avoids repeated
            // findViewById calls.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.adp_flv_category_selectitem, null);
                holder.tx_detial = (TextView) view.findViewById(R.id.tx_detial);
                holder.img_select = (ImageView) view.findViewById(R.id.img_select);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            FlvCategoryCustom txt = stringList.get(i);
            holder.tx_detial.setText(txt.getName());
            // Exactly one row, the one at index, shows the check image unless isDiny is set;
            // recycled rows are reset to GONE so a stale mark is not carried over.
            if(!isDiny) {
                if (index == i) {
                    holder.img_select.setVisibility(View.VISIBLE);
                } else {
                    holder.img_select.setVisibility(View.GONE);
                }
            }else {
                holder.img_select.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
