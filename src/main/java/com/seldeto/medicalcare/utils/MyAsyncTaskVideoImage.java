/*
 * Builds a thumbnail for a video URL in the background and shows it in an ImageView, with the view
 * and URL supplied through the setters before execute.
 */
package com.seldeto.medicalcare.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class MyAsyncTaskVideoImage extends AsyncTask<String, String, Bitmap> {

	String url;
	ImageView topicPri;

	public void setTopicPri(ImageView topicPri) {
		this.topicPri = topicPri;
	}

	public void setTpc(String url) {
		this.url = url;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return VideoUtils.createVideoThumbnail(url);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// The bitmap, null included, is set only if the view's tag still equals this URL, so a
		// reused view never gets another video's frame.
		if (topicPri.getTag().toString().equals(url)) {
			topicPri.setImageBitmap(result);
		}
		super.onPostExecute(result);
	}
}
