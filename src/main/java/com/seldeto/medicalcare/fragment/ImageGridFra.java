/*
 * Lists the device's videos in a grid and returns the tapped one to the host activity's caller.
 * onCreateView queries the media store once and fills two parallel lists with paths and durations.
 * An inner adapter reads those lists to draw a thumbnail and an mm:ss label for each cell. A tap
 * sets RESULT_OK with the path and duration and then finishes the activity.
 */
package com.seldeto.medicalcare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机里的视频网格，点选一个后以 "path"、"duration"（毫秒）返回给宿主 Activity 的调用方
 */
public class ImageGridFra extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Parallel to durations: index i in both lists describes the same video, in the query's
     * newest-first order.
     */
    private final List<String> paths = new ArrayList<String>();
    private final List<Integer> durations = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_image_grid, container, false);
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " desc");
        // A null cursor leaves both lists empty, and the empty-state text below is then shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection order: path first, then duration in
                // milliseconds.
                paths.add(cursor.getString(0));
                durations.add(cursor.getInt(1));
            }
            cursor.close();
        }
        view.findViewById(R.id.tv_image_grid_empty).setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
        GridView gridView = (GridView) view.findViewById(R.id.gv_image_grid);
        gridView.setAdapter(new VideoAdapter(inflater));
        gridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // path is sent as a String and duration as the millisecond value from the query, both
        // taken from the tapped position.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("path", paths.get(position))
                .putExtra("duration", durations.get(position)));
        // Finishing the activity delivers the result to the activity that started it for a result.
        getActivity().finish();
    }

    private class VideoAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        VideoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so the image and label are set on every call, and a reused cell
            // never keeps the previous video.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_image_grid, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.iv_image_grid)).setImageBitmap(
                    VideoUtils.createVideoThumbnail(paths.get(position)));
            // Integer division truncates: 125400 ms gives 125 s, shown as 02:05. Minutes are not
            // capped, so 3725 s shows as 62:05.
            int seconds = durations.get(position) / 1000;
            ((TextView) convertView.findViewById(R.id.tv_image_grid_duration)).setText(
                    String.format("%02d:%02d", seconds / 60, seconds % 60));
            return convertView;
        }
    }
}
