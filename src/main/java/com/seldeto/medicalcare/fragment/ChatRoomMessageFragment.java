/*
 * Inflates the chat_room_message_fragment layout and keeps its root view in rootView; initView and
 * setUpView are empty, so the fragment shows the layout without binding any data or listeners.
 */
package com.seldeto.medicalcare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldeto.medicalcare.R;
import com.seldeto.medicalcare.base.BaseFragment;

public class ChatRoomMessageFragment extends BaseFragment {
	private View rootView;

	@Override
	protected void initView() {

	};

	@Override
	protected void setUpView() {

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.chat_room_message_fragment, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
