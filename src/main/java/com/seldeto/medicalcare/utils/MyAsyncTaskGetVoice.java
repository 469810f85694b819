/*
 * Probes an audio URL for its length in the background and marks a sound icon as an error when the
 * length can't be read or is out of range. Set the URL with setTpc and both views with their
 * setters before execute.
 */
package com.seldeto.medicalcare.utils;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeto.medicalcare.R;

public class MyAsyncTaskGetVoice extends AsyncTask<String, String, String> {
	String url;
	TextView topicPri;

	ImageView soundView;
	public void setSoundView(ImageView soundView) {
		this.soundView = soundView;
	}
	public void setTopicPri(TextView topicPri) {
		this.topicPri = topicPri;
	}

	public void setTpc(String url) {
		this.url = url;
	}

	@Override
	protected String doInBackground(String... params) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(url);
			// prepare() is synchronous and may fetch the source, which is why this runs off the
			// main thread; the player is released on both paths.
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			mediaPlayer.release();
			return null;
		}
		int duration = mediaPlayer.getDuration();
		mediaPlayer.release();
		// Integer division truncates before rounding: 2999 ms gives 2 seconds, and 999 ms gives 0.
		return String.valueOf(Math.round(duration / 1000));
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			// The tag check skips a view that has since been reused for another URL.
			if (topicPri.getTag().toString().equals(url)) {
				// 时长异常
				if (Integer.valueOf(result) > 1000
						|| Integer.valueOf(result) < 1) {
					soundView.setBackgroundResource(R.drawable.sound_error);
					soundView.setTag("error");
				}
			}
		} else if (topicPri.getTag().toString().equals(url)) {
			soundView.setBackgroundResource(R.drawable.sound_error);
			soundView.setTag("error");
		}
		super.onPostExecute(result);
	}
}
