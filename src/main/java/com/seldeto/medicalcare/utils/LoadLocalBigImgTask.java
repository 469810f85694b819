/*
 * Loads a local image file into a zoomable image view off the main thread. Construct it with the
 * file path and target size, then execute: onPreExecute sets which view is visible, doInBackground
 * decodes a size-bounded bitmap, and onPostExecute shows it. A successful decode is cached under
 * its path, while a failed one falls back to a bundled default image.
 */
package com.seldeto.medicalcare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.widget.photoview.PhotoView;

public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

    private Context context;
    private String path;
    private PhotoView photoView;
    private ProgressBar pb;
    private int width;
    private int height;

    public LoadLocalBigImgTask(Context context, String path,
                               PhotoView photoView, ProgressBar pb, int width, int height) {
        super();
        this.context = context;
        this.path = path;
        this.photoView = photoView;
        this.pb = pb;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        BitmapCompressUtils compress = new BitmapCompressUtils();
        // Only a non-zero value from readPictureDegree hides the image and shows the spinner until
        // decoding ends; otherwise the image view stays visible during the load.
        if (compress.readPictureDegree(path) != 0) {
            pb.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.INVISIBLE);
        } else {
            pb.setVisibility(View.INVISIBLE);
            photoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 耗时任务调用方法
     */
    @Override
    protected Bitmap doInBackground(Void... params) {
        BitmapUtils utils = new BitmapUtils();
        // Runs off the main thread; width and height are passed through to bound the decoded size.
        return utils.decodeSampledBitmapFromFd(path, width, height);
    }

    /**
     * 耗时任务执行结束调用方法
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // Both views are reset here whichever branch onPreExecute took.
        pb.setVisibility(View.INVISIBLE);
        photoView.setVisibility(View.VISIBLE);
        if (result != null) {
            // Only real decodes are cached, keyed by file path; the default image is never cached,
            // so a later load tries the file again.
            ImageCacheUtils.getInstance().put(path, result);
        } else {
            result = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.default_image);
        }
        photoView.setImageBitmap(result);

    }

}
