/*
 * Helpers for two unrelated jobs: round-tripping a list of strings or plain text through Base64,
 * and sizing a list view so every row shows at once. SceneList2String and String2SceneList are a
 * matched pair, the text from the first being what the second reads back, and getBase64 and
 * getFromBase64 pair the same way through UTF-8. The sizing method measures each row and fixes the
 * view's height to their total plus the dividers.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.seldeto.medicalcare.HtkApplication;
import com.seldeto.medicalcare.widget.ScrollListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class List2String {

    private static Context context = HtkApplication.getInstance()
            .getApplicationContext();

    /**
     * The whole list object is serialized, concrete class included; String2SceneList casts what it
     * reads back to ArrayList, so pass an ArrayList here for the pair to round-trip.
     */
    public static String SceneList2String(List<String> sceneList) throws IOException {
        // 实例化一个ByteArrayOutputStream对象 用来装载序列化后的字节
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 用ObjectOutputStream包装ByteArrayOutputStream
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);
        // writeObject 方法填充ObjectOutputStream 并且写入
        // ByteArrayOutputStream
        objectOutputStream.writeObject(sceneList);
        // Base64.DEFAULT wraps long output onto 76-character lines and ends with a newline, so the
        // returned text may span several lines.
        String str = new String(Base64.encode(
                byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        objectOutputStream.close();
        return str;
    }

    public static List<String> String2SceneList(String str) throws Exception {
        // Null or empty text yields null, not an empty list, so callers must handle null.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        byte[] input = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                input);
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        List<String> objectList = new ArrayList<String>();
        // The result is a fresh ArrayList copy; the cast throws ClassCastException if the decoded
        // object is not an ArrayList.
        objectList.addAll((ArrayList<? extends String>) objectInputStream
                .readObject());
        objectInputStream.close();
        return objectList;
    }

    /**
     * 字符串转换成base64
     */
    public static String getBase64(String str) {
        byte[] bt = null;
        try {
            // Java always supports UTF-8, so in practice bt is set and the null return below is
            // only a fallback.
            bt = str.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (bt != null)
            return Base64.encodeToString(bt, Base64.DEFAULT);
        return null;
    }

    /**
     * base64转码
     */
    public static String getFromBase64(String str) {
        byte[] bt = null;
        String result = null;
        if (str != null) {
            try {
                bt = Base64.decode(str, Base64.DEFAULT);
                // Bytes are read as UTF-8 to mirror getBase64; malformed Base64 makes decode throw
                // IllegalArgumentException, which is caught below and gives null.
                result = new String(bt, "utf-8");
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setListViewHeightBasedOnChildren(
            ScrollListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // getView is called with a null convertView, so a new row view is built for each item just
        // to be measured; measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
        // height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304; an empty
        // adapter gives 0, and Math.max keeps the divider count from dropping to -1.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
