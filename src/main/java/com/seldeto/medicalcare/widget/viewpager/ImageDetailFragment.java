/*
 * Shows one picture in a zoomable PhotoView, loaded by Universal Image Loader from the address
 * given to newInstance, with a progress bar while it loads. The address travels in the fragment's
 * arguments bundle, so it is still there when Android re-creates the fragment. onCreate reads the
 * address, onCreateView finds the two views, and onActivityCreated starts the load, which needs
 * both to be done first.
 */
package com.seldeto.medicalcare.widget.viewpager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.widget.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of an image pager: the picture at the given address, zoomable.
 */
public class ImageDetailFragment extends Fragment {

    private String imageUrl;
    private PhotoView imageView;
    private ProgressBar progressBar;

    /**
     * The values go into setArguments rather than fields, because Android rebuilds a fragment
     * through its empty constructor and hands the same bundle back.
     */
    public static ImageDetailFragment newInstance(String imageUrl, int type) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putString("url", imageUrl);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments bundle the address stays null, and that null is what the loader is
        // given later.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (PhotoView) v.findViewById(R.id.image);
        progressBar = (ProgressBar) v.findViewById(R.id.loading);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so imageView and progressBar are already set when the
        // listener's callbacks use the bar.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Failure and completion both hide the bar, so it disappears however a started load
            // ends.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
