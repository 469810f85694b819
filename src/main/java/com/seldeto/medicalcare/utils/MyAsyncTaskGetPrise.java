/*
 * Builds a comma-separated list of names for a topic's praise entries in the background and shows
 * it in a TextView. Call setTpc and setTopicPri before execute.
 */
package com.seldeto.medicalcare.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.seldeto.medicalcare.domain.TopicpraiseCustom;

import java.util.List;

public class MyAsyncTaskGetPrise extends AsyncTask<String, String, String> {
	List<TopicpraiseCustom> tpc;
	TextView topicPri;

	public void setTopicPri(TextView topicPri) {
		this.topicPri = topicPri;
	}

	public void setTpc(List<TopicpraiseCustom> tpc) {
		this.tpc = tpc;
	}

	@Override
	protected String doInBackground(String... params) {
		String name = "";
		for (int i = 0; i < tpc.size(); i++) {
			String nickname = AccountUtils.getContactNickName(false, null,
					tpc.get(i).getUserid());
			// A contact nickname from AccountUtils wins over the entry's own; two entries resolved
			// to Ann and Bo give "Ann,Bo" once the trailing comma is cut.
			if (!TextUtils.isEmpty(nickname)) {
				name += nickname + ",";
			} else {
				name += tpc.get(i).getNickname() + ",";
			}
		}
		if (!TextUtils.isEmpty(name)) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	@Override
	protected void onPostExecute(String result) {
		// Reads the first entry, so the list needs at least one; text is written only while the
		// view's tag still matches that topic id.
		if (topicPri.getTag().toString().equals(tpc.get(0).getTopicid())) {
			topicPri.setText(result);
		}
		super.onPostExecute(result);
	}
}
